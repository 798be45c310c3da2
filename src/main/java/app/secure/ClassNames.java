package app.secure;

public final class ClassNames {

    private ClassNames() {
    }

    /** The simple name of the object's class, for log lines. */
    public static String simpleNameOf(Object object) {
        return object == null ? "null" : object.getClass().getSimpleName();
    }
}

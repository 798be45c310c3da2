package app.secure;

/** A {@link DeviceState} for the device's own layout: the low seven flag bits. */
final class NativeMode extends DeviceState {

    @Override
    public int getSize() {
        return 7;
    }

    @Override
    public int getOffset(int flags) {
        return 0;
    }

    @Override
    public int getLimit(int flags) {
        return getSize();
    }

    @Override
    public boolean isSupported(int flags) {
        return (flags >>> getSize()) == 0;
    }
}

package app.secure;

/** A {@link DeviceState} for the device's own layout: the low seven flag bits. */
final class NativeMode extends FlagLayout {

    NativeMode() {
        super(7, 0);
    }
}

package app.secure;

/** A {@link DeviceState} for the compact layout of eleven bits. */
final class Compact11Codec extends FlagLayout {

    Compact11Codec() {
        super(11, 0);
    }
}

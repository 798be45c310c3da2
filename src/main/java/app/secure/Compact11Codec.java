package app.secure;

/** A {@link DeviceState} for the compact layout of eleven bits. */
final class Compact11Codec extends DeviceState {

    @Override
    public int getSize() {
        return 11;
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

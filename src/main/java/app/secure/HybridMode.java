package app.secure;

/** A {@link DeviceState} for the layout that keeps its own bits above bit 11. */
final class HybridMode extends DeviceState {

    @Override
    public int getSize() {
        return 16;
    }

    @Override
    public int getOffset(int flags) {
        return 11;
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

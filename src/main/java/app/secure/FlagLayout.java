package app.secure;

/** A {@link DeviceState} whose flags take {@code size} bits from {@code offset}. */
abstract class FlagLayout extends DeviceState {

    private final int size;
    private final int offset;

    FlagLayout(int size, int offset) {
        this.size = size;
        this.offset = offset;
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public int getOffset(int flags) {
        return offset;
    }

    @Override
    public int getLimit(int flags) {
        return size;
    }

    @Override
    public boolean isSupported(int flags) {
        return (flags >>> size) == 0;
    }
}

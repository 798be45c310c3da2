package app.secure;

/** A {@link DeviceState} for the layout that keeps its own bits above bit 11. */
final class HybridMode extends FlagLayout {

    HybridMode() {
        super(16, 11);
    }
}

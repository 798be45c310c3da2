package app.secure;

/** The NFC reader of a host card emulation connection; such a reader has no name or address. */
public final class HceReader {
}

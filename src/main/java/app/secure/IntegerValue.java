package app.secure;

/** The name under which {@link DsaKey} keeps its {@link BigIntegerBuffer}. */
public class IntegerValue extends BigIntegerBuffer {
}

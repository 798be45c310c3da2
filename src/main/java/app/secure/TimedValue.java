package app.secure;

/**
 * <p>A class representing the combination of an object with a timestamp.</p>
 *
 * @param <T> type of contained value
 */
public final class TimedValue<T> {
    /**
     * Object value
     */
    private final T value;

    /**
     * Timestamp
     */
    private final long timestamp;

    /**
     * <p>Creates a new {@link TimedValue}.</p>
     *
     * @param value     object value
     * @param timestamp timestamp
     */
    public TimedValue(T value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

    /**
     * <p>Returns the contained value.</p>
     *
     * @return object value
     */
    public final T getValue() {
        return this.value;
    }

    /**
     * <p>Returns the timestamp of the contained value.</p>
     *
     * @return timestamp
     */
    public final long getTimestamp() {
        return this.timestamp;
    }
}

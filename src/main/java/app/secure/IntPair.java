package app.secure;

import kotlin.TuplesKt;

public final class IntPair extends EventParams {
    private final int first;
    private final int second;

    public final int getFirst() {
        return this.first;
    }

    public final int getSecond() {
        return this.second;
    }

    public IntPair(int first, int second) {
        super(AnalyticsEvent.Kind.DEFAULT, TuplesKt.to(StringDecoder.decodeTableKeyed("", '|', '\u0016', '\u0003'), first), TuplesKt.to(StringDecoder.decodeTableKeyed("", '\u00cb', '\u0092', '\u0003'), second));
        this.first = first;
        this.second = second;
    }
}

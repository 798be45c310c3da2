package com.assaabloy.seos.access.domain;

/** An object identifier (tag 06); its data are the BER-encoded arcs. */
public class Oid extends SeosObject {

    public static final SeosTag TAG = new SeosTag(0x06);

    public Oid(byte[] encoded) {
        super(TAG, encoded);
    }

    /** The dotted form, e.g. "1.3.6.1"; empty for an empty OID. */
    public String value() {
        byte[] bytes = seosData();
        StringBuilder text = new StringBuilder();
        long arc = 0;
        boolean first = true;
        for (byte b : bytes) {
            arc = (arc << 7) | (b & 0x7F);
            if ((b & 0x80) != 0) {
                continue;
            }
            if (first) {
                long head = Math.min(arc / 40, 2);
                text.append(head).append('.').append(arc - 40 * head);
                first = false;
            } else {
                text.append('.').append(arc);
            }
            arc = 0;
        }
        return text.toString();
    }
}

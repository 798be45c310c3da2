/*
 * Reads one tag-7C object from the given bytes and indexes the objects inside its value by tag, so
 * callers can test for and fetch the challenge, response or encrypted certificate. parse is the
 * only way to build one. The map is filled once and only copies of its values leave it.
 */
package com.assaabloy.seos.access.internal.crypto;

import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.domain.SeosTag;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** The dynamic authentication template (tag 7C) of a GENERAL AUTHENTICATE, read into its inner objects. */
public final class AuthenticationTemplate {

    public static final SeosTag TEMPLATE_TAG = new SeosTag(0x7C);
    public static final SeosTag CHALLENGE_TAG = new SeosTag(0x81);
    public static final SeosTag RESPONSE_TAG = new SeosTag(0x82);
    public static final SeosTag ENCRYPTED_CERTIFICATE = new SeosTag(0x86);

    private final Map<SeosTag, byte[]> contents;

    private AuthenticationTemplate(Map<SeosTag, byte[]> contents) {
        this.contents = contents;
    }

    public static AuthenticationTemplate parse(byte[] bytes) throws IOException {
        SeosObject template = new SeosInputStream(bytes).readObject();
        // Only the first object of the input is read and anything after it is ignored; a missing
        // first object or one with another tag is an IOException.
        if (template == null || !TEMPLATE_TAG.equals(template.seosTag())) {
            throw new IOException("Not an authentication template");
        }
        Map<SeosTag, byte[]> contents = new HashMap<>();
        SeosInputStream inner = new SeosInputStream(template.seosData());
        for (SeosObject object = inner.readObject(); object != null; object = inner.readObject()) {
            // A tag seen twice keeps its last value, since put replaces the earlier one.
            contents.put(object.seosTag(), object.seosData());
        }
        return new AuthenticationTemplate(contents);
    }

    public boolean containsTag(SeosTag tag) {
        return contents.containsKey(tag);
    }

    /** The value under {@code tag}, or null when the template lacks it. */
    public byte[] getContent(SeosTag tag) {
        byte[] content = contents.get(tag);
        return content == null ? null : content.clone();
    }
}

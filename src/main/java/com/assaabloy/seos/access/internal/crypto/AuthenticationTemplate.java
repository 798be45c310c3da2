package com.assaabloy.seos.access.internal.crypto;

import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.domain.SeosTag;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** The dynamic authentication template (tag 7C) of an authentication command, and the objects it holds. */
public final class AuthenticationTemplate {

    public static final SeosTag TEMPLATE_TAG = new SeosTag(0x7C);
    public static final SeosTag CHALLENGE_TAG = new SeosTag(0x81);
    public static final SeosTag RESPONSE_TAG = new SeosTag(0x82);
    public static final SeosTag ENCRYPTED_CERTIFICATE = new SeosTag(0x85);

    private final Map<SeosTag, byte[]> contents = new HashMap<>();

    private AuthenticationTemplate() {
    }

    public static AuthenticationTemplate parse(byte[] data) throws IOException {
        SeosObject template = new SeosInputStream(data).readObject();
        if (template == null || !TEMPLATE_TAG.equals(template.seosTag())) {
            throw new IOException("Not an authentication template");
        }
        AuthenticationTemplate result = new AuthenticationTemplate();
        SeosInputStream content = new SeosInputStream(template.seosData());
        for (SeosObject object = content.readObject(); object != null; object = content.readObject()) {
            result.contents.put(object.seosTag(), object.seosData());
        }
        return result;
    }

    public boolean containsTag(SeosTag tag) {
        return contents.containsKey(tag);
    }

    public byte[] getContent(SeosTag tag) {
        byte[] content = contents.get(tag);
        return content == null ? null : content.clone();
    }
}

package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** The commands that callers send through a session. */
public final class Commands {

    /** Tag of the metadata object that may follow an ADF's OID in a listing. */
    public static final int METADATA_TAG = 0xE0;
    /** Tags inside the metadata object: external id and readback URL, both UTF-8. */
    public static final int EXTERNAL_ID_TAG = 0x80;
    public static final int READBACK_URL_TAG = 0x81;

    private Commands() {
    }

    /**
     * Lists the ADFs (keys) of the applet. The answer is a run of TLV objects: each ADF's OID (tag 06),
     * optionally followed by its metadata (tag E0 holding tags 80 and 81).
     */
    public static Command<Map<Oid, Metadata>> listAdf(boolean withMetadata, boolean includeInactive) {
        return new Command<>(SeosApduFactory.listAdfCommand(withMetadata, includeInactive), Commands::parseAdfList);
    }

    private static Map<Oid, Metadata> parseAdfList(byte[] data) {
        Map<Oid, Metadata> adfs = new LinkedHashMap<>();
        try {
            SeosInputStream in = new SeosInputStream(data);
            Oid last = null;
            for (SeosObject object = in.readObject(); object != null; object = in.readObject()) {
                if (object instanceof Oid) {
                    last = (Oid) object;
                    adfs.put(last, new Metadata(null, null));
                } else if (object.seosTag().tag() == METADATA_TAG && last != null) {
                    adfs.put(last, parseMetadata(object.seosData()));
                }
            }
        } catch (IOException e) {
            throw new SeosException("Malformed ADF list", e);
        }
        return adfs;
    }

    private static Metadata parseMetadata(byte[] data) throws IOException {
        String externalId = null;
        String readbackUrl = null;
        SeosInputStream in = new SeosInputStream(data);
        for (SeosObject object = in.readObject(); object != null; object = in.readObject()) {
            String text = new String(object.seosData(), StandardCharsets.UTF_8);
            if (object.seosTag().tag() == EXTERNAL_ID_TAG) {
                externalId = text;
            } else if (object.seosTag().tag() == READBACK_URL_TAG) {
                readbackUrl = text;
            }
        }
        return new Metadata(externalId, readbackUrl);
    }
}

package app.secure;

import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.google.gson.JsonObject;

import java.util.Collections;

/** Tells a key's readback URL that the key is on this endpoint: a PUT of its external id and identifier. */
public class ReadbackSender {

    private final String externalId;
    private final String keyIdentifier;

    public ReadbackSender(SeosSessionHost sessionHost, String externalId, String keyIdentifier) {
        this.externalId = externalId;
        this.keyIdentifier = keyIdentifier;
    }

    public void send(String readbackUrl) throws RequestFailedException {
        JsonObject readback = new JsonObject();
        readback.addProperty("externalId", externalId);
        readback.addProperty("keyIdentifier", keyIdentifier);
        HttpResult result = new HttpClient(Collections.<Environment>emptyList())
                .send(readbackUrl, readback.toString(), HttpClient.HttpMethod.PUT);
        if (!result.isSuccess()) {
            throw new RequestFailedException("Readback refused: " + result.getStatusCode(), null);
        }
    }
}

package app.secure;

import com.assaabloy.mobilekeys.api.MobileKey;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadbackSynchronizer {
    private static final Logger logger = LoggerFactory.getLogger(ReadbackSynchronizer.class);
    private final SeosSessionHost sessionHost;

    public ReadbackSynchronizer(SeosSessionHost sessionHost) {
        this.sessionHost = sessionHost;
    }

    public synchronized void syncReadbacks() {
        try {
            List<MobileKey> keys = new KeyLister(this.sessionHost).listAllKeys();
            sendReadbacks(keys);
        } catch (Exception e) {
            logger.warn("Readback sync failed", e);
        }
    }

    private void sendReadbacks(List<MobileKey> list) {
        for (MobileKey key : list) {
            try {
                String readbackUrl = key.getReadbackURL();
                if (readbackUrl != null && readbackUrl.length() > 0) {
                    new ReadbackSender(this.sessionHost, key.getExternalId(), key.getIdentifier().value()).send(readbackUrl);
                }
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder(StringDecoder.decode("", '\u00b5', '\u0002'));
                sb.append(key.getIdentifier().value());
                logger.warn(sb.toString(), e);
            }
        }
    }
}

package app.secure;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.util.SeosException;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class KeyLister {
    private final SeosSessionHost sessionHost;

    public KeyLister(SeosSessionHost sessionHost) {
        this.sessionHost = sessionHost;
    }

    public List<MobileKey> listKeys() throws SessionException {
        return queryKeys(false);
    }

    public List<MobileKey> listAllKeys() throws SessionException {
        return queryKeys(true);
    }

    private List<MobileKey> queryKeys(boolean all) throws SessionException {
        Session session = null;
        try {
            session = this.sessionHost.openSession(MobileKeys.ADMIN_SESSION_PARAMS);
            Map<Oid, Metadata> metadata = fetchMetadata(session, all);
            return toMobileKeys(metadata);
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    private Map<Oid, Metadata> fetchMetadata(Session session, boolean all) {
        try {
            CommandResult result = session.execute(Commands.listAdf(true, all));
            CommandResultChecker.checkResult(result, StringDecoder.decode("", '\u00a6', '\u0002'));
            return (Map) result.responseData();
        } catch (SeosException e) {
            throw new SecureElementException(StringDecoder.decode("", '\u008d', '\u0005'), e);
        } catch (Exception e) {
            throw new ApiException(InternalErrorCode.UNKNOWN_ERROR, e);
        }
    }

    private List<MobileKey> toMobileKeys(Map<Oid, Metadata> metadata) {
        List<MobileKey> keys = new LinkedList<>();
        for (Map.Entry entry : metadata.entrySet()) {
            keys.add(new MobileKey((Oid) entry.getKey(), (Metadata) entry.getValue()));
        }
        return keys;
    }
}

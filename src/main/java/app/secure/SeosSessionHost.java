package app.secure;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnectionException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.SeosConnection;
import com.assaabloy.seos.access.SeosOfflineScriptExecutor;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.util.SeosConstants;

import textutil.NameDecoder;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeosSessionHost {
    private static final Logger LOGGER = LoggerFactory.getLogger(SeosSessionHost.class);
    private static final int DEFAULT_RETRY_COUNT = 20;
    private static final int DEFAULT_RETRY_DELAY_MS = 2000;

    private final SecureElementConnection connection;
    private final SeosConnection seosConnection;
    private int retryCount = DEFAULT_RETRY_COUNT;
    private int retryDelayMs = DEFAULT_RETRY_DELAY_MS;

    public SeosSessionHost(SecureElementConnection connection) {
        this.connection = connection;
        this.seosConnection = new SeosConnection(connection);
    }

    public byte[] getSeosAppletAid() {
        return SeosConstants.getSeosAppletAid();
    }

    public Session openSession(SessionParameters params) throws SessionException {
        waitAndOpen(connection, retryCount * retryDelayMs, retryDelayMs);
        try {
            connection.select(SeosConstants.getSeosAppletAid(), false);
            Session session = seosConnection.establishSession(params);
            return new SessionWrapper(connection, session);
        } catch (IOException e) {
            connection.close();
            throw new SecureElementConnectionException(StringDecoder.decode("", 'Z', '\u0002'), e);
        } catch (SessionException e) {
            connection.close();
            throw e;
        }
    }

    public ReaderSession openReaderSession(byte[] selectAid, boolean explicitConnectionControl) {
        waitAndOpen(connection, retryCount * retryDelayMs, retryDelayMs);
        try {
            return new ReaderSessionImpl(connection, selectAid, explicitConnectionControl);
        } catch (IOException e) {
            connection.close();
            throw new SecureElementConnectionException(StringDecoder.decodeWithOffset("", 'C', '\u00cf', '\u0001'), e);
        }
    }

    public ScriptResult executeOfflineScript(OfflineScript offlineScript) {
        waitAndOpen(connection, retryCount * retryDelayMs, retryDelayMs);
        List list;
        try {
            connection.select(getSeosAppletAid(), false);
            list = new SeosOfflineScriptExecutor(connection).execute(offlineScript.getCommands());
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.SECURE_ELEMENT_ERROR, e, StringDecoder.decode("", ',', '\u0005'));
        } finally {
            connection.close();
        }
        return new ScriptResult(list);
    }

    public SecureElementConnection.UninstallResult uninstall(AsynchronousUninstallParameters parameters) {
        try {
            return connection.uninstall(parameters);
        } catch (Exception e) {
            return SecureElementConnection.UninstallResult.FAILED;
        }
    }

    public boolean removeVault() {
        return connection.removeVault();
    }

    /**
     * Opens the connection once nobody else holds it open. Sleeps retryIntervalMillis between checks
     * and fails with SDK_BUSY once timeoutMillis has been used up.
     */
    public void waitAndOpen(SecureElementConnection connection, int timeoutMillis, int retryIntervalMillis) {
        try {
            int remaining = timeoutMillis;
            while (true) {
                synchronized (connection) {
                    if (!connection.isConnectionOpen()) {
                        connection.open();
                        return;
                    }
                }
                try {
                    Method sleepMethod = Thread.class.getMethod(NameDecoder.decodeName("", '\u00ec', '\u0003'), Long.TYPE);
                    Object[] args = new Object[1];
                    args[0] = Long.valueOf(retryIntervalMillis);
                    try {
                        sleepMethod.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                } catch (InterruptedException ignored) {
                }
                remaining -= retryIntervalMillis;
                if (remaining <= 0) {
                    throw new ApiException(InternalErrorCode.SDK_BUSY, StringDecoder.decodeWithOffset("", '\u0018', '\u00d0', '\u0001'));
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void setRetryPolicy(int count, int delayMillis) {
        this.retryCount = count;
        this.retryDelayMs = delayMillis;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Builds a SecureElementConnection from app-private preferences, a device key provider and an
 * applet file system. createConnection opens the preferences, picks the storage cipher by API
 * level, and wraps the cipher, preferences and listener in a PreferenceSyncStore. It then returns
 * an AppletConnection over that store. openPreferences gets the SharedPreferences through a
 * reflective Context call and rethrows any failure unchecked.
 */
package app.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

import textutil.NameDecoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureElementConnectionFactory {
    private static final Logger logger = LoggerFactory.getLogger(SecureElementConnectionFactory.class);
    private final Context context;

    public SecureElementConnectionFactory(Context context) {
        this.context = context;
    }

    public SecureElementConnection createConnection(ChannelListener channelListener) {
        // The same key provider feeds both the older-API cipher and the applet file system.
        secure.DeviceKeyProvider keyProvider = new secure.DeviceKeyProvider(context);
        SharedPreferences prefs = openPreferences(context);
        
        DataStorageCipher cipher;
        // API 23 and up uses KeyStoreCipherStorage backed by the preferences; older versions use
        // EncryptedSession with the device key provider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cipher = new KeyStoreCipherStorage(prefs);
            if (seedA * (seedA + seedB) % modulus != 0) {
                seedA = getSeedValue();
                seedB = getSeedValue();
            }
        } else {
            cipher = new EncryptedSession(keyProvider);
        }
        
        PreferenceSyncStore store = new PreferenceSyncStore(
            cipher, prefs, channelListener);
            
        return new AppletConnection(
            new AppletFileSystem(keyProvider), store);
    }

    public SharedPreferences openPreferences(Context context) {
        try {
            String prefsName = StringDecoder.decodeTableKeyed(
                "", 'Ó', 'ï', (char) 2);

            if ((seedA + getUnitValue()) * seedA % modulus != expectedRemainder) {
                seedA = getSeedValue();
                expectedRemainder = 57;
            }

            String methodName = NameDecoder.decode(
                "", '`', (char) 3);

            // Looks up and invokes the Context method by its decoded name
            Method method = Context.class.getMethod(
                methodName, String.class, Integer.TYPE);

            // The mode argument 0 is boxed and passed as the int parameter.
            try {
                return (SharedPreferences) method.invoke(
                    context, prefsName, 0);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so callers see the exception thrown by the
                // invoked method itself.
                throw e.getCause();
            }
        } catch (Throwable t) {
            // Every failure, including checked reflection exceptions, leaves this method
            // unchecked, so callers need no throws clause.
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static int seedA = 58;
    public static int seedB = 1;
    public static int modulus = 2;
    public static int expectedRemainder = 0;
    static {
        if (((seedA * (seedA + seedB)) % modulus) != 0) {
            int temp = (-36 + 75) * 43;
            seedA = getSeedValue();
            expectedRemainder = getSeedValue();
        }
    }
    public static int getSeedValue() {
        return 4;
    }
    public static int getUnitValue() {
        return 1;
    }
}

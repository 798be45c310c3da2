package app.secure;

import android.content.Context;
import android.content.SharedPreferences;

import textutil.NameDecoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractQueue;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Queue;

/**
 * A queue holding at most one {@link KeyReference}, stored in shared preferences.
 */
public class PreferenceQueue extends AbstractQueue<KeyReference> implements Queue<KeyReference> {

    public static final String PREFS_NAME;
    public static final String KEY_ID;
    public static final String KEY_PAYLOAD;
    public static final String KEY_STATE;

    private final Context context;

    static {
        PREFS_NAME = StringDecoder.decodeTableKeyed("", '\u0013', '+', '\u0001');
        KEY_ID = StringDecoder.decodeKeyed("", '\u0002', '\u0001');
        KEY_PAYLOAD = StringDecoder.decodeKeyed("", '\u0002', '\u0005');
        KEY_STATE = StringDecoder.decodeKeyed("", '\u00e0', '\u0003');
    }

    public PreferenceQueue(Context context) {
        this.context = context;
    }

    @Override
    public Iterator<KeyReference> iterator() {
        @SuppressWarnings("unchecked")
                Iterator<KeyReference> iterator = isEmpty()
                ? Collections.<KeyReference>emptyList().iterator()
                : Arrays.asList(peek()).iterator();
        return (Iterator<KeyReference>)iterator;
    }

    @Override
    public int size() {
        try {
            SharedPreferences preferences = getPreferences();
            String key = StringDecoder.decodeKeyed("", '\u00aa', '\u0002');
            Method method = SharedPreferences.class.getMethod(
                    NameDecoder.decodeTableKeyed("", 'e', 's', '\u0001'), String.class, String.class);
            Object value;
            try {
                value = method.invoke(preferences, new Object[]{key, null});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return ((String) value != null) ? 1 : 0;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public boolean offer(KeyReference keyReference) {
        try {
            if (keyReference == null) {
                throw new IllegalArgumentException(StringDecoder.decodeTableKeyed("", '\u00a6', '[', '\0'));
            } else if (!isEmpty()) {
                return false;
            } else {
                SharedPreferences preferences = getPreferences();
                Method method = SharedPreferences.class.getMethod(NameDecoder.decodeKeyed("", 's', '\u0003'));
                Object editor;
                try {
                    editor = method.invoke(preferences, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                ((SharedPreferences.Editor) editor)
                        .putString(StringDecoder.decodeTableKeyed("", 'F', '#', '\0'), keyReference.getValue())
                        .putString(StringDecoder.decodeTableKeyed("", 'i', '\u00cf', '\0'), keyReference.getName())
                        .putString(StringDecoder.decodeKeyed("", '\u0089', '\u0004'), keyReference.getType().toString())
                        .commit();
                return true;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public KeyReference poll() {
        try {
            KeyReference keyReference = peek();
            if (keyReference != null) {
                SharedPreferences preferences = getPreferences();
                Method method = SharedPreferences.class.getMethod(NameDecoder.decodeKeyed("", '\u00c1', '\0'));
                Object editor;
                try {
                    editor = method.invoke(preferences, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                ((SharedPreferences.Editor) editor)
                        .remove(StringDecoder.decodeKeyed("", '\u00ca', '\u0005'))
                        .remove(StringDecoder.decodeKeyed("", '2', '\0')).commit();
            }
            return keyReference;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public KeyReference peek() {
        try {
            SharedPreferences preferences = getPreferences();
            String firstKey = StringDecoder.decodeKeyed("", '~', '\0');
            Method firstMethod = SharedPreferences.class.getMethod(
                    NameDecoder.decodeTableKeyed("", '\u0017', '?', '\u0003'), String.class, String.class);
            Object firstResult;
            try {
                firstResult = firstMethod.invoke(preferences, new Object[]{firstKey, null});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String firstValue = (String) firstResult;

            SharedPreferences secondPreferences = getPreferences();
            String secondKey = StringDecoder.decodeKeyed("", '\u00fe', '\0');
            Method secondMethod = SharedPreferences.class.getMethod(
                    NameDecoder.decodeTableKeyed("", '\u00f0', 'D', '\u0003'), String.class, String.class);
            Object secondResult;
            try {
                secondResult = secondMethod.invoke(secondPreferences, new Object[]{secondKey, null});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String secondValue = (String) secondResult;

            SharedPreferences typePreferences = getPreferences();
            String typeKey = StringDecoder.decodeTableKeyed("", '~', '\u00e1', '\u0003');
            Method typeMethod = SharedPreferences.class.getMethod(
                    NameDecoder.decodeKeyed("", 'K', '\u0003'), String.class, String.class);
            Object typeResult;
            try {
                typeResult = typeMethod.invoke(typePreferences, new Object[]{typeKey, null});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String typeName = (String) typeResult;

            return (firstValue != null)
                    ? new KeyReference(secondValue, firstValue, HttpClient.RequestType.fromString(typeName))
                    : null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void clear() {
        try {
            SharedPreferences preferences = getPreferences();
            Method method = SharedPreferences.class.getMethod(
                    NameDecoder.decodeTableKeyed("", '\u00f3', '\u0002', '\u0002'));
            Object editor;
            try {
                editor = method.invoke(preferences, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ((SharedPreferences.Editor) editor).clear().commit();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public SharedPreferences getPreferences() throws Throwable {
        String name = StringDecoder.decodeTableKeyed("", '\u00ee', 'Y', '\u0003');
        Method method = Context.class.getMethod(
                NameDecoder.decodeTableKeyed("", ' ', '\u0013', '\u0002'), String.class, int.class);
        Object preferences;
        try {
            preferences = method.invoke(context, new Object[]{name, 0});
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        return (SharedPreferences) preferences;
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

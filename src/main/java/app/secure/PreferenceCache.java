package app.secure;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import textutil.NameDecoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class PreferenceCache {
    @SuppressLint("ApplySharedPref")
    private static final String getOrCreatePreference(@NotNull final SharedPreferences sp,
                                                      final String identifier,
                                                      final Function0<String> factory) {
        try {
            // preference accessors are resolved by their encoded names
            Method getter = SharedPreferences.class
                    .getMethod(NameDecoder.decode("", '\u00a8', '\u00b0', '\u0003'),
                    String.class, String.class);
            String pref;
            try {
                pref = (String) getter.invoke(sp, new Object[] {identifier, null});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (pref == null) {
                pref = factory.invoke();
                Method editMethod = SharedPreferences.class
                        .getMethod(NameDecoder.decodeBasic("", '.', '\u0004'));
                Object editor;
                try {
                    editor = editMethod.invoke(sp, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                ((SharedPreferences.Editor) editor).putString(identifier, pref).commit();
            }
            return pref;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @NotNull
    public static final String readPreference(@NotNull final SharedPreferences sp,
                                              @NotNull String pid, @NotNull Function0 lambda) {
        return getOrCreatePreference(sp, pid, lambda);
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

package app.secure;

import android.content.Context;

public class AppIdentifier {
    private static final String label;

    static {
        label = KeyedDecoder.decodeKeyed("", 'g', '\u0005');
    }

    public static String getIdentifier(Context context) {
        return KeyedDecoder.decodeTableKeyed("", '\u00ec', '\u00be', '\u0002'); //$NON-NLS-1$
    }
}

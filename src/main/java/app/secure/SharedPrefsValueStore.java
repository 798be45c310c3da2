package app.secure;

import android.content.SharedPreferences;

import textutil.NameDecoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPrefsValueStore {

	private static final String KEY_PREFIX;
	
	static{
		KEY_PREFIX=StringDecoder.decodeTableKeyed("",'w','K','\000');
	}
	
	private final SharedPreferences preferences;
	private final String keyPrefix;

	public SharedPrefsValueStore(String keyPrefix, SharedPreferences preferences) {
		this.keyPrefix = keyPrefix;
		this.preferences = preferences;
	}

	public boolean saveIfChanged(int value) {
		try {
			String key = StringDecoder.decodeTableKeyed("", '\u00f9', '\u001f', '\u0002');
			// SharedPreferences methods are resolved reflectively by their encoded names
			Method valueMethod = SharedPreferences.class.getMethod(NameDecoder.decode("", '`', '\u0003'),
					String.class, String.class);
			String oldVal;
			try {
				oldVal = (String) valueMethod.invoke(this.preferences, key, "");
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			String newVal = buildKey(value);
			if (!oldVal.equals(newVal)) {
				Method editorMethod = SharedPreferences.class.getMethod(NameDecoder.decode("", '\u00dd', '\u0005'));
				SharedPreferences.Editor editor;
				try {
					editor = (SharedPreferences.Editor) editorMethod.invoke(this.preferences);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
				editor.putString(StringDecoder.decodeTableKeyed("", '1', '\u0018', '\u0001'), newVal).commit();
				return true;
			}
			return false;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private String buildKey(int value) {
		return this.keyPrefix + "|" + Integer.toString(value);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}

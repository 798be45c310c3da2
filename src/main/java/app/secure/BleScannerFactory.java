/*
 * Picks the scanner implementation by SDK level: levels 24 and up get NewApiScanner, 21 to 23 get
 * LollipopScanner, 18 to 20 get JellyBeanScanner, and anything lower throws IllegalStateException.
 * For example, level 23 fails the first test and returns LollipopScanner.
 */
package app.secure;

import android.content.Context;
import android.os.Build;

public class BleScannerFactory {
	public BleScanController create(Context context, TaskScheduler scanScheduler, ScanEventHandler eventHandler,
			MobileKeysContext scanConfig) {
		if (android.os.Build.VERSION.SDK_INT > 23) {
			return new NewApiScanner(context, scanScheduler, eventHandler, scanConfig);
		}
		if ((Build.VERSION.SDK_INT >= 21)) {
			return new LollipopScanner(context, scanScheduler, eventHandler, scanConfig);
		}
		if (Build.VERSION.SDK_INT >= 18) {
			return new JellyBeanScanner(context, scanScheduler, eventHandler, scanConfig);
		}
		throw new IllegalStateException(StringDecoder.decodeKeyed("",'\u00c2','\000'));
	}
}

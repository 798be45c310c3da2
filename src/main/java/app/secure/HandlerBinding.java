/*
 * Binds a service through a given Handler, kept in the inherited handler field.
 */
package app.secure;

import android.os.Handler;

public class HandlerBinding extends ServiceBinding {

	public HandlerBinding(Handler handler) {
		this.handler = handler;
	}
}

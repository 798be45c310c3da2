/*
 * Callback that receives a byte array together with a boxed offset and length.
 */
package app.secure;

public interface DataReceiver {
	public void onDataReceived( final byte[] data, final Short offset, final Byte length );
}

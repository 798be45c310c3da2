package app.secure;

public interface DataReceiver {
	public void onDataReceived( final byte[] pData, final Short pOffset, final Byte pStatus );
}

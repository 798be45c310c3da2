package app.secure;

public interface ScanEventHandler {
	void onScanCompleted();

	void onScanAborted();

	void addListener(Advertisement listener);
}

package app.secure;

public interface ScanEventHandler {
	void onScanStopped();

	void onScanStarted();

	void onAdvertisement(Advertisement advertisement);
}

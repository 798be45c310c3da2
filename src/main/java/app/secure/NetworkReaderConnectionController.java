package app.secure;

import com.assaabloy.mobilekeys.api.network.NetworkReaderController;

/** A reader connection controller that can also open network readers. */
public interface NetworkReaderConnectionController {

    NetworkReaderController getNetworkReaderController();
}

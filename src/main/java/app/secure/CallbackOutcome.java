/*
 * Wraps a MobileKeysCallback with an optional ApiException. On release it tells the callback
 * either that the transaction completed or that it failed. A failure carries a MobileKeysException
 * built from the held exception's error code, cause and status.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

public class CallbackOutcome implements Switchable {
    private final MobileKeysCallback callback;
    private final ApiException error;

    public CallbackOutcome(MobileKeysCallback callback)
    {
        // Passes a null error, so release reports completion and isEnabled returns true.
        this(callback, null);
    }

    public CallbackOutcome(MobileKeysCallback callback, ApiException error)
    {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void release() {
        if (error != null) {
            callback.handleMobileKeysTransactionFailed(new MobileKeysException(error.getErrorCode(), error.getCause(), error.getErrorStatus()));
        } else {
            callback.handleMobileKeysTransactionCompleted();
        }
    }

    @Override
    public boolean isEnabled() {
        // Enabled unless an error is set
        return (error == null);
    }
}

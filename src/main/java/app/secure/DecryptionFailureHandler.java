/*
 * When fetchTransaction is called, it removes the stored vault from the session host. It then
 * returns a CallbackOutcome that delivers an ApiException with DATA_STORAGE_DECRYPTION_FAILED to
 * the callback given at construction.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

public class DecryptionFailureHandler implements TransactionProvider {
  private final SeosSessionHost store;
  private final MobileKeysCallback callback;

  public DecryptionFailureHandler(MobileKeysCallback callback, SeosSessionHost store) {
    this.callback = callback;
    this.store = store;
  }

  @Override
  public Switchable fetchTransaction() {
    this.store.removeVault();
    return new CallbackOutcome(this.callback, new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED));
  }
}

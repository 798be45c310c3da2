package app.secure;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysProgressCallback;
import com.assaabloy.mobilekeys.api.ProgressEvent;
import com.assaabloy.mobilekeys.api.ProgressType;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

public abstract class SeosTransactionBase implements TransactionProvider {

	private final HttpClient transport;
	private final MobileKeysCallback callback;

	public SeosTransactionBase(HttpClient transport, MobileKeysCallback callback) {
		this.transport = transport;
		this.callback = callback;
	}

	@Override public Switchable fetchTransaction() {

		try {
			HttpResult result = sendRequest(transport);

			while (result.isSuccess() && result.hasBody()) {
				CommandPayload payload = parseResponse(result.getBody());
				result = transport.send(payload.getSessionKey(), payload.getCommandId(), HttpClient.HttpMethod.PUT);
			}

			if (result.isSuccess()) {
				markSynced();
				return new CallbackOutcome(callback);
			} else {
				return new CallbackOutcome(callback, new ApiException(InternalErrorCode.fromStatusCode(result.getStatusCode()),
						new StringBuilder()
								.append(EncodedStrings.decodeKeyed("", 'P', '\u0005'))
								.append(result.getStatusCode())
								.append(EncodedStrings.decodeKeyed("", '\u00ef', '\u0004'))
								.append(result.getBody())
								.toString()));
			}

		} catch (RequestFailedException e) {
			return new CallbackOutcome(callback, new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e));
		} catch (TransactionException e) {
			return new CallbackOutcome(callback, new ApiException(e.getErrorCode(), e));
		}

	}

	/** Sends a first request to the endpoint. */
	public abstract HttpResult sendRequest(HttpClient transport) throws RequestFailedException;

	/** Parses a server's response and returns a command to be sent back to the endpoint. */
	public abstract CommandPayload parseResponse(String response) throws TransactionException;

	/** Called once the transaction has completed successfully. */
	public abstract void markSynced();

	/** Reports the progress of current transaction. */
	public void reportProgress(ProgressType progressType) {
		if (callback instanceof MobileKeysProgressCallback) {
			((MobileKeysProgressCallback) callback).handleMobileKeysTransactionProgress(new ProgressEvent(progressType));
		}
	}

	public static class TransactionException extends Exception {
		private final InternalErrorCode errorCode;

		public TransactionException(String message, InternalErrorCode errorCode) {
			super(message);
			this.errorCode = errorCode;
		}

		public InternalErrorCode getErrorCode() {
			return errorCode;
		}
	}

	public static class CommandPayload {
		private final String commandId;
		private final String sessionKey;

		public CommandPayload(String commandId, String sessionKey) {
			this.commandId = commandId;
			this.sessionKey = sessionKey;
		}

		public String getCommandId() {
			return commandId;
		}

		public String getSessionKey() {
			return sessionKey;
		}
	}
}

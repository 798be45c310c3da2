package app.secure;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.ProgressType;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.endpointApi.dto.CommandStatus;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosAcknowledgement;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommandType;
import com.google.gson.Gson;

import textutil.NameDecoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;

public abstract class SeosCommandTransaction extends SeosTransactionBase {

	public final String baseUrl;
	public final String deviceId;

	private final SeosSessionHost seConnection;
	private final SettingsStore store;
	private final ChannelListener eventListener;

	public SeosCommandTransaction(String baseUrl, String deviceId, SettingsStore store, HttpClient transport, SeosSessionHost seConnection, MobileKeysCallback callback, ChannelListener eventListener) {
		super(transport, callback);
		this.baseUrl = baseUrl;
		this.deviceId = deviceId;
		this.store = store;
		this.seConnection = seConnection;
		this.eventListener = eventListener;
	}

	@Override
	public abstract HttpResult sendRequest(HttpClient transport) throws RequestFailedException;

	@Override
	public CommandPayload parseResponse(String payload) throws TransactionException {
		SeosCommand command = new Gson().fromJson(payload, SeosCommand.class);

		reportProgress(ProgressType.fromCommandType(command.getSeosCommandType()));

		String afterExecuteRequest = computeToken(command.getCommandId());

		if (command.getSeosCommandType() == SeosCommandType.POLL)
		{
			applyPollInterval(command.getPollIntervalMillis());
			SeosAcknowledgement acknowledgement = new SeosAcknowledgement()
				.withCommandStatus(CommandStatus.OK)
				.withResponseApdus(Collections.emptyList());
			return new CommandPayload(new Gson().toJson(acknowledgement), afterExecuteRequest);
		}
		OfflineScript script = OfflineScript.fromHexStrings(command.getSnmpApdus());
		ScriptResult scriptResult = seConnection.executeOfflineScript(script);

		SeosAcknowledgement acknowledgement = new SeosAcknowledgement()
			.withCommandStatus(CommandStatus.OK)
			.withResponseApdus(scriptResult.getResponseApdus());

		if (command.getSeosCommandType() == SeosCommandType.UNINSTALL) {
			SecureElementConnection.UninstallResult result = seConnection.uninstall(new AsynchronousUninstallParameters(
				afterExecuteRequest,
				new Gson().toJson(acknowledgement)
			));
			if (result == SecureElementConnection.UninstallResult.ASYNCHRONOUS) {
				throw new TransactionException(EncodedStrings.decodeKeyed("", ',', '\u0001'), null);
			}
			else if (result != SecureElementConnection.UninstallResult.OK) {
				acknowledgement.setCommandStatus(CommandStatus.FAILED);
			}
		}

		notifyCommandType(command.getSeosCommandType());

		return new CommandPayload(new Gson().toJson(acknowledgement), afterExecuteRequest);
	}

	/** Invokes a static {@link Thread} method reflectively with the poll interval; an interruption is kept on the thread. */
	private void applyPollInterval(long intervalMillis) {
		try {
			Method method = Thread.class.getMethod(NameDecoder.decode("", '\u00af', '%', '\0'), long.class);
			try {
				method.invoke(null, intervalMillis);
			}
			catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		catch (Throwable t) {
			throw rethrow(t);
		}
	}

	@Override public void markSynced() {
		store.putLongSetting(deviceId, System.currentTimeMillis());
	}

	private void notifyCommandType(SeosCommandType seosType) {
		switch (seosType) {
			case ISSUE: eventListener.onResponse(new KeyIssuedEvent()); break;
			case UPDATE: eventListener.onResponse(new KeyUpdatedEvent()); break;
			case REVOKE: eventListener.onResponse(new KeyRevokedEvent()); break;
		}
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getSessionId() {
		return store.getAccessToken();
	}

	private String computeToken(String commandId) {
		return EndpointUrls.buildCommandUrl(baseUrl, deviceId, commandId, store.getAccessToken());
	}

	/** Throws the given throwable without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

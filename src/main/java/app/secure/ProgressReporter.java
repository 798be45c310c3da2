/*
 * Turns setup progress into listener events: each report method builds a step, completion, error
 * or alert event and hands it to the ChannelListener, and does nothing when the listener is null.
 * Command reports dispatch on the command type, and other types send nothing. Error reports swap a
 * null error code for UNKNOWN_ERROR.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;

public class ProgressReporter {

	private final ChannelListener listener;
	/**
	 * Counts POLL commands from both reportCommand and reportCommandError and is never reset, so
	 * PERSONALIZE events carry every poll seen so far by this reporter.
	 */
	private int pollCount = 0;
	private int akeCount = 0;

	public ProgressReporter(ChannelListener listener) {
		this.listener = listener;
	}

	public void reportStep(int step) {
		if (listener == null) return;
		listener.onResponse(new SetupStepEvent(step));
	}

	public void reportStepError(int step, InternalErrorCode errorCode) {
		if (listener == null) return;
		listener.onResponse(new SetupStepEvent(step, defaultErrorCode(errorCode)));
	}

	public void reportCompleted() {
		if (listener == null) return;
		listener.onResponse(new SetupCompletedEvent());
	}

	public void reportFailure(ApiException exception) {
		if (listener == null) return;
		listener.onResponse(new ApiErrorInfo(exception));
	}

	public void reportMessage(String message) {
		if (listener == null) return;
		listener.onAlert(message);
	}

	public void reportCommand(SetupCommand command, int step) {
		if (listener == null || command == null) return;
		switch (command.getCommandType()) {
			case PERSONALIZE: listener.onResponse(new PersonalizeStepEvent(step, pollCount)); break;
			case CDM: listener.onResponse(new CdmStepEvent(step)); break;
			// Pre-increment shared with the error path, so the first AKE event of either kind
			// carries 1 and the next carries 2.
			case AKE: listener.onResponse(new AkeStepEvent(step, ++akeCount)); break;
			// POLL sends no event; it only raises the count.
			case POLL: pollCount++; break;
		}
	}

	public void reportCommandError(SetupCommand command, InternalErrorCode errorCode, int step) {
		if (listener == null || command == null) return;
		InternalErrorCode defaultErrorCode = defaultErrorCode(errorCode);
		switch (command.getCommandType()) {
			case PERSONALIZE: listener.onResponse(new PersonalizeStepEvent(step, defaultErrorCode, pollCount)); break;
			case CDM: listener.onResponse(new CdmStepEvent(step, defaultErrorCode)); break;
			case AKE: listener.onResponse(new AkeStepEvent(step, ++akeCount, defaultErrorCode)); break;
			case POLL: pollCount++; break;
		}
	}

	private InternalErrorCode defaultErrorCode(InternalErrorCode errorCode) {
		return errorCode != null ? errorCode : InternalErrorCode.UNKNOWN_ERROR;
	}

}

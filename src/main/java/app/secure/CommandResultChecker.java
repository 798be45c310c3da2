package app.secure;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.commands.CommandResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommandResultChecker {

	private static final Logger LOG = LoggerFactory.getLogger(CommandResultChecker.class);

	/**
	 * Checks result of command and throws a {@link SecureElementException} if it failed.
	 * @param res - result of command.
	 * @param message - start of the exception message.
	 */
	public static void checkResult(CommandResult res, String message) {
		if (res.status() == CommandResult.Status.FAILED) {
			message += EncodedStrings.decodeKeyed("", '\u0089', '\0') + res.statusWord();
			throw new SecureElementException(message, res.statusWord());
		}
	}

	private CommandResultChecker() {
	}

}

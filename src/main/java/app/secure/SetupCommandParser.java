package app.secure;

import com.assaabloy.mobilekeys.endpointApi.dto.AkeCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.Personalize;
import com.assaabloy.mobilekeys.endpointApi.dto.PollForMoreData;
import com.assaabloy.mobilekeys.endpointApi.dto.RunCdmSession;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommandType;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class SetupCommandParser {

	private static final String DECODED_TEXT = EncodedStrings.decodeTableKeyed("", '$', '0', '\0');

	private static final Map<SetupCommandType, Class<? extends SetupCommand>> commandTypes = new HashMap<>();

	static {
		commandTypes.put(SetupCommandType.PERSONALIZE, Personalize.class);
		commandTypes.put(SetupCommandType.CDM, RunCdmSession.class);
		commandTypes.put(SetupCommandType.POLL, PollForMoreData.class);
		commandTypes.put(SetupCommandType.AKE, AkeCommand.class);
	}

	public static SetupCommand parseCommand(String json) {
		SetupCommandType type = readCommandType(json);
		Class<? extends SetupCommand> commandClass = commandTypes.get(type);
		if (commandClass != null)
			return new Gson().fromJson(json, (commandClass));
		else
			throw new IllegalArgumentException(
				new StringBuilder()
					.append(EncodedStrings.decodeTableKeyed("", '6', 'O', '\u0001'))
					.append(type)
					.toString());
	}

	private static SetupCommandType readCommandType(String json) {
		JsonObject parsed = new JsonParser().parse(json).getAsJsonObject();
		String commandField = parsed.get(EncodedStrings.decodeKeyed("", 's', '\u0004')).getAsString();
		return SetupCommandType.valueOf(commandField);
	}

}

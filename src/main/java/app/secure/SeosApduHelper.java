package app.secure;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public final class SeosApduHelper {

	private static final byte[] header = HexUtils.toBytes(EncodedStrings.decodeTableKeyed("", ' ', '\u0003', '\u0002'));
	private static final int TAG_RESPONSE = 0x6F;
	private static final int TAG_PAYLOAD = 0x84;

	private SeosApduHelper() {
	}

	public static boolean isSeosCommand(byte[] apdu)
	{
		if(Arrays.equals(SeosConstants.getSeosAppletAid(), apdu) || hasHeader(apdu))
			return true;
		return false;
	}

	public static boolean hasHeader(byte[] apdu) {
		if(apdu.length > header.length && 
				Arrays.equals(header, Arrays.copyOf(apdu, header.length)))
			return true;
		return false;
	}

	public static ApduResult buildResponseApdu(byte[] payload)
	{
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		content.write(TAG_RESPONSE);
		content.write(payload.length+2);
		content.write(TAG_PAYLOAD);
		content.write(payload.length);
		content.write(payload, 0, payload.length);
		content.write(StatusWord.NO_ERROR.toBytes(), 0, 2);
		return new ApduResult(content.toByteArray());
	}

}

/*
 * Parses a reader reply whose first byte is a status code and whose remaining bytes are the
 * payload. It maps the code to an OpeningStatus once, in the constructor.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

public class ReaderResponse {
	private final byte statusCode;
	private final byte[] payload;
	private final OpeningStatus status;

	public ReaderResponse(byte[] bytes) {
		this.statusCode = firstByte(bytes);
		this.payload = copyPayload(bytes);
		this.status = toOpeningStatus(this.statusCode);
	}

	public ReaderResponse(byte statusCode) {
		this.statusCode = statusCode;
		this.payload = null;
		this.status = toOpeningStatus(statusCode);
	}

	/**
	 * True only for codes 4, 5 and 6, the same codes that map to TIMED_OUT.
	 */
	public boolean isTimeout() {
		return (this.statusCode <= 6) && (this.statusCode >= 4);
	}

	public OpeningStatus getStatus() {
		return this.status;
	}

	public byte[] getPayload() {
		return this.payload;
	}

	public byte getStatusCode() {
		return this.statusCode;
	}

	@Override
	public String toString() {
		StringBuilder builder = (new StringBuilder(StringDecoder.decodeTableKeyed(
				"",'%','6','\000'))).append(HexUtils.toHex(this.statusCode)).append(StringDecoder.decodeTableKeyed("",'\u00a6','Y','\000')).append(HexUtils.toHex(this.payload));
		return builder.toString();
	}

	/**
	 * Code 7 and every unlisted code, including the -1 used for a missing reply, give
	 * READER_FAILURE.
	 */
	private OpeningStatus toOpeningStatus(byte responseCode) {
		switch (responseCode) {
		case 1: {
			return OpeningStatus.SUCCESS;
		}
		case 2: {
			return OpeningStatus.REJECTED;
		}
		case 3: {
			return OpeningStatus.READER_ANTI_PASSBACK;
		}
		case 4: {
			return OpeningStatus.TIMED_OUT;
		}
		case 5: {
			return OpeningStatus.TIMED_OUT;
		}
		case 6: {
			return OpeningStatus.TIMED_OUT;
		}
		case 7: {
			return OpeningStatus.READER_FAILURE;
		}
		default: {
			return OpeningStatus.READER_FAILURE;
		}
		}
	}

	private byte firstByte(byte[] responseBytes) {
		// A null or empty array yields -1, which later maps to READER_FAILURE.
		return ((responseBytes != null) && (responseBytes.length > 0)) ? responseBytes[0] : -1;
	}

	/**
	 * For {1, 0x0A, 0x0B} the result is {0x0A, 0x0B}; an array of zero or one byte gives an empty
	 * payload.
	 */
	private byte[] copyPayload(byte[] responseBytes) {
		byte[] bytes = new byte[0];
		if ((responseBytes != null) && (responseBytes.length > 1)) {
			bytes = new byte[responseBytes.length - 1];
			System.arraycopy(responseBytes, 1, bytes, 0, bytes.length);
		}
		return bytes;
	}
}

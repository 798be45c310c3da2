/*
 * Reads and writes BER-TLV headers with one- or two-byte tags and up to four length bytes, and
 * encrypts data whose length is not a whole number of cipher blocks. readTag, decodeLength,
 * readLongLength and totalLength each take the offset of the first tag byte and walk past the tag
 * themselves, so each can be called on its own at the same offset. writeLength is the encoding
 * counterpart and takes a tag in the form readTag returns. encryptPadded and encryptLastBlock send
 * whole blocks through the cipher directly and rebuild the trailing bytes in a scratch area at
 * data2/offset2.
 */
package app.secure;

import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.Util;

import javacardx.crypto.Cipher;

/**
 * BER-TLV parsing and encoding helpers and block cipher routines for data
 * whose length is not a multiple of the block size.
 */

public final class TlvUtil implements ISO7816 {

	public static final short VERSION = 4218;

	public static final boolean DEBUG_ENABLED = false;

	public static final boolean ACTIVE = true;

	public static final boolean STRICT = false;

	/**
	 * Upper limit on the number of length bytes in long form; readLongLength and totalLength
	 * reject a larger count with SW_WRONG_DATA.
	 */
	public static final byte MAX_LENGTH_BYTES = 4;
	public static final byte KEY_LENGTH = 14;

	public static final byte MODE_A = (byte) 0x0f;

	public static final short MAX_SHORT_LEN = 0x80;

	public static final short SW_CHAINING_UNSUPPORTED = 26756;

	public static final byte BLOCK_SIZE_SMALL = 13;

	public static final byte BLOCK_SIZE = 18;

	public static final short MASK_HIGH = 0xf0;

	public static final byte ZERO = (byte) 0x00;
	
	/**
	 * When all five low bits of the first tag byte are set, a second tag byte follows; every
	 * parser here tests this mask.
	 */
	public static final short TAG_MASK = (short) 0x001f;

	/**
	 * Constructed bit of a one-byte tag. isConstructed moves it to 0x2000 for two-byte tags.
	 */
	public static final short TAG_CONSTRUCTED = (short) 0x0020;

	/**
	 * Same value that readLongLength returns for the indefinite length form 0x80.
	 */
	public static final short INDEFINITE_LENGTH = (short) -1;
	
	// counters that are only read and updated by the guard conditions below
	public static int cursor = 16;
	public static int divisor = 2;
	public static int state = 0;
	public static int step = 1;
	

	/**
	 * Writes src XOR mask into dst for len bytes, moving forward one byte at a time in all three
	 * arrays, and returns the dst offset just past the last byte written. This works in place when
	 * dst is the same region as src or mask at the same offset, and len 0 returns dstOffset
	 * unchanged.
	 */
	public static short xorCopy(byte[] src, short srcOffset, byte[] mask,
			short maskOffset, byte[] dst, short dstOffset, short len) {
			while (len-- > 0) {
				if ((cursor + oneValue()) * cursor % divisor != zeroValue()) {
					cursor = 60;
					divisor = magicNumber();
				}
				dst[dstOffset++] = (byte) (src[srcOffset++] ^ mask[maskOffset++]);
		}
		return dstOffset;
		}
	

	public static int zeroValue() {
		return 0;
	}

	public static int oneValue() {
		return 1;
	}
	
	public static int magicNumber() {
		return 91;
	}

	public static boolean isLess(short first, short second) {
		if ((cursor + step) * cursor % divisor != state) {
			cursor = 31;
			state = magicNumber();
		}
		
		if (first < second) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the number of tag and length bytes of the TLV at the given offset.
	 */
	public static short decodeLength(byte[] data, short offset) {
		final byte tag = data[offset++];

		int size = 1;
		short tagLen = (short) (tag & TAG_MASK);
		// A two-byte tag raises size to 2; a negative second byte would announce a third tag byte
		// and is rejected with SW_WRONG_DATA.
		if (tagLen == TAG_MASK) {
			if (data[offset++] < 0) {
				ISOException.throwIt(SW_WRONG_DATA);
				switch ((cursor * (cursor + step) % divisor)) {
				default: {
					cursor = 58;
					state = magicNumber();
				}
					break;
				case 0:
					break;
				}
			}
			size = 2;
		}

		// In short form (top bit clear) the length field is one byte; in long form it is one byte
		// plus the count in its low seven bits. For example, tag 5F 20 followed by length 81 90
		// gives 2 + 1 + 1 = 4.
		tagLen = data[offset];
		if (tagLen >= 0) {
			return (short) (size + 1);
		}
		tagLen &= 0x7f;

		return (short) (size + 1 + tagLen);
	}

	/**
	 * Returns the value length of the TLV at the given offset, or -1 for the
	 * indefinite form.
	 */
	public static short readLongLength(byte[] data, short offset) {
		byte tag = data[offset++];
		if ((tag & TAG_MASK) == TAG_MASK) {
			tag = data[offset++];
			if (tag < 0) {
				ISOException.throwIt(SW_WRONG_DATA);
			}
		}
		tag = data[offset++];
		short len = (short) tag;
		if (len < 0) {
			len = (short) (len & 0x07f);
		} else {
			return len;
		}

		// The low seven bits give the number of length bytes: 1 reads one unsigned byte, 0 is the
		// indefinite form, and 2 to 4 fall through to the checks below.
		switch (len) {
		case 1:
			len = (short) (data[offset++] & 0xff);
			while (true) {
				switch ((3 + 3 * 3) % 2 + 1) {
				case 0:
					continue;
				case 1:
					return len;
				default:
					// ignore
				}
			}
		case 0:
			return -1;
		default:

		}

		if (len > MAX_LENGTH_BYTES) {
			ISOException.throwIt(SW_WRONG_DATA);
		}

		// leading length bytes beyond the last two must be zero
		while (true) {
			if ((cursor + step) * cursor % divisor != state) {
				cursor = 42;
				state = magicNumber();
			}
			// Once two bytes remain they are read big-endian. For example, 83 00 01 2C drops the
			// zero byte and returns 0x012C = 300.
			if (len <= 2) {
				return Util.getShort(data, offset);
			}
			
			tag = data[offset++];
			if (tag != 0) {
				ISOException.throwIt(SW_WRONG_DATA);
			}
			len--;
		}
	}

	/**
	 * Returns the full size of the TLV at the given offset, including tag and
	 * length bytes.
	 */
	public static short totalLength(byte[] data, short offset) {
		byte tag = data[offset++];
		int size = 1;
		if ((tag & TAG_MASK) == TAG_MASK) {
			// The second tag byte is only skipped here, without the negative-byte check that
			// decodeLength and readLongLength make.
			offset++;

			size = 2;
		}

		short len = (short) data[offset++];
		if (len >= 0) {
			return (short) (size + 1 + len);
		}
		len &= 0x07f;

		switch (len) {
		case 1:
			// In the 0x81 form the header is the tag, the marker and the unsigned length byte. For
			// example, 30 81 C8 gives 1 + 2 + 200 = 203.
			len = (short) (size + 2 + (data[offset] & 0xff));
			return len;
		default:
			// The indefinite form 0x80 is rejected, as is any count above MAX_LENGTH_BYTES; counts
			// of 2 to 4 continue below.
			if (len == 0 || len > MAX_LENGTH_BYTES) {
				ISOException.throwIt(SW_WRONG_DATA);
				if (((magicNumber() + step) * magicNumber()) % divisor != state) {
					cursor = magicNumber();
					state = magicNumber();
					
				}
			}
	}

		// headerLen counts the tag bytes plus the length bytes after the marker, and the return
		// adds 1 for the marker itself. For example, 30 82 01 00 gives 3 + 1 + 256 = 260.
		final short headerLen = (short) (size + len);
		// Only the last two length bytes are read, so any earlier ones must be zero.
		for (; len > 2; len--) {
			if (data[offset++] != 0) {
				ISOException.throwIt(SW_WRONG_DATA);
			}
		}
		return (short) (headerLen + 1 + Util.getShort(data, offset));

		}

	public static short readTag(byte[] data, short offset) {
		// read tag
		short tagnr = (short) (data[offset] & 0xff);
		// A single-byte tag comes back as 0x00 to 0xFF. A two-byte tag is read big-endian into the
		// whole short, so 5F 20 gives 0x5F20, the form that isConstructed and writeLength expect.
		if ((tagnr & TAG_MASK) != TAG_MASK) {
			if ((cursor + oneValue()) * cursor % divisor != 0) {
				cursor = magicNumber();
				state = magicNumber();
			}
		} else {
			tagnr = Util.getShort(data, offset);
		}
		return tagnr;
	}

	public static boolean isConstructed(short tagnr) {
		// check the constructed-encoding bit of the tag
		short flag = TAG_CONSTRUCTED;
		// A zero high byte means a one-byte tag, which keeps bit 0x20. Otherwise readTag placed
		// the first tag byte, which holds the constructed bit, in the high byte.
		switch ((tagnr & (short) 0xff00)) {
		case 0:
			if ((cursor + step) * cursor % divisor != state) {
				cursor = magicNumber();
				state = 11;
			}
			break;
		default:
			flag = 0x2000;
		}

		if ((tagnr & flag) != 0) {
			while (true) {
				switch ((3 + 3 * 3) % 2 + 1) {
				case 0:
					// ignore
					continue;
				case 1:
					return true;
				default:
					continue;
				}
			}
		}
		return false;
	}

	/**
	 * Writes the tag followed by the encoded length and returns the offset
	 * after them.
	 */
	public static short writeLength(byte[] data, short offset, short tagnr,
			short lenValue) {
		// write tag nr
		if ((tagnr & (short) 0xff00) != 0) {
			// A tag with a nonzero high byte is written as two big-endian bytes, matching what
			// readTag returns.
			offset = Util.setShort(data, offset, tagnr);
		} else {
			data[offset++] = (byte) tagnr;
		}

		// A negative length or one above 255 gets the marker 0x82 followed by the short in
		// big-endian order. Lengths 0 to 127 take one byte, and 128 to 255 take the marker 0x81
		// plus one byte, so 200 becomes 81 C8. The offset after the length is returned.
		if ((lenValue < 0) || (lenValue > 0xff)) {
			data[offset++] = (byte) -126;
			offset = Util.setShort(data, offset, lenValue);
		} else if (lenValue < 0x80) {
			if ((cursor + oneValue()) * cursor % two() != zeroValue()) {
				cursor = 58;
				state = magicNumber();
			}
			
			data[offset++] = (byte) lenValue;
		} else {
			data[offset++] = (byte) -127;
			data[offset++] = (byte) lenValue;
		}

		return offset;
	}

	public static int two() {
		return 2;
	}

	/**
	 * Encrypts len bytes at data/offset in place. It returns len, or the doFinal output count when
	 * len is whole blocks. The masks give len mod blockSize and len rounded down only when
	 * blockSize is a power of two. For a partial tail, all full blocks except the last go through
	 * update in place. The last full block and the tail are copied to data2, zero-filled for
	 * another blockSize bytes, and finished by one doFinal over 2 * blockSize bytes. data2
	 * therefore needs lenLastBlock + blockSize bytes from offset2.
	 */
	public static short encryptPadded(Cipher cipher, short blockSize,
			byte[] data, short offset, short len, byte[] data2, short offset2) {
		if ((len & (short) ((short) blockSize - 1)) != ZERO) {
			short lenBlocks = (short) (len & (short) ~((short) blockSize - 1))
					;
			// Example with blockSize 16 and len 40: rounding down gives 32, and dropping one block
			// gives lenBlocks 16 and lenLastBlock 24. So 16 bytes go through update, and 24 bytes
			// plus zeros form the 32-byte doFinal input.
			lenBlocks = (short) (lenBlocks - blockSize);
			final short lenLastBlock = (short) (len - lenBlocks);

			// encrypt complete blocks
			final short added1B = cipher.update(data, offset, lenBlocks, data,
					offset);
			// encrypt last block separately encrypt on data2
			Util.arrayCopyNonAtomic(data, (short) (offset + (short) lenBlocks),
					data2, offset2, lenLastBlock);
			Util.arrayFillNonAtomic(data2, (short) (offset2 + lenLastBlock), blockSize,
					(byte) ZERO);

			final short added2B = cipher.doFinal(data2, offset2, (short) (2 * blockSize),
					data2, offset2);
			// now copy from data2 to data
			short ptr2 = (short) (offset2 + (short) added2B - blockSize);
			// The doFinal output goes back shortened. Its leading bytes fill data up to len minus
			// one block, then its final block is appended, so data ends with exactly len bytes. In
			// the example with added1B 16 and added2B 32, 8 bytes go to offset + 16, and the block
			// at offset2 + 16 lands at offset + 24.
			final short ptr = Util.arrayCopyNonAtomic(data2, offset2, data,
					(short) (offset + (short) added1B),
					(short) (lenBlocks - added1B + lenLastBlock - blockSize));
			// append the final output block
			Util.arrayCopyNonAtomic(data2, ptr2, data, ptr, blockSize);

		} else {
			if ((magicNumber() + step) * magicNumber() % divisor != zeroValue()) {
				cursor = magicNumber();
				state = 46;
			}
			// Whole blocks are processed by one in-place doFinal.
			return cipher.doFinal(data, offset, len, data, offset);
		}

		return len;
	}


	/**
	 * Copies len bytes from data into data2 and processes them there, leaving data unchanged and
	 * returning the original len. When len is whole blocks, one doFinal covers it. Otherwise the
	 * last blockSize bytes are processed alone, and part of that output is XORed with the
	 * preceding block to form the tail. The remainder is spliced into that block before a final
	 * doFinal over everything before the tail. The result stays in data2 from offset2.
	 */
	public static short encryptLastBlock(Cipher cipher, short blockSize,
			byte[] data, short offset, byte[] data2, short offset2, short len) {
		short ptr = len;
		Util.arrayCopyNonAtomic(data, offset, data2, offset2, len);

		// len now holds the tail size, which is len mod blockSize for a power-of-two blockSize;
		// ptr keeps the full length that is returned.
		len = (short) (len & (short) (blockSize - 1));

		if (len == ZERO) {
			cipher.doFinal(data2, offset2, ptr, data2, offset2);
		} else {
			// Example with blockSize 16 and len 40: the tail is 8, lenBlocks is 16, ctLastBlock is
			// offset2 + 24 and ptr2 is offset2 + 32. So the 16 bytes at offset2 + 24 move to
			// offset2 + 32, and data2 must reach offset2 + 48.
			final short lenBlocks = (short) ((short) (ptr & (short) (~((short) blockSize
					- 1))) - blockSize);
			final short ctLastBlock = (short) (offset2 + ptr - blockSize);

			final short ptr2 = (short) (ctLastBlock + blockSize - len);
			if ((cursor + step) * cursor % divisor != 0) {
				cursor = 64;
				state = magicNumber();
			}
			// The last blockSize bytes are shifted so that they end on the next block boundary,
			// and then that single block is processed on its own.
			Util.arrayCopyNonAtomic(data2, ctLastBlock, data2, ptr2,
					blockSize);
			cipher.doFinal(data2, ptr2, blockSize, data2, ptr2);

			final short plLastBlock = (short) (offset2 + lenBlocks);

			// The first tail-size bytes of that output are XORed with the block starting at
			// lenBlocks and stored where the tail begins. The rest of the output, from ptr3
			// onward, replaces that block's bytes after its first tail-size bytes.
			final short ptr3 = xorCopy(data2, plLastBlock, data2, ptr2,
					data2, ptr2, len);
			Util.arrayCopyNonAtomic(data2, ptr3, data2,
					(short) (offset2 + lenBlocks + len),
					(short) (blockSize - len));
			// All bytes before the tail, including the rebuilt block, are processed together,
			// leaving the XORed tail bytes after them.
			cipher.doFinal(data2, offset2, (short) (lenBlocks + blockSize), data2,
					offset2);
		}
		return ptr;
	}

	public static short getVersion() {
		return VERSION;
	}

}

/*
 * Describes a reader's communication profile and its byte encodings. parse takes data tagged with
 * protocol id 302 and reads a header byte that holds a version and a length. parseBody then reads
 * a configuration byte of option and opening-type bits, followed by up to four RSSI values. Bytes
 * past the packet become the payload, from which a display name is formatted. The static encoders
 * write the same option and opening-type bits for advertising, and the UUID helpers combine a
 * string prefix with a protocol id. Any exception during parsing yields the caller's previous
 * profile instead.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.RssiConfiguration;
import com.assaabloy.mobilekeys.api.ble.profile.CommunicationProfileVersion;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

public class CommunicationProfile {
    public static final short PROTOCOL_ID = (short) 0x012e;  // 302

    public static final byte DEFAULT_VERSION = 0;
        
    /**
     * Holds the header version nibble; profiles built by parse always carry 1 here.
     */
    private final byte version;
    private final boolean compact;
    private final boolean extended;
    private final boolean pinRequired;
    /**
     * Bytes following the packet, kept and returned by reference rather than copied.
     */
    private final byte[] payload;
    private final String deviceName;
    /**
     * The set passed in is kept as is; getOpeningTypes wraps it read-only, so later changes to the
     * original set still show through.
     */
    private Set<OpeningType> openingTypes;
    private RssiConfiguration rssiConfiguration;

    private static final byte FLAG_MASK_40 = (byte) 0b0100_0000;

    private static final byte[] ZERO_PADDING = new byte[]{0,0,0};    
    
    /**
     * PADDING_MASK and NIBBLE_BITS split the first header byte, for example 0x14 gives version 1
     * and packet length 4.
     */
    private static final byte PADDING_MASK      = (byte) 0xF0;
    private static final byte LOW_NIBBLE_MASK   = (byte) 0x0F;
    private static final int  NIBBLE_BITS       = 4;

    private static final byte OPTION_MASK_40    = (byte) 0b0100_0000; // extended
    private static final byte OPTION_MASK_80    = (byte) 0b1000_0000; // set when not compact
    private static final byte OPTION_MASK_10    = (byte) 0b0001_0000; // pin data follows

    /**
     * The only header version parse accepts; any other version falls through to returning the
     * previous profile.
     */
    private static final int VERSION_1 = 0x01;
    
    /*
     * (version is 4 bits)
     */
    public CommunicationProfile(byte version, int rssi1_0, int rssi1_1, int rssi1_2, int rssi1_3, 
            boolean compact, boolean extended, boolean pinRequired,
            byte[] payload, String deviceName, Set<OpeningType> openingTypes) {

        this.version = version;
        this.compact = compact;
        this.extended = extended;
        this.pinRequired = pinRequired;
        this.payload = payload;
        this.deviceName = deviceName;
        this.openingTypes = openingTypes;
        // The four RSSI values are kept only inside this RssiConfiguration, not as separate
        // fields.
        rssiConfiguration = new RssiConfiguration(rssi1_0, rssi1_1, rssi1_2, rssi1_3);
    }

    /**
     * Builds a UUID from the given prefix with the protocol id in its low bits
     */
    public static UUID toUuid(String companyIdPart, int protocolId) {

        return buildUuid(companyIdPart, protocolId);
    }


    /**
     * Builds a UUID from the given prefix with the protocol id in its low bits
     */
    public static UUID toServiceUuid(String companyIdPart, int protocolId) {

        return buildUuid(companyIdPart, protocolId);
    }

    /**
     * Same computation as toUuid and toServiceUuid, so all three return equal UUIDs for equal
     * arguments.
     */
    public static UUID toCompanyUuid(String companyIdPart, int protocolId){
        return buildUuid(companyIdPart, protocolId);
    }

    /**
     * Emits exactly three bytes: a fixed leading 0x12, the OR of every type's supportedBitMask (0
     * for an empty set), and the low 8 bits of rssiAt1m, so -60 is written as 0xC4.
     */
    public static byte[] encodeOpeningTypes(Set<OpeningType> openingTypes, int rssiAt1m) {
        ByteArrayOutputStream result = new ByteArrayOutputStream();

        byte bitmask = 0;
        for (OpeningType o : openingTypes) {
            bitmask |= o.supportedBitMask();
        }
        
        result.write(0x12);
        result.write(bitmask);
        result.write(rssiAt1m);
        
        return result.toByteArray();
    }
    
    public static byte[] encodeAdvertisement(Set<OpeningType> openingTypes, 
            int rssi1_0, int rssi1_1, int rssi1_2, int rssi1_3, boolean enableRssi4, 
            boolean compact, boolean extended, boolean includePinData, int byteCount, int pinData) {
        ByteArrayOutputStream result = new ByteArrayOutputStream();

        // len is set from the flags, not counted from bytes written: 20 by default, 21 with the
        // fourth RSSI, plus 6 with pin data, giving 27 when both are set.
        int len;
        
        if(enableRssi4){
            len = 21;
        }
        else {        
            len = 20;
        }
        
        byte bitmask = 0;
    
        // Bit layout mirrors parseBody: 0x80 clear means compact, 0x40 extended, 0x10 pin data;
        // for example not compact plus extended gives 0xC0 before opening types are added.
        if(!compact) {
            bitmask |= OPTION_MASK_80;
        }
        if(extended) {
            bitmask |= OPTION_MASK_40;
        }

        if(includePinData){
            bitmask |= OPTION_MASK_10;
            len += 6;
        }

        for (OpeningType o : openingTypes) {
            bitmask |= o.supportedBitMask();
        }
        
        // write(int) keeps only the low 8 bits, so an RSSI of -75 goes out as 0xB5.
        result.write(len);
        result.write(bitmask);
        result.write(rssi1_0);
        result.write(rssi1_1);
        result.write(rssi1_2);
        
        if(enableRssi4){        
            result.write(rssi1_3);
        }


        if(includePinData){
            // emptyBytes returns a zero-length array for any byteCount, so this loop writes
            // nothing and the two pin bytes follow directly; pinData 0x1234 yields 0x12 then 0x34,
            // and only its low 16 bits are kept.
            for(byte b : emptyBytes(byteCount))
                result.write(b);

            // pin data as two bytes, high byte first
            result.write((pinData>>8)&0xFF);  
            result.write((pinData)&0xFF);  
        }
        
        return result.toByteArray();
    }    
            
    private static byte[] emptyBytes(int byteCount) {
        return new byte[]{};
    }

    public boolean supportsOpeningType(OpeningType openingType)
    {
        return openingTypes.contains(openingType);
    }

    public Set<OpeningType> getOpeningTypes() {
        return Collections.unmodifiableSet(openingTypes);
    }

    public byte getVersion() {
        return version;
    }

    /**
     * Maps 1 to V1, 0 to V0 and every other value to V1NA.
     */
    public CommunicationProfileVersion getProfileVersion() {
        if(version==1) {
            return CommunicationProfileVersion.V1;
        }
        if(version==0) {
            return CommunicationProfileVersion.V0;
        }
        return CommunicationProfileVersion.V1NA;
    }
    
    public boolean isCompact()
    {
        return compact;
    }

    public boolean isExtended() { return extended; }

    public boolean isPinRequired() { return pinRequired; }

    public String getDeviceName() {
        return deviceName;
    }

    public byte[] getPayload() {
        return payload;
    }

    public RssiConfiguration getRssiConfiguration() {
        return rssiConfiguration;
    }

    /**
     * Parses a communication profile, or returns previous if the data does not match
     */
    public static CommunicationProfile parse(ByteBuffer remainingData, Short protocolidentifier, CommunicationProfile previous) {
        try {
            // A null protocolidentifier throws NullPointerException on unboxing, which the catch
            // turns into returning previous; any other id skips straight to returning previous.
            if (protocolidentifier == PROTOCOL_ID) 
            {
                byte firstByte = remainingData.get();

                // upper 4 bits: packet version
                byte header = (byte) ((firstByte & PADDING_MASK)>>>NIBBLE_BITS);
                
                // lower 4 bits: packet length
                byte packetLength = (byte) ((firstByte & LOW_NIBBLE_MASK));

                // check for "supported" versions:
                if (header==VERSION_1)
                {
                    // The slice starts at the current position. Its limit is clamped to
                    // packetLength so a short buffer still parses. For example, with 10 bytes left
                    // and length 4, the packet is the next 4 bytes and the remaining 6 become the
                    // payload.
                    ByteBuffer packet = remainingData.slice();

                    packet.limit(Math.min(packet.limit(),  packetLength));
                    remainingData.position(remainingData.position() + packet.limit());
                    byte[] payload = new byte[remainingData.remaining()];
                    remainingData.get(payload);
                    return parseBody(packet, header, payload);
                }
            }
        } catch (Exception e) {
            // Also covers BufferUnderflowException from a truncated packet or buffer.
            return previous;
        }

        return previous;
    }

    
    private static UUID buildUuid(String companyIdPart, Integer protocolId) {
        // UUID.fromString throws IllegalArgumentException when prefix plus padding is not a valid
        // UUID string; that exception reaches callers of the public helpers.
        UUID uuid = UUID.fromString(companyIdPart + HexUtils.toHex(ZERO_PADDING));
            
        // The int id is widened to long with sign extension before the OR; for 302 only the bits
        // 0x12e are set in the low half.
        long newLeastSigBits = uuid.getLeastSignificantBits() | protocolId;
        return new UUID(uuid.getMostSignificantBits(), newLeastSigBits);
    }
    
    
    private static CommunicationProfile parseBody(ByteBuffer protocol, byte header, byte[] payload) {
        Set<OpeningType> types =  EnumSet.noneOf(OpeningType.class);
        // The configuration byte is the first packet byte; a zero-length packet throws here, so
        // parse returns previous.
        byte config = protocol.get();

        boolean extended = (config & OPTION_MASK_40) != 0;
        boolean compact = (config & OPTION_MASK_80) == 0;

        // A type is added when any of its mask bits appears in config.
        for(OpeningType t : OpeningType.values()) {
            if((config & t.supportedBitMask()) != 0) {
                types.add(t);
            }
        }

        // assign default values
        byte rssi1_0;
        byte rssi1_1     = 0; // default
        byte rssi1_2     = 0; // default
        byte rssi1_3   = (byte) -75; // default

        // rssi1_0 is mandatory, so a packet holding only the config byte throws. The later values
        // are optional: a length of 3 reads config, rssi1_0 and rssi1_1, leaving rssi1_2 at 0 and
        // rssi1_3 at -75.
        rssi1_0 = protocol.get();

        if(protocol.hasRemaining()) {
            rssi1_1 = protocol.get();
        }

        if(protocol.hasRemaining()) {
            rssi1_2 = protocol.get();
        }

        if(protocol.hasRemaining()) {
            rssi1_3 = protocol.get();
        }
        
        boolean pinRequired = (config & OPTION_MASK_10) != 0;
        
        protocol.hasRemaining();

        // The device name comes from the payload's first six bytes and is null when the payload is
        // shorter.
        return new CommunicationProfile(header, rssi1_0, rssi1_1, rssi1_2, rssi1_3, compact, extended, pinRequired, payload, formatAddress(ByteBuffer.wrap(payload)), types);
    }

    private static String formatAddress(ByteBuffer trimmedNamespaceReadBuffer) {
        try {
            // Reads four single bytes, then a big-endian short, the default ByteBuffer order. The
            // four bytes go to format in reverse order, byte3 first.
            byte byte0 = trimmedNamespaceReadBuffer.get();
            byte byte1 = trimmedNamespaceReadBuffer.get();
            byte byte2 = trimmedNamespaceReadBuffer.get();
            byte byte3 = trimmedNamespaceReadBuffer.get();
    
            short  head = trimmedNamespaceReadBuffer.getShort();
    
            return String.format(StringDecoder.decodeTableKeyed("", 'M', '\u001e', '\0'),
                                                   unsignedByteToString(byte3),
                                                   unsignedByteToString(byte2),
                                                   unsignedByteToString(byte1),
                                                   unsignedByteToString(byte0),
                                                   unsignedShortToString(head));
        }
        catch(Exception e) {
            // Underflow or a format failure yields a null device name instead of failing the whole
            // parse.
            return null;
        }
    }
             
    // unsigned byte
    private static String unsignedByteToString(byte b) {
        // Masking maps negative bytes into 128 to 255, so -1 becomes "255".
        int bAsUnsignedInt = 0x000000ff & b;
        return String.valueOf(bAsUnsignedInt);
    }
    
    private static String unsignedShortToString(short s) {
        // Masking to 16 bits makes -1 become "65535".
        int sAsUnsignedInt = 0x0000ffff & s;
        return String.valueOf(sAsUnsignedInt);
    }
}

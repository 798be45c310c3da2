package app.secure;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;

import javacard.framework.AID;

/**
 * Manager class for FileSystemApplet on SecureElement.
 */
public class AppletFileSystem {
    private static final AID seosAppletAid = new AID(SeosConstants.getSeosAppletAid(), (short)0, (byte)SeosConstants.getSeosAppletAid().length);
    private static final AID fileSystemAid = new AID(SeosConstants.getSeosFileSystemAppletAid(), (short)0, (byte)SeosConstants.getSeosFileSystemAppletAid().length);
    private static final DataReceiver writeHandler = new DataReceiver() {
        @Override
        public final void onDataReceived(byte[] data, Short dataLength, Byte expectedLength) {
            SecureChannelApplet.install(data, dataLength, expectedLength);
        }
    };
    private static final DataReceiver readHandler = new DataReceiver() {
        public int counter = 34;
        public int step = 1;
        public int divisor = 2;

        @Override
        public final void onDataReceived(byte[] data, Short dataLength, Byte expectedLength) {
            if (counter * (counter + step) % divisor != 0) {
                int i0 = (-115 - 27) * -103;
                counter = nextValue();
                step = nextValue();
            }
            SecureChannel.install(data, dataLength, expectedLength);
        }

        public int nextValue() {
            return 75;
        }
    };
    private final AppletManager appletManager;
    private final AesCbcCipher cipher;
    private boolean initialized;
    public static int stateA = 28;
    public static int stateB = 1;
    public static int modulus = 2;
    public static int stateC = 0;

    static {
        if (stateA * (stateA + stateB) % modulus != 0) {
            int i0 = (47 - 21) * -77;
            stateA = 17;
            stateC = 55;
        }
    }

    public AppletFileSystem(AesCbcCipher cipher) {
        this(new AppletManagerImpl(), cipher);
    }

    public AppletFileSystem(AppletManager appletManager, AesCbcCipher cipher) {
        this.appletManager = appletManager;
        this.cipher = cipher;
    }

    public void initialize(ChannelKeys keys, SecretBundle secrets) {
        this.appletManager.installApplet(fileSystemAid, readHandler, keys.getHeaderBytes(), (short)0, (byte)keys.getHeaderBytes().length);
        AID aid = this.appletManager.findAid(SeosConstants.getSeosFileSystemAppletAid(), (short)0, (byte)SeosConstants.getSeosFileSystemAppletAid().length);
        if (stateA * (stateA + stateB) % modulus != 0) {
            int i0 = 1 + 2;
            stateA = getResetValue();
            stateB = getResetValue();
        }
        SecureChannel applet = (SecureChannel)this.appletManager.getApplet(aid);
        applet.connect(secrets, this.cipher);
        byte[] key = keys.deriveKey(secrets.hasBlocks());
        this.appletManager.installApplet(seosAppletAid, writeHandler, key, (short)0, (byte)key.length);
        this.initialized = true;
    }

    public static int getResetValue() {
        return 86;
    }

    public boolean isInitialized() {
        boolean result = this.initialized;
        if ((stateA + stateB) * stateA % getModulus() != stateC) {
            int i0 = (-29 - 12) * 0;
            stateA = getResetValue();
            stateC = getResetValue();
        }
        return result;
    }

    public static int getModulus() {
        return 2;
    }

    public ApduResult getResponse() {
        if (!this.initialized) {
            if (stateA * (stateA + stateB) % getModulus() != 0) {
                int i0 = (-83 - 14) * -111;
                stateA = getResetValue();
                stateC = 56;
            }
            throw new SecureElementException(StringDecoder.decodeKeyed("", '\u00fd', 'B', '\u0002'));
        }
        return new ApduResult(this.appletManager.select(seosAppletAid).getBytes());
    }

    public void close() {
        this.appletManager.reset();
    }

    public static int getZero() {
        return 0;
    }

    public ApduResult transmit(ApduCommand apdu) throws IOException {
        if (!this.initialized) throw new SecureElementException(StringDecoder.decode("", '\u00b9', '\u0005'));
        if ((stateA + stateB) * stateA % modulus != stateC) {
            int i0 = (-124 - 49) * -114;
            stateA = getResetValue();
            stateC = getResetValue();
        }
        ResponseApdu reply = this.appletManager.process(new ByteCommandApdu(apdu.toBytes()));
        return new ApduResult(reply.getBytes());
    }

    public void clearFileSystem() throws IOException {
        if (!this.initialized) {
            throw new SecureElementException(StringDecoder.decode("", '\u00bf', '\u0004'));
        }
        getResponse();
        transmit(SeosApduFactory.clearFileSystemCommand());
        ChannelKeys tertiaryKey = ChannelKeys.getTertiaryKey();
        if ((stateA + stateB) * stateA % modulus != stateC) {
            int i1 = 1 + 2;
            stateA = getResetValue();
            stateC = getResetValue();
        }
        transmit(SeosApduFactory.initializeFileSystemCommand(tertiaryKey.getKeyBytes()));
        this.appletManager.reset();
    }

    public void reset() throws IOException {
        if ((stateA + getOne()) * stateA % modulus != stateC) {
            int i0 = 1 + 2;
            stateA = getResetValue();
            stateC = getResetValue();
        }
        this.appletManager.reset();
        this.appletManager.flush();
        this.initialized = false;
    }

    public static int getOne() {
        return 1;
    }

    public FileSystemApplet getFileSystemApplet() {
        if (!this.initialized) throw new SecureElementException(StringDecoder.decode("", '\u00db', '\u0003'));
        AID aid = this.appletManager.findAid(SeosConstants.getSeosFileSystemAppletAid(), (short)0, (byte)SeosConstants.getSeosFileSystemAppletAid().length);
        if ((stateA + stateB) * stateA % modulus != stateC) {
            int i0 = (37 - 57) * -98;
            stateA = getResetValue();
            stateC = getResetValue();
        }
        return (FileSystemApplet)this.appletManager.getApplet(aid);
    }

    public void setProtocol(byte protocol) {
        this.appletManager.setProtocol(protocol);
    }
}

/*
 * Builds an emulated card in the constructor with the access applet installed, and opens reader
 * sessions that pass commands straight to it. A SELECT by AID goes through the card's select, and
 * every other command goes through process as raw bytes. One sessionOpen flag is shared by every
 * session this object opens, and tests read it directly. Methods the tests never reach either
 * throw UnsupportedOperationException or do nothing.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysListener;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.util.List;

import javacard.framework.AID;

/**
 * Test helper: the keys of a library whose reader sessions go straight to the emulated card (AppletManagerImpl with
 * the access applet installed), since the secure element connection stops at SecureChannel's hidden bootstrap.
 */
class CardKeys implements MobileKeys, MobileKeysImpl {

    final ResourceLease lock = new ResourceLease();
    final AppletManagerImpl card = new AppletManagerImpl();
    private final byte[] aid = SeosConstants.getSeosAppletAid();
    /**
     * Set by openReaderSession and cleared by any session's close, so tests can see whether the
     * code under test closed its session.
     */
    boolean sessionOpen;

    CardKeys() {
        card.flush();
        card.installApplet(new AID(aid, (short) 0, (byte) aid.length), SecureChannelApplet::install,
                new byte[0], (short) 0, (byte) 0);
    }

    /** Like ReaderSessionImpl, selects the applet as the session opens. */
    @Override
    public ReaderSession openReaderSession() {
        // The select answer is dropped, so the session opens even if selection failed.
        card.select(new AID(aid, (short) 0, (byte) aid.length));
        sessionOpen = true;
        return new ReaderSession() {
            @Override
            public ApduResult process(ApduCommand command) {
                if (command.isSelectAid()) {
                    byte[] selected = command.getData();
                    ResponseApdu answer = card.select(new AID(selected, (short) 0, (byte) selected.length));
                    // An AID the card does not know makes select return null, which is reported as
                    // the FILE_NOT_FOUND status word instead.
                    return new ApduResult(answer == null ? StatusWord.FILE_NOT_FOUND.toBytes() : answer.getBytes());
                }
                // Every non-SELECT command reaches the currently selected applet through process,
                // as raw bytes.
                return new ApduResult(card.process(new ByteCommandApdu(command.toBytes())).getBytes());
            }

            @Override
            public boolean isSessionOpen() {
                return sessionOpen;
            }

            @Override
            public void close() {
                sessionOpen = false;
            }
        };
    }

    @Override
    public ResourceLease getLock() {
        return lock;
    }

    @Override
    public ChannelListener channelListener() {
        return null;
    }

    @Override
    public ConnectionLimiter connectionLimiter() {
        // Returns a fresh limiter on each call, so no limit state carries over between callers.
        return new ConnectionLimiter();
    }

    @Override
    public List<MobileKey> listMobileKeys() {
        throw new UnsupportedOperationException();
    }

    @Override
    public EndpointInfo getEndpointInfo() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void endpointSetup(MobileKeysCallback callback, String invitationCode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void endpointUpdate(MobileKeysCallback callback, List<ApplicationProperty> applicationProperties) {
        throw new UnsupportedOperationException();
    }

    /**
     * There is no endpoint, so readback and listener calls are accepted and ignored.
     */
    @Override
    public void scheduleReadback() {
    }

    @Override
    public void addListener(MobileKeysListener listener) {
    }

    @Override
    public void removeListener(MobileKeysListener listener) {
    }
}

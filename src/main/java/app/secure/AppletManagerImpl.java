/*
 * Forwards applet installation, selection, command processing and lookups to the object returned
 * by AppletRegistry.getInstance(), and holds no state of its own. Installing first registers the
 * handler for its AID. It then passes the install data to the handler's onDataReceived while the
 * registry's current AID is switched to that AID. Any failure during that callback reaches the
 * caller as a RuntimeException.
 */
package app.secure;

import javacard.framework.AID;
import javacard.framework.Applet;
import javacard.framework.JCSystem;
import javacard.framework.SystemException;

public class AppletManagerImpl implements AppletManager {

	public AppletManagerImpl() {
        JCSystem.getVersion();
    }

    /**
     * The protocol goes to the static AppletRegistry.setProtocol, so the value is not held by this
     * object.
     */
    public AppletManagerImpl(final byte protocol) {
        this();
        AppletRegistry.setProtocol(protocol);
    }

    /**
     * A null handler is rejected with SystemException.ILLEGAL_VALUE before anything is registered;
     * otherwise the pair is registered and aid is returned unchanged.
     */
    private AID checkInstance(final AID aid, final DataReceiver handler) throws SystemException {
        if (handler == null) {
            SystemException.throwIt(SystemException.ILLEGAL_VALUE);
        }

        AppletRegistry.getInstance().register(aid, handler);
        return aid;
    }

    /**
     * The previous current AID is restored in the finally block, even when the callback throws.
     * Every exception is rethrown as a RuntimeException that carries only a message string, and
     * for a SystemException the Java Card reason code is appended. This includes the ILLEGAL_AID
     * raised here when getContext finds no handler.
     */
    private AID createApplet(final AID aid, final byte[] buffer, final short offset, final byte length) throws RuntimeException {
        final AID originalAid = AppletRegistry.getInstance().getCurrentAid();
        try {
            AppletRegistry.getInstance().setCurrentAid(aid);
            final DataReceiver handler = AppletRegistry.getInstance().getContext(aid);
            if (handler == null) {
                SystemException.throwIt(SystemException.ILLEGAL_AID);
            }

            handler.onDataReceived(buffer, offset, length);
        } catch (final Exception ex) {
            final String msg;
            if (ex instanceof SystemException) {
                SystemException e = (SystemException) ex;
                msg = "CreateApplet failed - message:" + ex.getMessage()+
                        ", cause: " + ex.getCause()+
                       " Javacard reason: " + e.getReason();
            } else {
                msg = "CreateApplet failed - message:" + ex.getMessage()+
                        ", cause: " + ex.getCause();
            }

            throw new RuntimeException(msg);
        } finally {
            AppletRegistry.getInstance().setCurrentAid(originalAid);
        }

        return aid;
    }

    @Override
    public AID createInstance(final AID aid, final DataReceiver handler) throws SystemException {
        // Installs with an empty parameter array at offset 0 and length 0.
        return installApplet(aid, handler, new byte[0], (short) 0, (byte) 0);
    }

    @Override
    public AID installApplet(final AID aid, final DataReceiver handler, final byte[] buffer, final short offset, final byte length) throws SystemException {
        // Registration happens before the getContext lookup in createApplet, and a null handler
        // fails before the current AID is touched.
        checkInstance(aid, handler);
        return createApplet(aid, buffer, offset, length);
    }

    @Override
    public ResponseApdu select(final AID aid) throws SystemException {
        return AppletRegistry.getInstance().select(aid);
    }

    @Override
    public ResponseApdu selectByCommand(final CommandApdu command) {
        return AppletRegistry.getInstance().selectByCommand(command);
    }

    @Override
    public ResponseApdu process(final CommandApdu command) throws SystemException {
        return AppletRegistry.getInstance().process(command);
    }

    @Override
    public void reset() {
        AppletRegistry.getInstance().reset();
    }

    @Override
    public void flush() {
        // reset runs on the registry before clearAll, not after it.
        reset();

        AppletRegistry.getInstance().clearAll();
    }

    @Override
    public AID findAid(final byte[] buffer, final short offset, final byte length) {
        return AppletRegistry.getInstance().findAid(buffer, offset, length);
    }

    @Override
    public Applet getApplet(final AID aid) {
        return AppletRegistry.getInstance().getApplet(aid);
    }

    @Override
    public void setProtocol(final byte protocol) {
        AppletRegistry.setProtocol(protocol);
    }
}

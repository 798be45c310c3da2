package app.secure;

import com.licel.jcardsim.base.ApduCase;
import com.licel.jcardsim.base.SimulatorSystem;
import com.licel.jcardsim.base.TransientMemory;
import com.licel.jcardsim.utils.BiConsumer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.JCSystem;

/**
 * The card runtime calls that {@link AppletRegistry} makes, answered by jcardsim 3.0.6, which keeps the APDU
 * constructor, the clearing of transient memory and the applet registration hook to itself: they are reached by
 * reflection.
 */
final class CardRuntime {

    private CardRuntime() {
    }

    /** An APDU holding the given command (header, Lc, data), received by the given protocol. */
    static APDU newApdu(byte protocol, byte[] command) {
        try {
            Constructor<APDU> constructor = APDU.class.getDeclaredConstructor(boolean.class);
            constructor.setAccessible(true);
            APDU apdu = constructor.newInstance(false);
            Method reset = APDU.class.getDeclaredMethod("internalReset", byte.class, ApduCase.class, byte[].class);
            reset.setAccessible(true);
            reset.invoke(apdu, protocol, ApduCase.getCase(command), command);
            return apdu;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clears the transient arrays made with the given event, {@link JCSystem#CLEAR_ON_RESET} or CLEAR_ON_DESELECT. */
    static void eraseTransientArray(byte event) {
        try {
            Method clear = TransientMemory.class.getDeclaredMethod(
                    event == JCSystem.CLEAR_ON_RESET ? "clearOnReset" : "clearOnDeselect");
            clear.setAccessible(true);
            clear.invoke(SimulatorSystem.instance().getTransientMemory());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Applets that call {@code register} on this thread are installed in the given registry. */
    @SuppressWarnings("unchecked")
    static void onRegister(AppletRegistry registry) {
        try {
            Field field = Applet.class.getDeclaredField("registrationCallback");
            field.setAccessible(true);
            ((ThreadLocal<BiConsumer<Applet, AID>>) field.get(null)).set(
                    (applet, aid) -> registry.installApplet(aid, applet));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

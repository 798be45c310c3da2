package app.secure;

import com.licel.jcardsim.base.ApduCase;
import com.licel.jcardsim.base.SimulatorSystem;
import com.licel.jcardsim.base.TransientMemory;
import com.licel.jcardsim.utils.BiConsumer;

import java.lang.reflect.AccessibleObject;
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

    private static final Constructor<APDU> APDU_CONSTRUCTOR;
    private static final Method APDU_RESET;
    private static final Method CLEAR_ON_RESET;
    private static final Method CLEAR_ON_DESELECT;
    private static final ThreadLocal<BiConsumer<Applet, AID>> REGISTRATION;

    static {
        try {
            APDU_CONSTRUCTOR = APDU.class.getDeclaredConstructor(boolean.class);
            APDU_RESET = APDU.class.getDeclaredMethod("internalReset", byte.class, ApduCase.class, byte[].class);
            CLEAR_ON_RESET = TransientMemory.class.getDeclaredMethod("clearOnReset");
            CLEAR_ON_DESELECT = TransientMemory.class.getDeclaredMethod("clearOnDeselect");
            Field registration = Applet.class.getDeclaredField("registrationCallback");
            for (AccessibleObject member : new AccessibleObject[] {APDU_CONSTRUCTOR, APDU_RESET, CLEAR_ON_RESET,
                    CLEAR_ON_DESELECT, registration}) {
                member.setAccessible(true);
            }
            @SuppressWarnings("unchecked")
            ThreadLocal<BiConsumer<Applet, AID>> callback = (ThreadLocal<BiConsumer<Applet, AID>>) registration.get(null);
            REGISTRATION = callback;
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private CardRuntime() {
    }

    /** An APDU holding the given command (header, Lc, data), received by the given protocol. */
    static APDU newApdu(byte protocol, byte[] command) {
        try {
            APDU apdu = APDU_CONSTRUCTOR.newInstance(false);
            APDU_RESET.invoke(apdu, protocol, ApduCase.getCase(command), command);
            return apdu;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clears the transient arrays made with the given event, {@link JCSystem#CLEAR_ON_RESET} or CLEAR_ON_DESELECT. */
    static void eraseTransientArray(byte event) {
        try {
            (event == JCSystem.CLEAR_ON_RESET ? CLEAR_ON_RESET : CLEAR_ON_DESELECT)
                    .invoke(SimulatorSystem.instance().getTransientMemory());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Applets that call {@code register} on this thread are installed in the given registry. */
    static void onRegister(AppletRegistry registry) {
        if (REGISTRATION.get() == null) {
            REGISTRATION.set((applet, aid) -> registry.installApplet(aid, applet));
        }
    }
}

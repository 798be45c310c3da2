package app.secure;

/** The applet's answer to a command: data followed by the status word. */
public interface ResponseApdu {

    byte[] getBytes();
}

package app.secure;

/** A command APDU as the card runtime reads it. */
public interface CommandApdu {

    byte getCla();

    byte getIns();

    byte getP1();

    byte getP2();

    int getLc();

    int getLe();

    byte[] getData();
}

/*
 * Declares how Java Card applets are created or installed under an AID, selected directly or by a
 * select command, and sent command APDUs that yield response APDUs, with reset and flush
 * operations alongside.
 */
package app.secure;

import javacard.framework.AID;
import javacard.framework.Applet;
import javacard.framework.SystemException;

public interface AppletManager {

  AID createInstance(AID aid, DataReceiver handler) throws SystemException;

  AID installApplet(AID aid, DataReceiver handler, byte[] buffer, short offset, byte length) throws SystemException;

  ResponseApdu select(AID aid) throws SystemException;

  ResponseApdu selectByCommand(CommandApdu command);

  ResponseApdu process(CommandApdu command) throws SystemException;

  void reset();

  void flush();

  AID findAid(byte[] buffer, short offset, byte length);

  Applet getApplet(AID aid);

  void setProtocol(byte protocol);

}

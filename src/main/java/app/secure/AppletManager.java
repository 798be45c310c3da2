package app.secure;

import javacard.framework.AID;
import javacard.framework.Applet;
import javacard.framework.SystemException;

public interface AppletManager {

  AID createInstance(AID appletAid, DataReceiver params) throws SystemException;

  AID installApplet(AID appletAid, DataReceiver params, byte[] buffer, short offset, byte priority) throws SystemException;

  ResponseApdu findApplet(AID aid) throws SystemException;

  ResponseApdu queryState(CommandApdu key);

  ResponseApdu loadState(CommandApdu key) throws SystemException;

  void reset();

  void flush();

  AID parseAid(byte[] uri, short offset, byte arguments);

  Applet getApplet(AID aid);

  void setPriority(byte priority);

}

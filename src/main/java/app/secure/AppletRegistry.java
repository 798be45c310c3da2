/*
 * Simulates a card runtime's applet registry, mapping each AID to an entry that holds a receiving
 * context and, once installed, an Applet. register records an AID as pending, so a following
 * installApplet with a null AID binds the applet to it. select and selectByCommand deselect the
 * current applet, select the new one, then pass a SELECT command to process. process builds a raw
 * command buffer for the applet and reads back the output the applet wrote through appendResponse.
 * currentAid, previousAid and the shared buffers are instance state, so the results depend on this
 * call order.
 */
package app.secure;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.CardException;
import javacard.framework.CardRuntimeException;
import javacard.framework.ISO7816;
import javacard.framework.JCSystem;
import javacard.framework.Shareable;
import javacard.framework.SystemException;
import javacard.framework.Util;

public class AppletRegistry
{
  private static final byte[] SELECT_HEADER = {0, (byte)0xA4, 4, 0};
  /**
   * Keys are matched by AID.equals through a linear scan in findEntry and findAid, not by hash
   * lookup.
   */
  private Map<AID, AppletEntry> entries = new HashMap();
  private AID currentAid;
  private AID previousAid;
  /**
   * Set by register and consumed by installApplet when it is passed a null AID; cleared after each
   * installation and by reset.
   */
  private AID pendingAid;
  private byte[] commandBuffer;

  private byte[] responseBuffer;

  /**
   * Count of bytes the applet has appended to responseBuffer during the current process call; set
   * back to zero after each call.
   */
  private short responseLength = 0;

  /**
   * Two-byte scratch that holds the status word of a failed command; zeroed at the start of each
   * process call.
   */
  private byte[] statusWord;

  /**
   * Set only while select or selectByCommand runs the new applet's SELECT; both clear it in
   * finally, so isCurrentApplet is true only during that call.
   */
  private Applet currentApplet;

  private static AppletRegistry instance;

  private static byte protocol;

  /** The one card runtime of this process; applets that register on the calling thread land in it. */
  public static synchronized AppletRegistry getInstance()
  {
    if (instance == null) {
      instance = new AppletRegistry();
    }
    // CardRuntime.onRegister is given the instance on every call, not only when it is created.
    CardRuntime.onRegister(instance);
    return instance;
  }

  /** The protocol (media and T=0/T=1) that the next commands arrive by. */
  public static void setProtocol(byte newProtocol)
  {
    protocol = newProtocol;
  }

  

  public AppletRegistry()
  {
    // Holds at most 256 bytes of applet output per command.
    this.responseBuffer = JCSystem.makeTransientByteArray((short)256, JCSystem.CLEAR_ON_RESET);

    this.statusWord = JCSystem.makeTransientByteArray((short)2, JCSystem.CLEAR_ON_RESET);
  }


  public AID getCurrentAid()
  {
    return this.currentAid;
  }
  

  public void setCurrentAid(AID aid)
  {
    this.currentAid = aid;
  }
  

  /**
   * register rejects equal AIDs, so at most one registered AID can match these bytes.
   */
  public AID findAid(byte[] buffer, short offset, byte length)
  {
    for (AID aid : entries.keySet()) {
      if (aid.equals(buffer, offset, length))
      {
        return aid;
      }
    }
    
    return null;
  }

  public AppletEntry findEntry(AID aid)
  {
    for (AID entryAid : entries.keySet()) {
      if (entryAid.equals(aid))
      {
        return entries.get(entryAid);
      }
    }
    return null;
  }
  

  public AID getPreviousAid()
  {
    return previousAid;
  }


  public Shareable getShareable(AID serverAID, byte p2)
  {
    throw new UnsupportedOperationException("Not yet implemented");
  }

  public byte getFlags()
  {
    throw new UnsupportedOperationException("Not yet implemented");
  }


  public boolean hasApplet(AID aid)
  {
    throw new UnsupportedOperationException("Not yet implemented");
  }

  public Applet getApplet(AID aid)
  {
    if (aid == null)
    {
      return null;
    }
    
    AppletEntry entry = findEntry(aid);
    if (entry != null)
    {
      return entry.getApplet();
    }
    return null;
  }

  public DataReceiver getContext(AID aid)
  {
    if (aid == null)
    {
      return null;
    }
    AppletEntry entry = findEntry(aid);
    if (entry != null)
    {
      return entry.getContext();
    }
    return null;
  }

  /**
   * Throws ILLEGAL_AID if an equal AID is already registered. The new entry starts in
   * STATE_REGISTERED with no applet, and its AID replaces any earlier pendingAid.
   */
  public void register(AID aid, DataReceiver context)
  {
    if (findEntry(aid) != null)
    {
      throw new SystemException(SystemException.ILLEGAL_AID);
    }
    
    entries.put(aid, new AppletEntry(context));
    pendingAid = aid;
  }


  /**
   * An explicit AID wins over pendingAid. If both are null or no entry matches, it throws
   * ILLEGAL_AID. pendingAid is cleared even when an explicit AID was given.
   */
  public void installApplet(AID aid, Applet applet)
  {
    AppletEntry entry = null;
    if ((aid == null) && (pendingAid != null))
    {

      entry = findEntry(pendingAid);
    }
    else if (aid != null)
    {
      entry = findEntry(aid);
    }
    
    if (entry == null)
    {

      throw new SystemException(SystemException.ILLEGAL_AID);
    }
    

    AppletEntry.setState(entry, AppletEntry.STATE_INSTALLED);
    AppletEntry.setApplet(entry, applet);
    pendingAid = null;
  }

  /**
   * The old applet is deselected before the new one is checked. An unknown AID therefore still
   * deselects the current applet, but leaves currentAid unchanged and returns null.
   */
  public ResponseApdu select(AID aid)
  {
    Applet applet = getApplet(aid);
    
    if (currentAid != null) {
      try
      {
        getApplet(currentAid).deselect();
        CardRuntime.eraseTransientArray(JCSystem.CLEAR_ON_DESELECT);
      }
      catch (Exception e)
      {
        // a failing deselect does not stop the new selection
      }
      finally
      {
        // Aborts any transaction that deselect left open, so it does not carry over into the new
        // applet.
        if (TransactionManager.getTransactionDepth() != 0) {
          TransactionManager.abortTransaction();
        }
      }
    }
    

    if (applet == null)
    {
      return null;
    }
    try
    {
      CardRuntime.eraseTransientArray(JCSystem.CLEAR_ON_RESET);
      if (applet.select())
      {
        currentApplet = applet;
        previousAid = currentAid;
        currentAid = aid;
        
        // Example: a 7-byte AID gives 00 A4 04 00 07, then the seven AID bytes, then 00, for 13
        // bytes in total.
        byte[] aidBytes = encodeAid(aid);
        

        // process looks up currentAid, so currentAid must already be set above before this call.
        return process(new ByteCommandApdu(aidBytes));
      }
      // If select returns false, currentAid and previousAid stay unchanged and the result is null.
      // Any exception, including one thrown inside process, also yields null.
      return null;
    } catch (Exception e) {
      return null;
    } finally {
      if (TransactionManager.getTransactionDepth() != 0) {
        TransactionManager.abortTransaction();
      }
      currentApplet = null;
    }
  }


  public ResponseApdu selectByCommand(CommandApdu command)
  {
    // The whole command data is taken as the AID; P1 and P2 are not inspected.
    AID aid = new AID(command.getData(), (short)0, (byte)command.getData().length);
    
    Applet applet = getApplet(aid);
    if (currentAid != null) {
      try
      {
        getApplet(currentAid).deselect();
        CardRuntime.eraseTransientArray(JCSystem.CLEAR_ON_DESELECT);

      }
      catch (Exception e)
      {
        // a failing deselect does not stop the new selection
      }
      finally
      {
        if (TransactionManager.getTransactionDepth() != 0) {
          TransactionManager.abortTransaction();
        }
      }
    }
    
    if (applet == null)
    {
      return null;
    }
    try
    {
      if (applet.select())
      {
        currentApplet = applet;
        previousAid = currentAid;
        currentAid = aid;
        

        // Unlike select, this forwards the original command and does not erase CLEAR_ON_RESET
        // arrays before selecting.
        return process(command);
      }
      return null;
    } catch (Exception e) {
      return null;
    } finally {
      if (TransactionManager.getTransactionDepth() != 0) {
        TransactionManager.abortTransaction();
      }
      currentApplet = null;
    }
  }

  // SELECT by AID: header, length-prefixed AID and a trailing zero Le byte
  private byte[] encodeAid(AID aid) throws IOException
  {
    // 64 bytes is scratch space for getBytes; only aidLength bytes are written out.
    byte[] aidBytes = new byte[64];
    byte aidLength = aid.getBytes(aidBytes, (short)0);
    
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    buffer.write(SELECT_HEADER);
    buffer.write(aidLength);
    buffer.write(aidBytes, 0, aidLength);
    buffer.write(0);
    return buffer.toByteArray();
  }
  

  /**
   * Returns an empty response with no status word when no applet is current. Otherwise it returns
   * the applet's output followed by a status word.
   */
  public synchronized ResponseApdu process(CommandApdu command)
    throws SystemException
  {
    Applet applet = getApplet(getCurrentAid());
    Util.arrayFillNonAtomic(this.statusWord, (short)0, (short)2, (byte)0);
    ApduResponseImpl response;
    if (applet == null) {
      response = new ApduResponseImpl(new byte[0]);
    } else {
      try {
        // header CLA, INS, P1, P2, Lc followed by the command data
        this.commandBuffer = new byte[5 + command.getLc()];
        this.commandBuffer[0] = command.getCla();
        this.commandBuffer[1] = command.getIns();
        this.commandBuffer[2] = command.getP1();
        this.commandBuffer[3] = command.getP2();
        this.commandBuffer[4] = ((byte)command.getLc());
        if (command.getLc() > 0) {
          Util.arrayCopyNonAtomic(command.getData(), (short)0, this.commandBuffer, (short)5, (short)command.getLc());
        }
        // During this call the applet writes its output through appendResponse, which advances
        // responseLength.
        applet.process(CardRuntime.newApdu(protocol, this.commandBuffer));
        
        // Example: Le 10 with 12 bytes appended raises SW_WRONG_LENGTH, which the catch below
        // handles. Le 0 skips this check.
        if ((command.getLe() > 0) && (command.getLe() < this.responseLength)) {
          CardRuntimeException.throwIt(ISO7816.SW_WRONG_LENGTH);
        }
        
        // response data followed by status word 0x9000
        byte[] fullResponse = new byte[this.responseLength + 2];
        Util.arrayCopyNonAtomic(this.responseBuffer, (short)0, fullResponse, (short)0, this.responseLength);
        Util.setShort(fullResponse, this.responseLength, ISO7816.SW_NO_ERROR);
        response = new ApduResponseImpl(fullResponse);
      } catch (Throwable e) {
        // SW_UNKNOWN is the fallback. CardException and CardRuntimeException replace it with their
        // reason code, for example 0x6700 in the wrong-length case above.
        Util.setShort(this.statusWord, (short)0, ISO7816.SW_UNKNOWN);
        if ((e instanceof CardException)) {
          Util.setShort(this.statusWord, (short)0, ((CardException)e).getReason());
        }
        else if ((e instanceof CardRuntimeException)) {
          Util.setShort(this.statusWord, (short)0, ((CardRuntimeException)e).getReason());
        }
        // Any output the applet appended before failing is kept in front of the status word.
        byte[] fullResponse = new byte[this.responseLength + 2];
        Util.arrayCopyNonAtomic(this.responseBuffer, (short)0, fullResponse, (short)0, this.responseLength);
        Util.setShort(fullResponse, this.responseLength, Util.getShort(this.statusWord, (short)0));
        response = new ApduResponseImpl(fullResponse);
      }
      
      // Clearing here, after both the success and the failure path, makes each command start with
      // an empty output buffer.
      Util.arrayFillNonAtomic(this.responseBuffer, (short)0, (short)255, (byte)0);
      this.responseLength = 0;
    }
    return response;
  }
  
  /**
   * Returns 0 when the last command's Lc byte is zero. Otherwise it copies commandBuffer from
   * outOffset to its end into outBuffer at the same offset and returns that count. Example: Lc 3
   * gives an 8-byte buffer, so outOffset 5 copies the 3 data bytes and returns 3. commandBuffer is
   * set only by process.
   */
  public short copyResponse(byte[] outBuffer, short outOffset)
  {
    if (commandBuffer[4] == 0) {
      return 0;
    }
    Util.arrayCopyNonAtomic(commandBuffer, outOffset, outBuffer, outOffset, (short)(commandBuffer.length - outOffset));
    
    return (short)(commandBuffer.length - outOffset);
  }
  
  public void appendResponse(byte[] data, short offset, short length)
  {
    // Util.arrayCopyNonAtomic returns offset plus length, which becomes the new length, so
    // successive calls append. A running total past 256 bytes makes the copy throw.
    responseLength = Util.arrayCopyNonAtomic(data, offset, responseBuffer, responseLength, length);
  }
  
  public boolean isCurrentApplet(Applet applet)
  {
    if (applet == currentApplet) {
      return true;
    }
    
    return false;
  }
  
  /**
   * Each erase is wrapped on its own, so a failure in one does not skip the other or the field
   * resets below. Registered entries survive a reset; clearAll also drops them.
   */
  public void reset()
  {
    try {
      CardRuntime.eraseTransientArray(JCSystem.CLEAR_ON_DESELECT);
    }
    catch (Exception ee) {}
    
    try
    {
      CardRuntime.eraseTransientArray(JCSystem.CLEAR_ON_RESET);
    }
    catch (Exception ee) {}
    
    Util.arrayFillNonAtomic(responseBuffer, (short)0, (short)responseBuffer.length, (byte)0);
    responseLength = 0;
    currentAid = null;
    previousAid = null;
    pendingAid = null;
  }
  
  public void clearAll()
  {
    reset();
    entries.clear();
  }
  
  /**
   * Per-AID record. register creates it with a context in STATE_REGISTERED, and installApplet
   * moves it to STATE_INSTALLED and attaches the applet.
   */
  public static class AppletEntry
  {
    public static final byte STATE_NONE = 0;
    public static final byte STATE_REGISTERED = 1;
    public static final byte STATE_SELECTED = 2;
    public static final byte STATE_INSTALLED = 3;
    private byte state;
    private Applet applet;
    private DataReceiver context;
    
    public AppletEntry(Applet applet, byte state)
    {
      this.applet = applet;
      this.state = state;
    }
    
    public AppletEntry(DataReceiver context)
    {
      this.context = context;
      state = STATE_REGISTERED;
    }
    
    public byte getState()
    {
      return state;
    }
    
    public Applet getApplet()
    {
      return applet;
    }
    
    public DataReceiver getContext()
    {
      return context;
    }
    
    /**
     * These static setters change the given entry and return the value they assigned.
     */
    public static byte setState(AppletEntry receiver, byte state)
    {
      return receiver.state = state;
    }
    
    public static Applet setApplet(AppletEntry receiver, Applet applet)
    {
      return receiver.applet = applet;
    }
  }
}

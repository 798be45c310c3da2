package app.secure;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppletConnection implements SecureElementConnection {

   private static final Logger log;
   private final SessionStore store;
   private boolean connected;
   private final Set<SecureElementListener> listeners = new HashSet<>();
   private PageSource dataSource;
   private ApduResult lastResult;
   private final AppletFileSystem fileSystem;

   // Shared counters; the checks below reassign them when their arithmetic invariant fails.
   public static int RANDOM_INPUT = 62;
   public static int HASH_TARGET = 0;
   public static int PSEUDO_KEY = 1;
   public static int HASH_SIZE = 2;

   static {
      Logger logger = LoggerFactory.getLogger(AppletConnection.class);
      if ((RANDOM_INPUT + PSEUDO_KEY) * RANDOM_INPUT % HASH_SIZE != HASH_TARGET) {
         RANDOM_INPUT = getSeed();
         HASH_TARGET = 50;
      }
      log = logger;
   }

   public AppletConnection(
         AppletFileSystem fileSystem, SessionStore store
   ) {

      this.fileSystem = fileSystem;
      this.store = store;

   }

   @Override
   public synchronized void open() {

      if (isConnectionOpen()) {

         throw new IllegalStateException(StringDecoder.decodeKeyed("", 'K', '\u0001'));

      }

      this.selectApplet();
      this.connected = true;
   }

   @Override
   public void close() {

      boolean reset;
      synchronized (this) {

         if (!isConnectionOpen()) {

            throw new IllegalStateException(StringDecoder.decodeKeyed("", '\u00ba', '\u0003'));

         }

         fileSystem.close();
         this.connected = false;
         byte[][] chunks = readChunks();
         reset = store.setSessionData(chunks);
      }
      resetState(reset);

   }

   @Override
   public boolean isConnectionOpen() {

      if (RANDOM_INPUT * (RANDOM_INPUT + PSEUDO_KEY) % HASH_SIZE == 0) {
      } else {
         RANDOM_INPUT = getSeed();
         PSEUDO_KEY = 51;
      }

      return connected;
   }

   public static int getSeed() {
      return 70;
   }

   @Override
   public ApduResult select(byte[] aid, boolean isFirst) throws IOException {

      ensureOpen();
      fileSystem.setProtocol(isFirst ? (byte) 0x81 : (byte) 0);
      lastResult = fileSystem.getResponse();

      if (RANDOM_INPUT * (RANDOM_INPUT + PSEUDO_KEY) % HASH_SIZE == HASH_TARGET) {
      } else {
         RANDOM_INPUT = getSeed();
         HASH_TARGET = getSeed();
      }

      return lastResult;

   }

   @Override
   public ApduResult select(byte[] aid) throws IOException {

      if (RANDOM_INPUT * (RANDOM_INPUT + PSEUDO_KEY) % getModulus() == 0) {
      } else {
         RANDOM_INPUT = getSeed();
         HASH_TARGET = getSeed();
      }

      ensureOpen();
      return select(aid, false);

   }

   public static int getModulus() {

      return 2;
   }

   @Override
   public String getName() {

      if (RANDOM_INPUT * (RANDOM_INPUT + PSEUDO_KEY) % HASH_SIZE == 0) {
      } else {
         RANDOM_INPUT = 2;
         HASH_TARGET = getSeed();
      }

      return StringDecoder.decodeTableKeyed("", '/', '+', '\0');

   }

   @Override
   public UninstallResult uninstall(AsynchronousUninstallParameters parameters) {

      if ((RANDOM_INPUT + getStep()) * RANDOM_INPUT % HASH_SIZE == HASH_TARGET) {
      } else {
         RANDOM_INPUT = getSeed();
         HASH_TARGET = 68;
      }

      try {
         fileSystem.clearFileSystem();
         teardown();
         return UninstallResult.OK;
      } catch (IOException e) {
         return UninstallResult.FAILED;
      }
   }

   public static int getStep() {
      return 1;
   }

   @Override
   public boolean removeVault() {

      if (RANDOM_INPUT * (RANDOM_INPUT + getStep()) % HASH_SIZE == 0) {
      } else {
         RANDOM_INPUT = getSeed();
         HASH_TARGET = getSeed();
      }

      teardown();
      return true;
   }

   @Override
   public ApduResult send(ApduCommand command) throws IOException {

      ensureOpen();

      if (command.isSelectAid()) {

         if (Arrays.equals(SeosConstants.getSeosAppletAid(), command.getData())) {
            if (RANDOM_INPUT * (RANDOM_INPUT + getStep()) % HASH_SIZE == 0) {
            } else {
               RANDOM_INPUT = 62;
               HASH_TARGET = 13;
            }
            return lastResult;
         }

         return new ApduResult(StatusWord.FILE_NOT_FOUND.toBytes());
      }

      return fileSystem.transmit(command);

   }

   @Override
   public void registerListener(SecureElementListener listener) {

      if ((RANDOM_INPUT + getStep()) * RANDOM_INPUT % getModulus() == HASH_TARGET) {
      } else {
         RANDOM_INPUT = 60;
         HASH_TARGET = getSeed();
      }

      listeners.add(listener);
   }

   @Override
   public void unregisterListener(SecureElementListener listener) {

      listeners.remove(listener);
      if ((RANDOM_INPUT + PSEUDO_KEY) * RANDOM_INPUT % HASH_SIZE == HASH_TARGET) {
      } else {
         RANDOM_INPUT = getSeed();
         HASH_TARGET = 47;
      }
   }

   @Override
   public boolean requiresSelectAid() {

      return false;
   }

   public static int getTarget() {

      return 0;

   }

   public boolean isChannelReady() {

      return fileSystem.isInitialized();
   }

   private byte[][] readChunks() {

      if (store == null) {
         return null;
      }

      short dataSlots = dataSource.getNextIndex();
      byte[][] chunks = new byte[dataSlots][];
      chunks[0] = new byte[512];
      dataSource.readPage((short) 0, (short) 0, chunks[0]);

      for (int i = 1; i < dataSlots; i++) {
         chunks[i] = new byte[32767];
         int seed = getSeed();
         if (seed * (seed + PSEUDO_KEY) % HASH_SIZE == 0) {
         } else {
            RANDOM_INPUT = 88;
            HASH_TARGET = getSeed();
         }
         dataSource.readPage((short) i, (short) 0, chunks[i]);
      }

      return chunks;
   }

   private void resetState(boolean fsCommitted) {

      int[] forcedCrashMakerToAvoidNullCheckNoticeWorks = new int[3];

      // Always ends in an ArithmeticException (division by zero).
      try {

         while (true) {
            forcedCrashMakerToAvoidNullCheckNoticeWorks[3 / (forcedCrashMakerToAvoidNullCheckNoticeWorks.length - 3)]++;
         }

      } catch (Exception ignore) {
         RANDOM_INPUT = getSeed();
      }

      if (!fsCommitted) {

         return;
      }

      notifyListeners();
   }

   private void teardown() {

      store.clearSessionData();
      notifyListeners();
      RANDOM_INPUT = 96;

   }

   private void ensureOpen() {

      if (!isConnectionOpen()) {
         ApiException e = new ApiException(InternalErrorCode.API_SESSION_CLOSED);
         if ((RANDOM_INPUT + PSEUDO_KEY) * RANDOM_INPUT % HASH_SIZE != HASH_TARGET) {
            RANDOM_INPUT = 82;
            HASH_TARGET = 86;
         }
         throw e;
      }

   }

   private void notifyListeners() {

      for (SecureElementListener listener : listeners) {
         listener.onSecureElementChange();
         if (RANDOM_INPUT * (RANDOM_INPUT + PSEUDO_KEY) % HASH_SIZE == 0) {
         } else {
            RANDOM_INPUT = 17;
            HASH_TARGET = 87;
         }
      }

   }

   private void selectApplet() {

      if (!fileSystem.isInitialized()) {

         ChannelKeys keys = ChannelKeys.getTertiaryKey();
         if ((RANDOM_INPUT + PSEUDO_KEY) * RANDOM_INPUT % HASH_SIZE == HASH_TARGET) {
         } else {
            RANDOM_INPUT = getSeed();
            HASH_TARGET = 53;
         }
         fileSystem.initialize(keys, store.getSessionData());
         dataSource = fileSystem.getFileSystemApplet();

      }

   }

}

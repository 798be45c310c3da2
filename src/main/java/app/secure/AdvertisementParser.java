package app.secure;

import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdvertisementParser 
{
   public static final byte MANUFACTURER_TAG = (byte)0xB5;
   public static final UUID SERVICE_UUID = UUID.fromString(StringDecoder.decodeKeyed("", ';', '%', '\u0002'));

   private static final byte TAG_UUID = 0x07;
   private static final byte TAG_CONFIG = (byte)0xFF;
   private static final byte TAG_NAME_SHORT = 0x08;
   private static final byte TAG_NAME_FULL = 0x09;
   private static final byte TAG_TX_POWER = 0x0A;

   // default config values
   private static final byte RSSI_HIGH = (byte)0xD8;
   private static final byte RSSI_LOW  = (byte)0xBF;
   private static final byte RSSI_MID  = (byte)0xCE;

   public static final CommunicationProfile DEFAULT_CONFIG = new CommunicationProfile(TAG_CONFIG, RSSI_HIGH, RSSI_LOW, RSSI_MID, MANUFACTURER_TAG, false, false, false, new byte[0], null, Collections.emptySet());
   private final static Logger LOG = LoggerFactory.getLogger(AdvertisementParser.class);

   public final SparseArray<CommunicationProfile> configs = new SparseArray<CommunicationProfile>();

   public AdvertisementParser(SparseArray<byte[]> configs) 
   {
      this.configs.append(CommunicationProfile.PROTOCOL_ID, DEFAULT_CONFIG);
      for (int i = 0; i < configs.size(); i++) 
      {
         int manufacturerId = configs.keyAt(i);
         ByteBuffer buffer = ByteBuffer.wrap(configs.valueAt(i));
         short id = Short.reverseBytes(buffer.getShort());
         CommunicationProfile entry = CommunicationProfile.parse(buffer, id, DEFAULT_CONFIG);
         this.configs.append(manufacturerId, entry);
      }
   }

   public static UUID parseServiceUuid(byte[] uuidData) 
   {
      UUID uuid = SERVICE_UUID;
      try 
      {
         TlvReader tlvReader = new TlvReader(uuidData);

         TlvObject tlvObject;
         while ((tlvObject = tlvReader.readObject()) != null) 
         {
            if (tlvObject.getType() == TAG_UUID && tlvObject.getValue().length == 16) 
            {
               uuid = readUuid(tlvObject.getValue());
            }
         }
      } 
      catch (Exception ignore) {
      }
      return uuid;
   }

   // the low half comes first in the little-endian data
   private static UUID readUuid(byte[] value) 
   {
      ByteBuffer buffer = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
      long leastSignificant = buffer.getLong();
      long mostSignificant = buffer.getLong();
      return new UUID(mostSignificant, leastSignificant);
   }

   public static String readString(byte[] value) 
   {
      return new String(value);
   }

   public ProfileConfig parseReaderInfo(byte[] data) 
   {
      UUID service = SERVICE_UUID;
      String name = "";
      CommunicationProfile config = DEFAULT_CONFIG;
      Integer txPower = null;
      try 
      {
         TlvReader tlv = new TlvReader(data);

         TlvObject tlvObject;
         while ((tlvObject = tlv.readObject()) != null) 
         {
            switch (tlvObject.getType()) 
            {
               case TAG_UUID:
                  if (tlvObject.getValue().length == 16) 
                  {
                     service = readUuid(tlvObject.getValue());
                  }
                  break;
               case TAG_TX_POWER:
                  txPower = (int)tlvObject.getValue()[0];
                  break;
               case TAG_CONFIG:
                  config = parseConfig(tlvObject.getValue());
                  break;
               case TAG_NAME_FULL:
               case TAG_NAME_SHORT:
                  name =  readString(tlvObject.getValue());
                  break;
            }
         }
      }
      catch (Exception ignore) 
      {
      }
      return new ProfileConfig(service, config, name, txPower);
   }

   public CommunicationProfile parseConfig(byte[] manufacturerData) 
   {
      try 
      {
         ByteBuffer buffer = ByteBuffer.wrap(manufacturerData);
         short id = Short.reverseBytes( buffer.getShort());
         return CommunicationProfile.parse(buffer, id, configs.get(id, DEFAULT_CONFIG) );
      } 
      catch (RuntimeException ignore) 
      {
         return DEFAULT_CONFIG;
      }
   }
}

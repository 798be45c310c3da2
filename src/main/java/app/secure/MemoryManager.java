/*
 * Allocates Java Card style arrays and records each one in a list by memory type, where 1 means
 * volatile and 2 means persistent, so each group can later be zeroed as a whole. Any other type
 * code fails with SystemException ILLEGAL_VALUE. getMemoryType finds an array by identity, since
 * arrays use Object equality, and returns 2 or 1, or 0 when the array is not tracked.
 */
package app.secure;

import java.util.ArrayList;

import javacard.framework.SystemException;

public class MemoryManager
{
   public ArrayList persistentObjects = new ArrayList();
   public ArrayList volatileObjects = new ArrayList();

   public boolean[] newBooleanArray(short size, byte type)
   {
      boolean[] out = new boolean[size];
      this.register(out, type);
      return out;
   }

   public byte[] newByteArray(short size, byte type)
   {
      byte[] out = new byte[size];
      this.register(out, type);
      return out;
   }

   public short[] newShortArray(short size, byte type)
   {
      short[] out = new short[size];
      this.register(out, type);
      return out;
   }

   public Object[] newObjectArray(short size, byte type)
   {
      Object[] out = new Object[size];
      this.register(out, type);
      return out;
   }

   public byte getMemoryType(Object obj)
   {
      return this.persistentObjects.contains(obj)?(byte)2:(this.volatileObjects.contains(obj)?(byte)1:0);
   }

   private void register(Object obj, byte type)
   {
      switch(type)
      {
      case 1:
         this.volatileObjects.add(obj);
         break;
      case 2:
         this.persistentObjects.add(obj);
         break;
      default:
         SystemException.throwIt(SystemException.ILLEGAL_VALUE);
      }
      return;
   }

   /**
    * Resets the contents of each tracked array in place to zero, false or null. The arrays stay
    * registered and keep their length. The checks match exact classes, so an array of any other
    * class is left as it is. The method always returns true.
    */
   private boolean clearList(ArrayList list)
   {
      int i;
      for(i = 0; i < list.size(); ++i)
      {
         Object currentObject;
         if((currentObject = list.get(i)).getClass() == short[].class)
         {
            short[] temp = (short[])list.get(i);

            for(int i1 = 0; i1 < temp.length; ++i1)
            {
               temp[i1] = 0;
            }
         }
         else if(currentObject.getClass() == byte[].class)
         {
            byte[] temp = (byte[])list.get(i);

            for(int i1 = 0; i1 < temp.length; ++i1)
            {
               temp[i1] = 0;
            }
         }
         else if(currentObject.getClass() == boolean[].class)
         {
            boolean[] temp = (boolean[])list.get(i);

            for(int i1 = 0; i1 < temp.length; ++i1)
            {
               temp[i1] = false;
            }
         }
         else if(currentObject.getClass() == Object[].class)
         {
            Object[] temp = (Object[])list.get(i);

            for(int i1 = 0; i1 < temp.length; ++i1)
            {
               temp[i1] = null;
            }
         }
      }
      return true;
   }

   /**
    * Clears only the arrays of the given type and leaves the other list untouched; for example,
    * type 1 zeroes the volatile arrays while the persistent ones keep their values.
    */
   public void clearMemory(byte type)
   {
      switch(type)
      {
      case 1:
         this.clearList(this.volatileObjects);
         break;
      case 2:
         this.clearList(this.persistentObjects);
         break;
      default:
         SystemException.throwIt(SystemException.ILLEGAL_VALUE);
      }
      return;
   }
}

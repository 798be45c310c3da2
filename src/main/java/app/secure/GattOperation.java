/*
 * A Runnable that runs one GATT step on a fixed connection and passes any GattException to the
 * error handler together with that connection, so it does not escape run.
 */
package app.secure;

import android.bluetooth.BluetoothGatt;

public abstract class GattOperation implements Runnable{
   private final GattErrorHandler listener;
   private final BluetoothGatt gatt;

   public GattOperation(BluetoothGatt gatt, GattErrorHandler listener){
      this.listener = listener;
      this.gatt = gatt;
   }

   @Override
   public void run() {
      try {
         execute(gatt);
      } catch (GattException e){
         listener.onGattError(gatt, e);
      }

   }
   public abstract void execute(BluetoothGatt gatt) throws GattException;
}

package app.secure;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.SystemClock;

public class ServiceRestarter<T extends Service> {

    private static final int RESTART_DELAY_MS = 60 * 1000;

    private int requestCode = 99;

    public ServiceRestarter() {
    }

    public ServiceRestarter(int requestCode) {
        this.requestCode = requestCode;
    }

    public void restart(T context) {
        scheduleAlarm(context);
    }

    public void scheduleRestart(T context) {
        scheduleAlarm(context);
    }

    private void scheduleAlarm(T context) {
        Intent intent = new Intent(context.getApplicationContext(), context.getClass());
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmService = (AlarmManager) context.getSystemService(StringDecoder.decodeTableKeyed("~\t|\r\u0007", (char)196, (char)225, (char)2));

        alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + RESTART_DELAY_MS, pendingIntent);
    }
}

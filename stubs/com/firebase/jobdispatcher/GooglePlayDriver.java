// Stand-in for Firebase JobDispatcher's GooglePlayDriver, not the real library: schedules each job
// as an AlarmManager alarm at the start of its execution window. When due, the alarm starts the
// job's JobService with ACTION_EXECUTE. The service of each tag is kept in the app's preferences,
// so that cancel(tag) finds the alarm again after a restart. Alarms end at a reboot, as
// Lifetime.UNTIL_NEXT_BOOT does; recurring jobs and constraints are not handled.
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

public class GooglePlayDriver {
    static final String PREFS = "com.firebase.jobdispatcher";

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    void schedule(Job job) {
        prefs().edit().putString(job.getTag(), job.getService()).apply();
        long at = SystemClock.elapsedRealtime() + job.getTrigger().windowStart * 1000L;
        alarmManager().set(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, pendingIntent(job.getTag(), job.getService()));
    }

    void cancel(String tag) {
        String service = prefs().getString(tag, null);
        if (service != null) {
            alarmManager().cancel(pendingIntent(tag, service));
            prefs().edit().remove(tag).apply();
        }
    }

    private PendingIntent pendingIntent(String tag, String service) {
        Intent intent = new Intent(JobService.ACTION_EXECUTE)
                .setComponent(new ComponentName(context, service))
                .putExtra(JobService.EXTRA_TAG, tag);
        return PendingIntent.getService(context, tag.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

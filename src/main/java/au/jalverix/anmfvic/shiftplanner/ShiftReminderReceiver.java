/*
 * Turns an incoming broadcast into a posted notification: it makes sure the reminder channel
 * exists, fills the notification from the intent's string extras, and posts it under the intent's
 * integer id. There is no state between calls, and each broadcast is handled on its own.
 */
package au.jalverix.anmfvic.shiftplanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Posts a shift's reminder when the alarm set by Shift.createNotification goes off: the shift
 * type's title and its times, under the shift's id.
 */
public class ShiftReminderReceiver extends BroadcastReceiver {

    /**
     * Used as the notification id, so a second reminder with the same id replaces the one already
     * showing.
     */
    public static final String EXTRA_ID = "shiftId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TIMES = "times";

    private static final String CHANNEL = "shift_reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Creating a channel that already exists leaves the user's settings for it in place, so
        // this can run on every broadcast. It must come before notify, because on newer Android
        // versions a notification on an unknown channel is not shown.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL,
                NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(context.getString(R.string.reminder_channel)).build());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_TIMES))
                .setAutoCancel(true);
        // An intent without this extra posts under id 0.
        manager.notify(intent.getIntExtra(EXTRA_ID, 0), builder.build());
    }
}

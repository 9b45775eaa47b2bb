package tv.douyu.lib.ui.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Notification helpers.
 */
public class NotifyManagerUtils {

    /**
     * A builder posting to the channel channelId (made, named channelName with the given
     * NotificationManager importance, on Android 8 and later).
     */
    public static NotificationCompat.Builder createNotificationBuilder(Context context, String channelId, String channelName, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId, channelName, importance));
            }
        }
        return new NotificationCompat.Builder(context, channelId);
    }
}

package ir.taltelor.driver.firebase;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Push-message helpers: tray notifications (text only or with a big picture), the notification
 * sound, whether the app is in the background, and clearing the tray when a dashboard resumes.
 */
public class NotificationUtils {

    // One id per kind, so a newer push message replaces the older one of the same kind.
    private static final int NOTIFICATION_ID = 100;
    private static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    private final Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        showNotificationMessage(title, message, timeStamp, intent, null);
    }

    /**
     * Posts the message with the intent as its tap action. An empty message posts nothing. With an
     * imageUrl that downloads, the notification shows it as a big picture; otherwise (or if
     * the download fails) it is text only. timeStamp is "yyyy-MM-dd HH:mm:ss"; an empty
     * or unreadable one means now.
     */
    public void showNotificationMessage(final String title, final String message, final String timeStamp, Intent intent, String imageUrl) {
        if (TextUtils.isEmpty(message))
            return;

        final PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Bitmap bitmap = TextUtils.isEmpty(imageUrl) ? null : getBitmapFromURL(imageUrl);

        Notification.Builder builder = new Notification.Builder(mContext)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(getTimeMilliSec(timeStamp))
                .setContentIntent(resultPendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);

        int id = NOTIFICATION_ID;
        if (bitmap != null) {
            builder.setStyle(new Notification.BigPictureStyle()
                    .setBigContentTitle(title)
                    .setSummaryText(message)
                    .bigPicture(bitmap));
            id = NOTIFICATION_ID_BIG_IMAGE;
        } else {
            builder.setStyle(new Notification.BigTextStyle().bigText(message));
        }

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, builder.build());
    }

    /**
     * Downloads the image (through G.url, like the app's other direct connections). Returns null
     * when it cannot be had.
     */
    private Bitmap getBitmapFromURL(String strURL) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(G.url(strURL));
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            G.log("notification image: " + e.toString());
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Plays the default notification sound once.
     */
    public void playNotificationSound() {
        try {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(mContext, alarmSound);
            if (r != null)
                r.play();
        } catch (Exception e) {
            G.log("notification sound: " + e.toString());
        }
    }

    /**
     * True unless one of this app's processes runs in the foreground with an activity of this
     * package in it.
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && processInfo.pkgList != null) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }
        return isInBackground;
    }

    /**
     * Clears this app's notifications as the tray's "clear all" does: the dashboards' "IN SERVICE"
     * duty notification (FLAG_NO_CLEAR) stays until going off duty cancels it by its id.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            notificationManager.cancelAll();
            return;
        }
        for (StatusBarNotification sbn : notificationManager.getActiveNotifications()) {
            if ((sbn.getNotification().flags & Notification.FLAG_NO_CLEAR) == 0) {
                notificationManager.cancel(sbn.getTag(), sbn.getId());
            }
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to milliseconds; empty or unreadable gives the current time.
     */
    private static long getTimeMilliSec(String timeStamp) {
        if (!TextUtils.isEmpty(timeStamp)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                return format.parse(timeStamp).getTime();
            } catch (ParseException e) {
                G.log(e.toString());
            }
        }
        return System.currentTimeMillis();
    }
}

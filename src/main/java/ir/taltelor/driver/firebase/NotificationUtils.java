/*
 * Posts push messages to the system tray and reports the app's state for push handling. A message
 * gets one of two fixed notification ids, so a new text message replaces the previous one, and a
 * new picture message replaces the previous picture message. The picture is downloaded
 * synchronously before posting, so a call with an image URL blocks its thread. Clearing the tray
 * keeps notifications that cannot be dismissed.
 */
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
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Push-message helpers: tray notifications (text only or with a big picture), the notification
 * sound, whether the app is in the background, and clearing the tray when a dashboard resumes.
 */
public class NotificationUtils {

    private final Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        showNotificationMessage(title, message, timeStamp, intent, null);
    }

    /**
     * Posts the message (id 100, or 101 with a picture) opening the intent; an empty message posts
     * nothing. timeStamp is "yyyy-MM-dd HH:mm:ss" (empty or unreadable: now).
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        // Checked before anything is built, so an empty or null message never sounds or shows.
        if (TextUtils.isEmpty(message))
            return;
        long when = System.currentTimeMillis();
        try {
            // A null timeStamp makes parse throw, so it falls back to the current time just like
            // unreadable text; the pattern is read in the device's time zone.
            when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timeStamp).getTime();
        } catch (Exception e) {
            G.log(e.toString());
        }
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so a tap
        // delivers this message's intent and extras; setAutoCancel removes the notification when
        // it is tapped.
        Notification.Builder builder = new Notification.Builder(mContext)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(when)
                .setContentIntent(PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
        // 100 is used for text and 101 for pictures; posting again with the same id replaces the
        // older notification instead of adding one.
        int id = 100;
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            try {
                // G.url may send the image request to the backend.url server. On the main thread
                // this download throws, the error is logged, and the message is posted without a
                // picture.
                InputStream input = new URL(G.url(imageUrl)).openStream();
                // decodeStream returns null for data that is not an image, which leaves a plain
                // text notification with id 100.
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (Exception e) {
                G.log(e.toString());
            }
        }
        if (bitmap != null) {
            // The summary repeats the message below the picture when the notification is expanded.
            builder.setStyle(new Notification.BigPictureStyle().setSummaryText(message).bigPicture(bitmap));
            id = 101;
        }
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }

    public void playNotificationSound() {
        // Plays the default notification sound once, apart from any notification; getRingtone can
        // return null when no sound is available, and that case is skipped.
        Ringtone r = RingtoneManager.getRingtone(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (r != null)
            r.play();
    }

    /** True unless a foreground process of the device holds this package. */
    public static boolean isAppIsInBackground(Context context) {
        // A null process list counts as background, as does the case where no foreground process
        // lists this package.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && info.pkgList != null) {
                    for (String pkg : info.pkgList) {
                        if (pkg.equals(context.getPackageName()))
                            return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Clears the tray like its "clear all": the dashboards' duty notification (FLAG_NO_CLEAR) stays,
     * which cancelAll() would remove. Listing the tray needs API 23; older systems keep it.
     */
    public static void clearNotifications(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is cancelled only when it has neither FLAG_NO_CLEAR nor
        // FLAG_ONGOING_EVENT; any of those bits makes the mask nonzero and keeps it. Tag and id
        // are passed together because a tagged notification is not reached by id alone.
        for (StatusBarNotification sbn : notificationManager.getActiveNotifications()) {
            if ((sbn.getNotification().flags & (Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT)) == 0)
                notificationManager.cancel(sbn.getTag(), sbn.getId());
        }
    }
}

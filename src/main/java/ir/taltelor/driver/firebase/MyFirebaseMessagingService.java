/*
 * Receives push messages and routes each one by its data fields: title "1" opens MainRequest with
 * the trip request values; otherwise part1 "11" opens TripCancell, "8" posts a notification
 * leading to LocationActivity, and "1000" posts a notification with a chosen sound and also starts
 * PlayAudioActivity at once. The checks run in that order, so a title of "1" wins whatever part1
 * holds, and a payload matching none does nothing. Notifications and intents are built on
 * G.context, and activities started from the service carry FLAG_ACTIVITY_NEW_TASK. onNewToken
 * saves the token in the firebaseToken preferences, and the private helpers show toasts, send
 * local broadcasts or post NotificationUtils notifications.
 */
package ir.taltelor.driver.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;
import ir.taltelor.driver.activity.PlayAudioActivity;
import ir.taltelor.driver.activity.TripCancell;
import ir.taltelor.driver.location.LocationActivity;
import ir.taltelor.driver.trip_online.MainRequest;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    private NotificationUtils notificationUtils;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage == null)
            return;

        // A key missing from the payload comes back as null, and then selects no branch.
        String title=remoteMessage.getData().get("title");
        String message=remoteMessage.getData().get("message");
        String part1=remoteMessage.getData().get("part1");

        // String.matches needs the whole value to match, so a title of exactly "1" takes this
        // branch while "10" or " 1" does not.
        if (title != null && title.matches("1")) {
            // The payload is positional: message holds the trip count and part1 to part13 hold
            // coordinates, five address lines, price, back, distance and the request id, each
            // copied under a named extra; an absent key becomes a null extra.
            String trip_count=remoteMessage.getData().get("message");
            String lat1=remoteMessage.getData().get("part1");
            String lng1=remoteMessage.getData().get("part2");
            String lat2=remoteMessage.getData().get("part3");
            String lng2=remoteMessage.getData().get("part4");
            String address0=remoteMessage.getData().get("part5");
            String address1=remoteMessage.getData().get("part6");
            String address2=remoteMessage.getData().get("part7");
            String address3=remoteMessage.getData().get("part8");
            String address4=remoteMessage.getData().get("part9");
            String price=remoteMessage.getData().get("part10");
            String back=remoteMessage.getData().get("part11");
            String distance=remoteMessage.getData().get("part12");
            String req_id=remoteMessage.getData().get("part13");


            Intent mintent = new Intent(G.context, MainRequest.class);
            mintent.putExtra("trip_count", trip_count);
            mintent.putExtra("lat1", lat1);
            mintent.putExtra("lng1", lng1);
            mintent.putExtra("lat2", lat2);
            mintent.putExtra("lng2", lng2);
            mintent.putExtra("address0", address0);
            mintent.putExtra("address1", address1);
            mintent.putExtra("address2", address2);
            mintent.putExtra("address3", address3);
            mintent.putExtra("address4", address4);
            mintent.putExtra("price", price);
            mintent.putExtra("back", back);
            mintent.putExtra("distance", distance);
            mintent.putExtra("req_id", req_id);

            // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK, and
            // without it startActivity throws.
            mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mintent);
        }
        else if (part1 != null && part1.matches("11")) {
            Intent mintent = new Intent(G.context, TripCancell.class);
            mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mintent);
        }

        else if(part1 != null && part1.matches("8"))
        {
            NotificationManager mManager = (NotificationManager) G.context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(G.context, LocationActivity.class);
            intent.putExtra("title",title);
            // putExtras on the next line runs after these two extras, so a payload key named title
            // or tripid replaces the value set here.
            intent.putExtra("tripid","sss");
            // the push carries the dashboard's figures (credit, driver_status, rate, month_trip, address, teraffic_plan)
            intent.putExtras(remoteMessage.toIntent());
            Random rand = new Random();
            // nextInt(5000) + 1 gives an id from 1 to 5000, used as both the PendingIntent request
            // code and the notification id, so two pushes normally get separate entries instead of
            // replacing each other; equal draws still collide.
            int mID = rand.nextInt(5000) + 1;
            // FLAG_ONE_SHOT lets this pending intent fire only once.
            PendingIntent contentIntent = PendingIntent.getActivity(G.context, mID, intent, PendingIntent.FLAG_ONE_SHOT);
            Bitmap bitmap = BitmapFactory.decodeResource(G.context.getResources(), R.mipmap.ic_launcher);
            // The payload's message becomes the notification heading and its title the body line.
            Notification notification = new Notification.Builder(G.context)
                    .setContentTitle(message)
                    .setContentText(title)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(contentIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setLargeIcon(bitmap)
                    .build();
            // FLAG_AUTO_CANCEL removes the notification from the tray once it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mManager.notify(mID, notification);

        }
        else if(part1 != null && part1.matches("1000")){
            NotificationManager mManager = (NotificationManager) G.context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(G.context, PlayAudioActivity.class);
            Random rand = new Random();
            int mID = rand.nextInt(5000) + 1;
            PendingIntent contentIntent = PendingIntent.getActivity(G.context, mID, intent, PendingIntent.FLAG_ONE_SHOT);
            Bitmap bitmap = BitmapFactory.decodeResource(G.context.getResources(), R.mipmap.ic_launcher);

            String all=remoteMessage.getData().get("all");

            // sound chosen by raw resource id
            Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131623937");

            // "all" equal to exactly "1" switches to the second raw resource. Any other value, or
            // none, keeps the first one.
            if (all != null && all.matches("1")) {
                soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131623936");

            }

            Notification notification = new Notification.Builder(G.context)
                    .setContentTitle(message)
                    .setContentText(title)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(contentIntent)
                    .setSound(soundUri)
                    .setLargeIcon(bitmap)
                    .build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mManager.notify(mID, notification);

            // Besides the notification, PlayAudioActivity starts right away with the alarm value,
            // so the screen opens without a tap; the notification's own intent carries no alarm
            // extra.
            String alarm=remoteMessage.getData().get("alarm");
            Intent mintent = new Intent(G.context, PlayAudioActivity.class);
            mintent.putExtra("alarm",alarm);
            mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mintent);
        }
    }

    /**
     * A new push token: kept where LocationActivity reads it and sends it on (regid_driver).
     */
    @Override
    public void onNewToken(String token) {
        // apply() writes in the background, and each new token replaces the previous regId.
        getSharedPreferences("firebaseToken", Context.MODE_PRIVATE).edit().putString("regId", token).apply();
    }

    /**
     * Acts only while the app is in the foreground, where it sends a local pushNotification
     * broadcast with the message and plays a sound; in the background only the toast appears.
     */
    private void handleNotification(String message) {
        G.toast("From 2 ");
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            // play notification sound
            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            notificationUtils.playNotificationSound();
        }
    }

    /**
     * Only data.v1 is read from the JSON, and a missing data object or v1 throws a JSONException
     * that is logged and ends the method before any broadcast or notification. The text sent is
     * fixed and not taken from the JSON.
     */
    private void handleDataMessage(JSONObject json) {
        G.toast("From 3 ");
        Log.e(TAG, "push json: " + json.toString());
        try {
            String v1=json.getJSONObject("data").getString("v1");


            if (v1.matches("1")) {
                G.toast("V1...>" + v1);
            }
            // In the foreground the message goes out as a local broadcast with a sound; in the
            // background it goes to the tray with an intent for NotificationRecieveActivity.
            if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                // app is in foreground, broadcast the push message
                Intent pushNotification = new Intent("pushNotification");
                pushNotification.putExtra("message", "برای دیدن اطلاعات سفر اینجارو لمس کنید");
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                // play notification sound
                NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                notificationUtils.playNotificationSound();
            } else {
                // app is in background, show the notification in notification tray
                Intent resultIntent = new Intent(getApplicationContext(), NotificationRecieveActivity.class);
                resultIntent.putExtra("message", "برای دیدن اطلاعات سفر اینجارو لمس کنید");

                // An empty timestamp is passed through to NotificationUtils.
                showNotificationMessage(getApplicationContext(), "تاکسی جدید رسید", "برای دیدن اطلاعات سفر اینجارو لمس کنید", "", resultIntent);


            }
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Showing notification with text only
     */
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
        G.toast("From 4 ");
        // Each call replaces the notificationUtils field, and the NEW_TASK plus CLEAR_TASK flags
        // make the tapped notification start a fresh task in place of any existing one.
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
    }

    /**
     * Showing notification with text and image
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        G.toast("From 5 ");
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Same as the text-only helper, except that imageUrl is passed through for the picture.
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl);
    }

}

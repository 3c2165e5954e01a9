/*
 * Receives Firebase Cloud Messaging callbacks and turns data messages into system notifications. A
 * new token is saved in StoredPreferences and its registered flag is cleared. The device is then
 * registered with the backend and subscribed to a topic. Each incoming message is read from its
 * data map, with string-resource defaults for title and channel, and handed to sendNotification.
 * That method downloads two icons over HTTP, makes sure the channel exists on Android O and later,
 * and posts the notification under a fixed id. Tapping it opens MainActivity with the message's
 * ruleId and screen as extras.
 */
package com.melsatro.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.melsatro.MainActivity;
import com.melsatro.MainApplication;
import com.melsatro.R;
import com.melsatro.db.StoredPreferences;
import com.melsatro.entities.enums.EnvironmentVariables;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.RegisterDeviceService;
import com.melsatro.utils.AppLog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationService extends FirebaseMessagingService {
    private static String TAG = "NotificationService";

    public NotificationService() {
    }

    @Override
    public void onNewToken(String token) {
        // Every step runs inside one try, so a failure in storing, registering or subscribing is
        // only logged and the remaining steps after it are skipped.
        try {
            AppLog.d(TAG, "Refreshed token:" + token);

            StoredPreferences preferences = new StoredPreferences(NotificationService.this);
            // Clearing the registered flag marks the freshly stored token as not yet registered;
            // registerDevice is called right after to send it.
            preferences.setPushId(token);
            if (preferences.isPushRegistered())
                preferences.setPushRegistered(false);

            // Registration reports back through a callback, and both success and error are only
            // logged, so a failed registration leaves the flag as cleared here.
            registerDevice();
            FirebaseMessaging.getInstance().subscribeToTopic("friendly_engage");
        } catch (Exception e) {
            AppLog.e(TAG, "Error setting token", e);
        }
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        AppLog.d(TAG, "FCM Message Id: " + remoteMessage.getMessageId());
        AppLog.d(TAG, "FCM Notification Message: " + remoteMessage.getNotification());
        AppLog.d(TAG, "FCM Data Message: " + remoteMessage.getData());

        // Only the data map drives the notification; the notification payload is logged above but
        // never used. A missing "message" key yields a null body, because Map.get returns null.
        String notificationMessage = remoteMessage.getData().get("message");
        String ruleId = remoteMessage.getData().containsKey("ruleId") ? remoteMessage.getData().get("ruleId") : null;
        String smallImageId = remoteMessage.getData().containsKey("smallImageId") ? remoteMessage.getData().get("smallImageId") : null;
        String imageId = remoteMessage.getData().containsKey("imageId") ? remoteMessage.getData().get("imageId") : null;
        // Title, channel id and channel name fall back to string resources, while ruleId, image
        // ids and screen fall back to null.
        String title = remoteMessage.getData().containsKey("title") ? remoteMessage.getData().get("title") : getString(R.string.app_name);
        String channelId = remoteMessage.getData().containsKey("channelId") ? remoteMessage.getData().get("channelId") : getString(R.string.default_notification_channel_id);
        String channelName = remoteMessage.getData().containsKey("channelName") ? remoteMessage.getData().get("channelName") : getString(R.string.default_notification_channel_name);
        String screen = remoteMessage.getData().containsKey("screen") ? remoteMessage.getData().get("screen") : null;
        sendNotification(notificationMessage, ruleId, smallImageId, imageId, title, channelId, channelName, screen);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody, String ruleId, String smallImageId, String imageId, String messageTitle, String channelId, String channelName, String screen) {
        // CLEAR_TOP reuses an existing MainActivity in the task and finishes the activities above
        // it, so the tap lands on MainActivity with the new extras.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("ruleId", ruleId);
        intent.putExtra("screen", screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is constant, so every notification shares one PendingIntent slot.
        // FLAG_UPDATE_CURRENT overwrites its extras with the latest ruleId and screen. Newer
        // Android versions require a mutability flag, which FLAG_IMMUTABLE supplies.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 5225 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Both downloads run synchronously on the calling thread before the notification is built.
        // The id is appended as text, so a null smallImageId produces
        // "...smallimage/?imageName=null".
        Bitmap smallIconImage = getBitmapFromURL(((MainApplication) getApplicationContext()).getEnvironmentManager().getResourceString(EnvironmentVariables.CDPNotificationApi) + "smallimage/?imageName=" + smallImageId);
        Bitmap largeIconImage = getBitmapFromURL(((MainApplication) getApplicationContext()).getEnvironmentManager().getResourceString(EnvironmentVariables.CDPNotificationApi) + "image/?imageName=" + imageId);

        // A fixed id makes each new notification replace the previous one instead of stacking.
        int notificationId = 5155;
        int currentapiVersion = Build.VERSION.SDK_INT;

        Bitmap launcherIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_cdp_notification)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                        .setContentIntent(pendingIntent)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(messageBody));


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a notification needs a channel. An existing channel is renamed to the
        // payload's channelName and re-registered, which updates its name; otherwise a new channel
        // is created with high importance. On older versions the channel values are ignored.
        if (currentapiVersion >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            if (notificationChannel != null) {
                notificationChannel.setName(channelName);
                notificationManager.createNotificationChannel(notificationChannel);
            } else {
                notificationManager.createNotificationChannel(NotificationChannelFactory.createChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH));
            }
            notificationBuilder.setChannelId(channelId);
        }

        // The image downloaded from the "smallimage" endpoint is shown as the notification's large
        // icon. If that download fails, the launcher icon is used instead.
        if (smallIconImage != null)
            notificationBuilder.setLargeIcon(smallIconImage);
        else
            notificationBuilder.setLargeIcon(launcherIcon);

        // When the "image" download succeeds, BigPictureStyle replaces the BigTextStyle, so the
        // expanded view shows the picture instead of the full text.
        if (largeIconImage != null)
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(largeIconImage));

        notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
    }

    private void registerDevice() {
        final RegisterDeviceService registerService = new RegisterDeviceService(getBaseContext());
        registerService.execute(getBaseContext(), new BaseServiceResponse<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                AppLog.e(TAG, "PushId sended");
            }

            @Override
            public void onError(String error) {
                AppLog.e(TAG, "Error sending tag");
            }
        });
    }

    /**
     * Returns null on any IOException. This covers a malformed URL (MalformedURLException is an
     * IOException) and an HTTP error status, for which getInputStream throws. decodeStream also
     * returns null for data it cannot decode.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (IOException e) {
            return null;
        }
    }
}

/*
 * Handles cloud messaging events. It saves each new device token to AppPrefs, where LoginActivity
 * picks it up and sends it with the login request. A data message raises a notification only while
 * loggedIn is true, but it increments the stored unread count either way; login later overwrites
 * that count with the server's value. sendNotification downloads the optional image and builds a
 * notification that opens NotificationsActivity with the title and body. It posts the notification
 * under a fixed id.
 */
package com.zalrolio.darcclubemployee;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements APPConstants {

    public static String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        SharedPreferences.Editor editor = getSharedPreferences("AppPrefs", MODE_PRIVATE).edit();
        // Overwrites the previous token, so the next login sends the new value.
        editor.putString("token", token);
        editor.apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Messages without a data payload are ignored here, so they neither create a notification
        // nor change the unread count.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            Map<String,String> data=remoteMessage.getData();

            // Any of these may be null when the sender omits the key. A missing icon leaves the
            // notification without a big picture.
            String messageTitle = data.get("title");
            String messageBody = data.get("body");
            String messageIcon = data.get("icon");

            SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", MODE_PRIVATE);
            boolean loggedIn = sharedPreferences.getBoolean("loggedIn", false);
            if (loggedIn) {
                sendNotification(messageTitle, messageBody, messageIcon);
            }

            // Counts the message even when no notification was shown because the user is logged
            // out.
            getSharedPreferences("AppPrefs", MODE_PRIVATE).edit().putInt("unread", getSharedPreferences("AppPrefs", MODE_PRIVATE).getInt("unread", 0) + 1).apply();

        }

    }

    /**
     * Fetches the image with a blocking connection. onMessageReceived runs off the main thread, so
     * the download doesn't stall the UI.
     */
    private void sendNotification(String messageTitle, String messageBody, String imageUrl) {


        Bitmap bitmap = null;
        try {
            URL url = new URL(imageUrl);
            try (InputStream input = url.openConnection().getInputStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            }

        } catch (IOException e) {
            System.out.println(e.getMessage());

        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        if (bitmap != null)
            bitmap.compress(Bitmap.CompressFormat.PNG, 99, stream);
        byte[] byteArray = stream.toByteArray();

        Intent intent = new Intent(this, NotificationsActivity.class);
        intent.putExtra("title", messageTitle);
        intent.putExtra("body", messageBody);
        // CLEAR_TOP reuses an open NotificationsActivity and removes the activities above it,
        // instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Build the back stack for the notifications screen
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(NotificationsActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent. Its extras are replaced by the latest title and body.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        String channelId = "1";
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher192);


        NotificationCompat.BigPictureStyle bigPictureStyle =
                new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
        bigPictureStyle.setSummaryText(messageBody);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher32)
                .setDefaults(Notification.DEFAULT_ALL)
                .setLargeIcon(largeIcon)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(resultPendingIntent);
        // The big picture style is applied only when an image address was sent. An empty icon
        // value, for example, yields a plain text notification.
        if (imageUrl != null && !imageUrl.equalsIgnoreCase("")) {
            notificationBuilder.setStyle(bigPictureStyle);
        }


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // On Android 8.0 and later, a notification posted to a channel that doesn't exist is
        // dropped. Channel "1" is therefore registered before each post, and re-registering an
        // existing id doesn't create a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    messageTitle,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new message replace the previous notification rather than
        // adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }
}

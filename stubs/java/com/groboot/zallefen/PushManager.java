/*
 * Stand-in for the maker's push SDK, which is not served. No push service is reached: registering
 * hands a token made on this device to the registration listener at once, and a push arrives when
 * code on this device calls PushManager.getInstance(context).onMessage(intent) with an Intent whose
 * extras hold NOTIFICATION_TITLE_KEY, NOTIFICATION_MESSAGE_KEY and EXTRA_DATA (a JSON string); the
 * message listener gets that Intent. buildNotification posts a plain notification that opens the
 * launcher activity with the bundle's extras.
 */
package com.groboot.zallefen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import java.util.UUID;

public class PushManager {
    public static final String NOTIFICATION_TITLE_KEY = "title";
    public static final String NOTIFICATION_MESSAGE_KEY = "message";
    public static final String EXTRA_DATA = "extraData";
    private static final String PREFS_NAME = "pushStandIn";
    private static PushManager instance;

    private final Context context;
    private final String appToken;
    private ZalleFenMessageInterface messageListener;

    private PushManager(Context context, String appToken) {
        this.context = context;
        this.appToken = appToken;
    }

    public static void init(Context context, String projectId, String appToken) {
        instance = new PushManager(context.getApplicationContext(), appToken);
    }

    public static PushManager getInstance(Context context) {
        return instance;
    }

    public void setShouldStartIntentAsNewTask(boolean newTask) {
    }

    /**
     * The token is made once per install and kept.
     */
    public void registerForRegistrationEvents(ZalleFenRegistrationInterface listener) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        listener.onRegistered(context, token);
    }

    public void registerForMessagesEvents(ZalleFenMessageInterface listener) {
        messageListener = listener;
    }

    /**
     * Delivers a push to the message listener.
     */
    public void onMessage(Intent intent) {
        if (messageListener != null) {
            messageListener.onMessage(context, intent);
        }
    }

    public void sendTag(SendTagResponseListener listener, Tag... tags) {
        listener.response(true, "");
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getZalleFenAppToken() {
        return appToken;
    }

    public String getSDKVersion() {
        return "1.0";
    }

    public static void buildNotification(Bundle data, Context context, int id) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch.putExtras(data);
        launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(data.getString(NOTIFICATION_TITLE_KEY))
                .setContentText(data.getString(NOTIFICATION_MESSAGE_KEY))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }
}

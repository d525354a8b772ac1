/*
 * Receives Firebase data messages and turns each one into a system notification. Messages with a
 * "sendbird" key are shown as they arrive. All other messages carry a nested JSON string under
 * "message", which is parsed, saved as a row through DataSourceNotification, and then shown.
 * onMessageReceived does the parsing and storage and passes the text and title to
 * sendNotification, which builds and posts the notification. The two preference helpers read and
 * write the app's default SharedPreferences, with "0" as the value for missing keys.
 */
package com.quaratix.jdf.services.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.dao.DataSourceNotification;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private NotificationManager mNotificationManager;
    private Notification.Builder builder;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Messages with only a notification payload have an empty data map and are ignored here,
        // because only the key/value data payload is read.
        if (remoteMessage.getData().size() > 0) {
            JSONObject jsonObjectNotification=new JSONObject(remoteMessage.getData());
            try {
                if(jsonObjectNotification.has("sendbird")){

                    String sendBirdMessage=jsonObjectNotification.getString("message");
                    sendNotification(sendBirdMessage,"JDF");
                }else{
                    // The "message" value must itself be a JSON object string. If it is not, or a
                    // required key such as NOTIFICATION_ID or NOTIFICATION_DESCRIPTION is missing,
                    // a JSONException jumps to the catch block and no notification is shown.
                    JSONObject jsonObjectMessage=new JSONObject(jsonObjectNotification.getString("message"));

                    String imageUrl;
                    if (jsonObjectMessage.has("DOCTOR_IMAGE")) {
                        imageUrl=jsonObjectMessage.getString("DOCTOR_IMAGE");
                    }else{
                        // The string "0" marks an absent value in the stored record, and for the
                        // name it also selects the default "JDF" title below.
                        imageUrl="0";
                    }

                    String doctorName;
                    if (jsonObjectMessage.has("DOCTOR_NAME")) {
                        doctorName=jsonObjectMessage.getString("DOCTOR_NAME");
                    }else{
                        doctorName="0";
                    }

                    DataSourceNotification dataSourceNotification=new DataSourceNotification(getApplicationContext());
                    dataSourceNotification.open();
                    // The timestamp uses 12-hour form with an AM/PM marker, formatted in the
                    // device's default locale and time zone.
                    dataSourceNotification.insertRecord(jsonObjectMessage.getString("NOTIFICATION_ID"),new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(System.currentTimeMillis()),jsonObjectMessage.getString("NOTIFICATION_DESCRIPTION"),jsonObjectMessage.getString("NOTIFICATION_TYPE"),doctorName,imageUrl);
                    dataSourceNotification.close();

                    if(doctorName.equals("0")){
                        sendNotification(jsonObjectMessage.getString("NOTIFICATION_DESCRIPTION"),"JDF");
                    }else{
                        sendNotification(jsonObjectMessage.getString("NOTIFICATION_DESCRIPTION"),doctorName);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private void sendNotification(String messageBody,String messageTitle) {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("message", "JDF");
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, and its extras are refreshed on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        builder = new Notification.Builder(this);
        builder.setStyle(new Notification.BigTextStyle(builder)
                .bigText(messageBody)
                .setBigContentTitle(messageTitle)
                .setSummaryText("Open Application")).setContentTitle(messageTitle).setContentText(messageBody).setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(
                BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher)).setPriority(Notification.PRIORITY_HIGH).setSound(defaultSoundUri);;




        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);


        // Keeps only the last four digits of the clock in milliseconds, so ids range from 0 to
        // 9999; for example, 123456789 gives 6789. A later notification whose time has the same
        // remainder replaces the earlier one.
        int id = (int) (System.currentTimeMillis() % 10000);
        mNotificationManager.notify(id, builder.build());
    }

    public String getPreferences(String key) {
        // The store is loaded on first use and then reused for later reads and writes.
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }

        return sharedPreferences.getString(key, "0");
    }

    public void setPreferences(String key, String value) {
        // The store and its editor are recreated together if either is missing, so the editor
        // always comes from the current store.
        if (sharedPreferences == null || editor == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            editor = sharedPreferences.edit();
        }

        editor.putString(key, value);
        // apply writes to disk in the background, but the new value is visible to getPreferences
        // straight away.
        editor.apply();
    }
}

/*
 * Handles incoming push messages and token refreshes. For each message it logs the sender and
 * payloads, resyncs geofences through the application when the user is signed in, and then passes
 * the message to displayNotification. displayNotification either rebroadcasts the message locally
 * to a foreground main activity or asks the application to show a system notification. On a token
 * refresh while signed in, sendTokenToServer records a "ShiftPlannerTokenToServer" preference flag
 * and broadcasts "ShiftPlannerRegistrationComplete" carrying the token, so UI listeners learn of
 * the new token.
 */
package au.jalverix.anmfvic.shiftplanner.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.jalverix.anmfvic.shiftplanner.ShiftPlannerApplication;
import au.jalverix.anmfvic.shiftplanner.ShiftPlannerSharedPrefs;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingServ";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // sync geofences
        if(ShiftPlannerSharedPrefs.isSignedIn(this)) {
            ((ShiftPlannerApplication) getApplication()).syncAllGeofences();
        }

        // Display happens whether or not the user is signed in; only the geofence sync above
        // depends on the signed-in check.
        displayNotification(remoteMessage);

    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");

        // A token that arrives while signed out is not forwarded or stored here.
        if(ShiftPlannerSharedPrefs.isSignedIn(getApplicationContext())) {
            sendTokenToServer(getApplicationContext(), token);
        }
    }

    private void displayNotification(RemoteMessage remoteMessage) {
        // The data value under "eventUid" becomes the notification title; any key absent from the
        // data map yields null, which is passed on unchanged.
        String title = remoteMessage.getData().get("eventUid");
        String message = remoteMessage.getData().get("message");
        String url = remoteMessage.getData().get("url");
        String urlLabel = remoteMessage.getData().get("urlLabel");

        // The application's foreground flag picks the route: a local "push_message" broadcast with
        // from, message, url and urlLabel (no title), or the application's showNotification with
        // message, title, url and urlLabel.
        if (((ShiftPlannerApplication) getApplication()).mainActivityForeground) {
            Intent pushNotification = new Intent("push_message");
            pushNotification.putExtra("from", remoteMessage.getFrom());
            pushNotification.putExtra("message", message);
            pushNotification.putExtra("url", url);
            pushNotification.putExtra("urlLabel", urlLabel);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
        } else {
            ((ShiftPlannerApplication) getApplication()).showNotification(message, title, url, urlLabel);
        }

    }

    public static void sendTokenToServer(final Context context, String token) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try{
            // The flag is set to true before the broadcast, and the catch block resets it to false
            // if any step in this block throws.
            prefs.edit().putBoolean("ShiftPlannerTokenToServer", true).apply();


            // Notify UI that registration has completed
            Intent registrationComplete = new Intent("ShiftPlannerRegistrationComplete");
            registrationComplete.putExtra("token", token);
            LocalBroadcastManager.getInstance(context).sendBroadcast(registrationComplete);
        }
        catch(Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            prefs.edit().putBoolean("ShiftPlannerTokenToServer", false).apply();
        }
    }
}

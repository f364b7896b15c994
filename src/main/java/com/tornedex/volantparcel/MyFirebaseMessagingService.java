/*
 * Turns a push message's data payload into an Order and either opens order tracking at once or
 * posts a notification that opens it. The stop list is parsed from a JSON string held in the
 * "locations" entry, and a few top-level entries fill the Order, with the other fields left null
 * or zero. The saved "app_state" preference picks the path: the foreground value starts the
 * tracking screen directly and the background value posts a tappable notification. Nothing is
 * shown when "dispatchStatus" is empty or the stored state matches neither value.
 */
package com.tornedex.volantparcel;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.dto.Order;
import app.dto.RoomPreferences;
import app.dto.StopLocation;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public MyFirebaseMessagingService() {
        ArrayList<String> notificationData = new ArrayList<>();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("onMessageReceived", "message received");
        // The data map holds only strings, so the optInt calls below parse numeric text ("5" gives
        // 5) and give 0 for a missing or non-numeric key.
        JSONObject jsonData = new JSONObject( remoteMessage.getData() );

        String dispatchStatus = jsonData.optString("dispatchStatus");
        String stopsAtInString = jsonData.optString("locations");
        List<StopLocation> stopLocations = new ArrayList<>();

        try {
            // A missing "locations" key yields an empty string, which JSONArray rejects with a
            // JSONException. That exception is caught below, so the order then carries an empty
            // stop list; if a later element fails, the stops already added are kept.
            JSONArray stopsAtJsonArray = new JSONArray( stopsAtInString );
            for (int i = 0; i < stopsAtJsonArray.length(); i++) {
                JSONObject stopAt = stopsAtJsonArray.getJSONObject( i );
                StopLocation stopLocationInfo = new StopLocation(
                        stopAt.optString("location_id"),
                        stopAt.optString("name"),
                        stopAt.optString("address"),
                        (float) stopAt.optDouble("longitude"),
                        (float) stopAt.optDouble("latitude"),
                        stopAt.optInt("is_stopover"),
                        stopAt.optInt("is_destination")
                );
                stopLocations.add( stopLocationInfo );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RoomPreferences prefs = new RoomPreferences(
                null, null, null, null, null);


        // The same "dispatchStatus" key is read twice: as an int for the order here, and as a
        // string above to decide whether anything is shown at all.
        Order order = new Order(
                jsonData.optInt("orderNumber"),
                jsonData.optString("uniqueOrderNumber"),
                jsonData.optInt("category_id"),
                null,
                null,
                null,
                null,
                null,
                0,
                0.0,
                0.0,
                null,
                null,
                null,
                null,
                jsonData.optInt("dispatchStatus"),
                null,
                null,
                0.0,
                0.0,
                0L,
                stopLocations,
                prefs,
                jsonData.optInt("feedback_given"),
                jsonData.optInt("rated"),
                jsonData.optInt("give_feedback_now"),
                null
        );




        SharedPreferences preferences = getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        // When no state has been saved yet, the background string is used as the default, so the
        // notification path is taken.
        String appState = preferences.getString( "app_state", getString(R.string.app_in_back_ground) );

        if (appState.equals( getString( R.string.app_fore_ground ) )) {

            if (!dispatchStatus.isEmpty()) {
                Intent intent = new Intent( this, TrackOrdersActivity.class );
                // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK drops
                // any screens already in that task, so tracking opens alone.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setAction( "volant.track_orders.action_track_orders" );
                intent.putExtra( "volant.track_orders.intent_track_orders", order );
                startActivity( intent );
            }

        } else if (appState.equals( getString( R.string.app_in_back_ground ) )) {

            if (!dispatchStatus.isEmpty()) {
                Intent intent = new Intent( this, TrackOrdersActivity.class );
                intent.setAction( "volant.track_orders.action_track_orders" );
                intent.putExtra( "volant.track_orders.intent_track_orders", order );

                // With request code 0 and FLAG_UPDATE_CURRENT, a later message reuses the same
                // pending intent and replaces its order extra.
                PendingIntent pendingIntent = PendingIntent.getActivity( this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );

                NotificationCompat.Builder builder = new NotificationCompat.Builder( this, "primary_notification_channel" );
                builder.setSmallIcon( R.drawable.volant_logo );
                builder.setContentTitle( "Order Status" );
                builder.setContentText( "Click to check status of your order" );
                builder.setPriority( NotificationCompat.PRIORITY_DEFAULT );
                builder.setContentIntent( pendingIntent );
                builder.setAutoCancel( true );

                NotificationManagerCompat managerCompat = NotificationManagerCompat.from( this );
                // Notification id 0 means each new message replaces the previous notification
                // instead of adding another one.
                managerCompat.notify( 0, builder.build() );
            }
        }

        remoteMessage.getData().size();
    }

    @Override
    public void onNewToken(String token) {

    }
}

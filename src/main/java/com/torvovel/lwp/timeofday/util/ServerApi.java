/*
 * Sends user ratings, feedback, log entries and device registration to the server. Each method
 * gets the installation id from InstallationId, puts the fields into a JSONObject and passes it to
 * a new ServerTask with an endpoint name. ServerTask starts its request in its constructor, so
 * each call returns at once and no response reaches the caller. addRating, addFeedback and
 * registerUser also save the id in the app's preferences under "user_id_key".
 */
package com.torvovel.lwp.timeofday.util;

import android.content.Context;
import android.os.Build;

import com.torvovel.lwp.timeofday.App;
import com.torvovel.lwp.timeofday.net.ServerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi {
    @SuppressWarnings("unused")
    private static final String TAG = ServerApi.class.getSimpleName();

    public static void addRating(Context context, float rating) {
        String userId = InstallationId.getInstallationId(context);

        // apply stores the preference asynchronously, and it is stored whether or not the request
        // later succeeds.
        App.editor.putString("user_id_key", userId)
                .apply();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("rating", rating);

        } catch (JSONException e) {
            // If a put fails, for example when JSONObject rejects a NaN rating, the stack trace is
            // printed and the object is still sent with the fields added so far.
            e.printStackTrace();
        }

        new ServerTask("addrating", jsonObject);
    }

    public static void addFeedback(Context context, String feedback) {
        String userId = InstallationId.getInstallationId(context);

        App.editor.putString("user_id_key", userId)
                .apply();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("feedback", feedback);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ServerTask("addfeedback", jsonObject);
    }

    public static void addLogEntry(Context context, String type, String location, String content) {
        String userId = InstallationId.getInstallationId(context);

        // An empty id, such as one read from an empty INSTALLATION file, means no log entry is
        // sent.
        if (!userId.isEmpty()) {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("type", type);
                jsonObject.put("location", location);
                jsonObject.put("row", 164);
                jsonObject.put("content", content);
                jsonObject.put("user", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            new ServerTask("addlogentry", jsonObject);
        }
    }

    public static void registerUser(Context context, String location) {
        boolean shouldRegister;
        String deviceInfo, userId = InstallationId.getInstallationId(context);

        deviceInfo = Build.MANUFACTURER + " - " + Build.MODEL;
        // Build.VERSION.SDK holds the API level as a string, which is parsed to an int here.
        int apiVersion = Integer.valueOf(Build.VERSION.SDK);

        // getInstallationId either returns a string or throws, so registration goes ahead exactly
        // when the id is non-empty; location may be null.
        shouldRegister = (userId != null || location != null) && !userId.isEmpty();

        if (shouldRegister) {
            App.editor.putString("user_id_key", userId)
                    .apply();

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId", userId);
                jsonObject.put("device", deviceInfo);
                jsonObject.put("apiVersion", apiVersion);
                // A null location leaves the key out, because JSONObject.put removes a mapping
                // whose value is null.
                jsonObject.put("location", location);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            new ServerTask("adduser", jsonObject);
        }
    }
}

/*
 * Stand-in for the Firebase Cloud Messaging client (com.google.firebase.messaging). The app ships
 * no Firebase project settings and no messaging server can be reached, so the real client cannot
 * start here. getToken() completes with a registration token that this stand-in makes once per
 * install (random, kept in the app's own preferences), through the real Task of
 * play-services-tasks, so listeners run on the main thread as with the real client.
 */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final String PREFS = "firebase_messaging_stand_in";
    private static final String KEY_TOKEN = "token";

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * The install's registration token, made on the first call.
     */
    public Task<String> getToken() {
        // The token is a random UUID made on the device and never sent to Firebase, unlike the
        // real client, whose token comes from the FCM servers.
        SharedPreferences prefs = ActivityThread.currentApplication()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return Tasks.forResult(token);
    }
}

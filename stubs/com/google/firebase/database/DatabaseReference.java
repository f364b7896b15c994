/*
 * Stand-in for the Firebase Realtime Database (not served here): a path in the database. What is
 * written at a path is kept on the device, in the app's preferences, as JSON under that path.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

import java.util.UUID;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path + "/" + pathString);
    }

    /** A new child with a key of its own. */
    public DatabaseReference push() {
        return child(UUID.randomUUID().toString());
    }

    public Task<Void> setValue(Object value) {
        ActivityThread.currentApplication().getSharedPreferences("firebase_database_stub", Context.MODE_PRIVATE)
                .edit().putString(path, new Gson().toJson(value)).apply();
        return Tasks.forResult(null);
    }
}

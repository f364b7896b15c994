/*
 * Keeps one user profile in user_table of the local SQLite file PrivateUser.db, behind a single
 * shared instance. getInstance creates the helper on its first call. saveUser appends a row,
 * getUser reads every row and keeps the last one's values, and resetTable empties the table by
 * dropping and recreating it. Columns are read by position, so the column order in both CREATE
 * TABLE statements and in getUser must agree.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.UserProfile;

public class UserDatabase
{
    private static UserDatabase instance;
    /**
     * Made with the context of the first getInstance call; contexts passed later are ignored.
     */
    private static UserDbHelper helper;

    private UserDatabase() { }

    public static UserDatabase getInstance(Context context)
    {
        if (instance == null) {
            instance = new UserDatabase();
            helper = new UserDbHelper(context);
        }
        return instance;
    }

    /**
     * The schema here has to stay identical to the one in UserDbHelper.onCreate.
     */
    public void resetTable() {
        SQLiteDatabase database = helper.getWritableDatabase();
        database.execSQL("DROP TABLE IF EXISTS user_table");
        database.execSQL("CREATE TABLE user_table (name TEXT,phone TEXT," +
                "email TEXT,location TEXT,display_name TEXT,photo_url TEXT,login_type TEXT )");
    }

    /**
     * Each call adds a row and never replaces one; getUser returns whichever row is read last.
     */
    public void saveUser(UserProfile user) {
        ContentValues values = new ContentValues();
        values.put("name", user.username);
        values.put("phone", user.phone);
        values.put("email", user.email);
        values.put("location", user.location);
        values.put("display_name", user.displayName);
        values.put("photo_url", user.photoUrl);
        values.put("login_type", user.loginType);
        helper.getWritableDatabase().insert("user_table", null, values);
    }

    public UserProfile getUser() {
        SQLiteDatabase database = helper.getReadableDatabase();
        // select * returns columns in CREATE TABLE order, which is what the indexes 0–6 below rely
        // on.
        Cursor cursor = database.rawQuery("select * from user_table", null);
        UserProfile user = new UserProfile();
        // Each row overwrites the previous values, so with two rows only the second survives; with
        // no rows the UserProfile comes back as its constructor leaves it.
        while (cursor.moveToNext()) {
            user.username = cursor.getString(0);
            user.phone = cursor.getString(1);
            user.email = cursor.getString(2);
            user.location = cursor.getString(3);
            user.displayName = cursor.getString(4);
            user.photoUrl = cursor.getString(5);
            user.loginType = cursor.getString(6);
        }
        cursor.close();
        return user;
    }

    private static class UserDbHelper extends SQLiteOpenHelper {

        UserDbHelper(Context context) {
            // Version 1; a different version number sends an existing file through onUpgrade or
            // onDowngrade.
            super(context, "PrivateUser.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE user_table (name TEXT,phone TEXT,email TEXT,location TEXT,display_name TEXT,photo_url TEXT,login_type TEXT )");
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // SQLiteOpenHelper throws on a downgrade by default; routing it to onUpgrade rebuilds
            // the table instead.
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops and recreates the table, so any stored profile is lost on a version change.
            db.execSQL("DROP TABLE IF EXISTS user_table");
            onCreate(db);
        }
    }
}

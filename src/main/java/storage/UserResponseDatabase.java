/*
 * Stores the signed-in user's account details as rows of an eleven-column table and reads them
 * back into a User. getInstance creates the helper on its first call, and every method opens the
 * database through it. saveUser appends a row, getUser walks all rows and keeps the last, and
 * resetTable drops and recreates the table to empty it. getUser reads columns by position, so the
 * column order in resetTable, onCreate and getUser must match.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.dto.User;

/**
 * Process-wide singleton over user_res_table, in its own file PrivateUserResponse.db.
 */
public class UserResponseDatabase
{
    private static UserResponseDatabase instance;
    /**
     * Made with the context of the first getInstance call; contexts passed later are ignored.
     */
    private static UserResponseDbHelper helper;

    private UserResponseDatabase() { }

    public static UserResponseDatabase getInstance(Context context)
    {
        if (instance == null) {
            instance = new UserResponseDatabase();
            helper = new UserResponseDbHelper(context);
        }
        return instance;
    }

    /**
     * Appends without replacing, so saving twice leaves two rows, and getUser returns whichever is
     * read last.
     */
    public void saveUser(User user) {
        SQLiteDatabase database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_id", user.id);
        values.put("first_name", user.firstName);
        values.put("last_name", user.lastName);
        values.put("username", user.username);
        values.put("phone", user.phone);
        values.put("email", user.email);
        values.put("photo_url", user.photoUrl);
        values.put("location", user.location);
        values.put("display_name", user.displayName);
        values.put("login_type", user.loginType);
        values.put("account_type", user.accountType);
        database.insert("user_res_table", null, values);
    }

    /**
     * Emptying by drop and recreate; the schema must match UserResponseDbHelper.onCreate, or
     * positional reads in getUser will shift.
     */
    public void resetTable() {
        SQLiteDatabase database = helper.getWritableDatabase();
        database.execSQL("DROP TABLE IF EXISTS user_res_table");
        database.execSQL("CREATE TABLE user_res_table (user_id INTEGER,first_name TEXT," +
                "last_name TEXT,username TEXT,phone TEXT,email TEXT,photo_url TEXT,location TEXT,display_name TEXT,login_type TEXT," +
                "account_type TEXT )");
    }

    public User getUser() {
        SQLiteDatabase database = helper.getReadableDatabase();
        // select * returns columns in CREATE TABLE order, which the indexes 0–10 below depend on.
        Cursor cursor = database.rawQuery("select * from user_res_table", null);
        User user = new User();
        // Values from each row overwrite those of the one before; with no rows the User keeps its
        // default field values.
        while (cursor.moveToNext()) {
            // user_id is the only INTEGER column, so it alone is read with getInt.
            user.id = cursor.getInt(0);
            user.firstName = cursor.getString(1);
            user.lastName = cursor.getString(2);
            user.username = cursor.getString(3);
            user.phone = cursor.getString(4);
            user.email = cursor.getString(5);
            user.photoUrl = cursor.getString(6);
            user.location = cursor.getString(7);
            user.displayName = cursor.getString(8);
            user.loginType = cursor.getString(9);
            user.accountType = cursor.getString(10);
        }
        cursor.close();
        return user;
    }

    private static class UserResponseDbHelper extends SQLiteOpenHelper {

        UserResponseDbHelper(Context context) {
            // A file of its own, so that this onCreate runs whichever helper is opened first.
            super(context, "PrivateUserResponse.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The same column list and order as in resetTable.
            db.execSQL("CREATE TABLE user_res_table (user_id INTEGER," +
                    "first_name TEXT,last_name TEXT,username TEXT,phone TEXT," +
                    "email TEXT,photo_url TEXT,location TEXT,display_name TEXT,login_type TEXT," +
                    "account_type TEXT )");
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // SQLiteOpenHelper throws on a downgrade by default; routing it to onUpgrade rebuilds
            // the table instead.
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any stored account details are lost whenever the version number changes.
            db.execSQL("DROP TABLE IF EXISTS user_res_table");
            onCreate(db);
        }
    }
}

package com.zenvolio.core.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvolio.core.BaseApplication;

/**
 * The module's database. The rest of the app writes its rows: messages as JSON by conversation,
 * the local files of uploaded server URLs, and the remarks a role keeps for others.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, "zenvolio.db", null, 1);
        this.context = context;
    }

    /** The database of the running application. */
    public static synchronized SQLiteDatabase get() {
        BaseApplication app = BaseApplication.getInstance();
        if (instance == null || instance.context != app) {
            if (instance != null) {
                instance.close();
            }
            instance = new DatabaseHelper(app);
        }
        return instance.getWritableDatabase();
    }

    /** The first column of the query's first row, "" when there is none or it is null. */
    public static String queryString(String sql, String... args) {
        try (Cursor cursor = get().rawQuery(sql, args)) {
            String value = cursor.moveToFirst() ? cursor.getString(0) : null;
            return value == null ? "" : value;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, current_role_id INTEGER,"
                + " my_role_id INTEGER, cid TEXT, temp_id INTEGER, date INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE upload (server_url TEXT PRIMARY KEY, local_path TEXT)");
        db.execSQL("CREATE TABLE remark (role_id INTEGER, type INTEGER, target_id TEXT, remark TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

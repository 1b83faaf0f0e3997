/*
 * Reads and deletes rows of the message table through DatabaseHelper's shared database, turning
 * each row's json column into a MessageObj.
 */
package com.zenvolio.core.database.handler;

import android.database.Cursor;

import com.zenvolio.core.chat.bean.MessageObj;
import com.zenvolio.core.database.DatabaseHelper;
import com.zenvolio.core.util.MyGsonUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageHandler {
    /** The messages of conversation cid stored for the current role, oldest first. */
    public static List<MessageObj> getMessageObjs(int currentRoleId, String cid) {
        List<MessageObj> messages = new ArrayList<>();
        // Sorting by date and then by _id keeps messages with the same date in insertion order,
        // because _id autoincrements.
        try (Cursor cursor = DatabaseHelper.get().rawQuery("SELECT json FROM message WHERE current_role_id = ? AND cid = ?"
                + " ORDER BY date, _id", new String[]{String.valueOf(currentRoleId), cid})) {
            while (cursor.moveToNext()) {
                // Each row becomes one MessageObj. Invalid JSON makes Gson throw and ends the
                // load, while try-with-resources still closes the cursor.
                messages.add(MyGsonUtils.gson.fromJson(cursor.getString(0), MessageObj.class));
            }
        }
        return messages;
    }

    public static void deleteMessageObjById(int myRoleId, String cid, long tempID, int currentRoleId) {
        // Only a row that matches all four values is deleted, so the same temp id in another
        // conversation or role is kept.
        DatabaseHelper.get().delete("message", "my_role_id = ? AND cid = ? AND temp_id = ? AND current_role_id = ?",
                new String[]{String.valueOf(myRoleId), cid, String.valueOf(tempID), String.valueOf(currentRoleId)});
    }
}

/*
 * Stores and reads notification rows in the local NOTIFICATION table through a SQLiteDatabase
 * obtained from DatabaseHelper. A caller builds the object, calls open() to get the writable
 * database, then inserts, looks up, lists or clears rows, and calls close() at the end. Every
 * query reuses the shared cursor field and returns plain values: a JSONObject for one
 * notification, lists of IDs split by NOTIFICATION_TYPE value '2' or '1', or a row count. All
 * columns are written and read back as strings.
 */
package com.quaratix.jdf.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaratix.jdf.helpers.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSourceNotification {

    /**
     * Projection shared by every query; each column later read through getColumnIndex has to
     * appear in this list.
     */
    private String[] columns = { "NOTIFICATION_ID", "NOTIFICATION_DATE", "NOTIFICATION_DESCRIPTION", "NOTIFICATION_TYPE",
            "DOCTOR_NAME", "DOCTOR_IMAGE"};
    private SQLiteDatabase sqLiteDatabase;
    private ContentValues contentValues;
    private DatabaseHelper databaseHelper;
    private Cursor cursor;
    private ArrayList<String> ids;
    private JSONObject jsonObject;
    private JSONArray jsonArray;

    public DataSourceNotification(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * Must run before any other method, since sqLiteDatabase stays null until it is assigned here.
     */
    public void open() {
        sqLiteDatabase = databaseHelper.getWritableDatabase();
    }

    public boolean isOpen() {
        return sqLiteDatabase.isOpen();
    }

    public void close() {
        sqLiteDatabase.close();

    }

    public void deleteRecord() {
        // A null where clause removes every row of the table.
        sqLiteDatabase.delete("NOTIFICATION", null, null);
    }

    public boolean insertRecord(String notificationID, String notificationDate, String notificationMessage,
                                String notificationType, String doctorName, String doctorImage) {

        contentValues = new ContentValues();
        contentValues.put("NOTIFICATION_ID", notificationID);
        contentValues.put("NOTIFICATION_DATE", notificationDate);
        contentValues.put("NOTIFICATION_DESCRIPTION", notificationMessage);
        contentValues.put("NOTIFICATION_TYPE", notificationType);
        contentValues.put("DOCTOR_NAME", doctorName);
        contentValues.put("DOCTOR_IMAGE", doctorImage);
        // insert returns -1 when the row could not be written, so any row ID of zero or more
        // counts as success.
        long id = sqLiteDatabase.insert("NOTIFICATION", null, contentValues);
        return id > -1;
    }


    /**
     * Expects a row with this ID to exist: with none, moveToFirst leaves the cursor before the
     * first row and the getString calls below throw. NOTIFICATION_ID itself is not copied into the
     * result.
     */
    public JSONObject getNotificationDataFromID(String notificationID) {
        cursor = sqLiteDatabase.query("NOTIFICATION", columns, "NOTIFICATION_ID = ?",
                new String[] { String.valueOf(notificationID) }, null, null, null);
        cursor.moveToFirst();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("NOTIFICATION_DATE", cursor.getString(cursor.getColumnIndex("NOTIFICATION_DATE")));
            jsonObject.put("NOTIFICATION_DESCRIPTION", cursor.getString(cursor.getColumnIndex("NOTIFICATION_DESCRIPTION")));
            jsonObject.put("NOTIFICATION_TYPE", cursor.getString(cursor.getColumnIndex("NOTIFICATION_TYPE")));
            jsonObject.put("DOCTOR_NAME", cursor.getString(cursor.getColumnIndex("DOCTOR_NAME")));
            jsonObject.put("DOCTOR_IMAGE", cursor.getString(cursor.getColumnIndex("DOCTOR_IMAGE")));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();
        return jsonObject;
    }

    public ArrayList<String> getAllGeneralNotificationIds() {
        ids = new ArrayList<>();
        // The type is written as a literal in the selection, so no selection arguments are passed.
        cursor = sqLiteDatabase.query("NOTIFICATION", columns, "NOTIFICATION_TYPE = '2'",
                null, null, null, null);
        cursor.moveToFirst();
        // On an empty result, isAfterLast is already true after moveToFirst, so the loop is
        // skipped and an empty list is returned.
        while (!cursor.isAfterLast()) {
            ids.add( cursor.getString(cursor.getColumnIndex("NOTIFICATION_ID")) );
            cursor.moveToNext();
        }
        cursor.close();
        return ids;
    }

    public ArrayList<String> getAllD2DNotificationIds() {
        ids = new ArrayList<>();
        cursor = sqLiteDatabase.query("NOTIFICATION", columns, "NOTIFICATION_TYPE = '1'",
                null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ids.add( cursor.getString(cursor.getColumnIndex("NOTIFICATION_ID")) );
            cursor.moveToNext();
        }
        cursor.close();
        return ids;
    }

    public int getNotificationRowCount() {
        cursor = sqLiteDatabase.query("NOTIFICATION", columns, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

}

/*
 * Stores emergency contacts (id, name, number) in the EMERGENCY table and returns them as JSON
 * objects. A caller opens the writable database through DatabaseHelper, then clears, inserts,
 * lists or counts rows. All operations share the sqLiteDatabase handle set by open(), so none
 * works before it. Rows are read back ordered by name, and each is copied into a JSONObject keyed
 * by the same column names used for insertion.
 */
package com.quaratix.jdf.dao.patient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaratix.jdf.helpers.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSourceEmergencyContact {

    private SQLiteDatabase sqLiteDatabase;
    private ContentValues contentValues;
    private DatabaseHelper databaseHelper;
    private ArrayList<String> arrayList;
    private Cursor cursor;
    private JSONObject jsonObject;
    private String[] columns = {
            "EMERGENCY_CONTACT_ID",
            "EMERGENCY_CONTACT_NAME",
            "EMERGENCY_CONTACT_NUMBER"};

    public DataSourceEmergencyContact(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    public void open() {
        sqLiteDatabase = databaseHelper.getWritableDatabase();
    }

    public boolean isOpen() {
        return sqLiteDatabase.isOpen();
    }

    public void close() {
        sqLiteDatabase.close();
    }

    /**
     * A null where-clause removes every row in EMERGENCY, not a single contact.
     */
    public void deleteRecord() {
        sqLiteDatabase.delete("EMERGENCY", null, null);
    }

    public boolean insertRecord(String id, String name, String number) {
        contentValues = new ContentValues();
        contentValues.put("EMERGENCY_CONTACT_ID", id);
        contentValues.put("EMERGENCY_CONTACT_NAME", name);
        contentValues.put("EMERGENCY_CONTACT_NUMBER", number);
        // A return of -1 from insert means the row was not stored, and this maps it to false.
        return sqLiteDatabase.insert("EMERGENCY", null, contentValues) > -1;
    }

    public ArrayList<JSONObject> getAllData() {
        ArrayList<JSONObject> arrayList = new ArrayList<>();
        // Ordering by EMERGENCY_CONTACT_NAME is ascending by default, so "Anna" comes before
        // "Ben".
        cursor = sqLiteDatabase.query("EMERGENCY", columns, null, null, null, null, "EMERGENCY_CONTACT_NAME");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("EMERGENCY_CONTACT_ID", cursor.getString(cursor.getColumnIndex("EMERGENCY_CONTACT_ID")));
                    jsonObject.put("EMERGENCY_CONTACT_NAME", cursor.getString(cursor.getColumnIndex("EMERGENCY_CONTACT_NAME")));
                    jsonObject.put("EMERGENCY_CONTACT_NUMBER", cursor.getString(cursor.getColumnIndex("EMERGENCY_CONTACT_NUMBER")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                arrayList.add(jsonObject);
                cursor.moveToNext();
            }
        }
        // Closing here releases the cursor; the returned objects hold copied strings and no longer
        // depend on it.
        cursor.close();
        return arrayList;
    }

    public int getRowCount() {
        cursor = sqLiteDatabase.query("EMERGENCY", columns, null, null, null, null, null);
        int count = cursor.getCount();
        // The count is read before the cursor is closed, because a closed cursor can no longer be
        // queried.
        cursor.close();
        return count;
    }
}

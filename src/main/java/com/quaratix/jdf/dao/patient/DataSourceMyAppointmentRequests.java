/*
 * Keeps appointment requests, each with an id, date, doctor id and doctor name, in the
 * APPOINTMENT_REQUEST table. After open() sets the shared writable handle, callers can clear the
 * table, insert requests one at a time, count them, or fetch all rows as JSONObjects sorted by the
 * date column. Each JSONObject uses the column names as keys, so readers look up fields such as
 * "DOCTOR_NAME" directly.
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

public class DataSourceMyAppointmentRequests {

    private SQLiteDatabase sqLiteDatabase;
    private ContentValues contentValues;
    private DatabaseHelper databaseHelper;
    private ArrayList<String> arrayList;
    private Cursor cursor;
    private JSONObject jsonObject;
    private String[] columns = {
            "APPOINTMENT_REQUEST_ID",
            "APPOINTMENT_REQUEST_DATE",
            "DOCTOR_ID",
            "DOCTOR_NAME"};

    public DataSourceMyAppointmentRequests(Context context) {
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
     * With no where-clause this deletes all requests; it is the only removal the class offers.
     */
    public void deleteRecord() {
        sqLiteDatabase.delete("APPOINTMENT_REQUEST", null, null);
    }

    /**
     * All four values are stored as strings, including the date and the doctor id.
     */
    public boolean insertRecord(String id, String date, String doctorId, String doctorName) {
        contentValues = new ContentValues();
        contentValues.put("APPOINTMENT_REQUEST_ID", id);
        contentValues.put("APPOINTMENT_REQUEST_DATE", date);
        contentValues.put("DOCTOR_ID", doctorId);
        contentValues.put("DOCTOR_NAME", doctorName);
        return sqLiteDatabase.insert("APPOINTMENT_REQUEST", null, contentValues) > -1;
    }

    public ArrayList<JSONObject> getAllData() {
        ArrayList<JSONObject> arrayList = new ArrayList<>();
        // insertRecord stores dates as strings, so this ordering compares text and matches time
        // order only when the string format does.
        cursor = sqLiteDatabase.query("APPOINTMENT_REQUEST", columns, null, null, null, null, "APPOINTMENT_REQUEST_DATE");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("APPOINTMENT_REQUEST_ID", cursor.getString(cursor.getColumnIndex("APPOINTMENT_REQUEST_ID")));
                    jsonObject.put("APPOINTMENT_REQUEST_DATE", cursor.getString(cursor.getColumnIndex("APPOINTMENT_REQUEST_DATE")));
                    jsonObject.put("DOCTOR_ID", cursor.getString(cursor.getColumnIndex("DOCTOR_ID")));
                    jsonObject.put("DOCTOR_NAME", cursor.getString(cursor.getColumnIndex("DOCTOR_NAME")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                arrayList.add(jsonObject);
                cursor.moveToNext();
            }
        }
        return arrayList;
    }

    public int getRowCount() {
        cursor = sqLiteDatabase.query("APPOINTMENT_REQUEST", columns, null, null, null, null, null);
        // Counts every row in the table, the same number of entries getAllData returns.
        return cursor.getCount();
    }
}

/*
 * Stores clinic rows in the MY_CLINIC table and reads them back, through one database handle that
 * open() takes and close() releases. A clinic is written whole, either by insertRecord as a new
 * row or by updateRecord, which replaces every column of the rows with the same CLINIC_ID. Rows
 * can be removed one id at a time or all at once. Reads give the list of clinic ids, one clinic as
 * a JSONObject keyed by column name, or the row count. open() must come before any other call,
 * because it alone sets sqLiteDatabase.
 */
package com.quaratix.jdf.dao.doctor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaratix.jdf.helpers.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSourceMyClinics {

    private SQLiteDatabase sqLiteDatabase;
    private DatabaseHelper databaseHelper;
    private ContentValues contentValues;
    /**
     * Each query method assigns a new cursor here and closes it before returning, so the field
     * holds nothing between calls.
     */
    private Cursor cursor;
    /**
     * Projection for every query. getClinicDataFromId and getAllClinicIds read columns by name, so
     * each of those names has to stay in this list.
     */
    private String[] columns = {
            "CLINIC_ID",
            "CLINIC_NAME",
            "CLINIC_ADDRESS",
            "CLINIC_CITY",
            "CLINIC_PINCODE",
            "CLINIC_PHONE",
            "CLINIC_FEES",
            "CLINIC_LATITUDE",
            "CLINIC_LONGITUDE"
    };
    private ArrayList<String> arrayList;
    private JSONObject jsonObject;

    public DataSourceMyClinics(Context context) {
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

    public void deleteRecord() {
        // A null where clause deletes every clinic row, but the table remains.
        sqLiteDatabase.delete("MY_CLINIC", null, null);
    }

    public void deleteSpecificRecord(String clinicId) {
        // Removes every row whose CLINIC_ID equals the given id, so all rows sharing an id go
        // together. An id with no row changes nothing and reports nothing.
        sqLiteDatabase.delete("MY_CLINIC", "CLINIC_ID = ?", new String[]{String.valueOf(clinicId)});
    }

    /**
     * Adds a new row without first checking whether CLINIC_ID already exists. insert returns -1 on
     * failure, so the result is true exactly when a row id came back.
     */
    public boolean insertRecord(String clinicId,
                                String clinicName,
                                String clinicAddress,
                                String clinicCity,
                                String clinicPincode,
                                String clinicPhone,
                                String clinicFees,
                                String clinicLat,
                                String clinicLong) {

        contentValues = new ContentValues();
        contentValues.put("CLINIC_ID", clinicId);
        contentValues.put("CLINIC_NAME", clinicName);
        contentValues.put("CLINIC_ADDRESS", clinicAddress);
        contentValues.put("CLINIC_CITY", clinicCity);
        contentValues.put("CLINIC_PINCODE", clinicPincode);
        contentValues.put("CLINIC_PHONE", clinicPhone);
        contentValues.put("CLINIC_FEES", clinicFees);
        contentValues.put("CLINIC_LATITUDE", clinicLat);
        contentValues.put("CLINIC_LONGITUDE", clinicLong);

        long id = sqLiteDatabase.insert("MY_CLINIC", null, contentValues);

        return id > -1;
    }

    /**
     * Overwrites all nine columns of each row that matches clinicId, writing CLINIC_ID back with
     * the same value. update returns the number of rows changed, so an unknown id gives 0 and the
     * method returns false.
     */
    public boolean updateRecord(String clinicId,
                                String clinicName,
                                String clinicAddress,
                                String clinicCity,
                                String clinicPincode,
                                String clinicPhone,
                                String clinicFees,
                                String clinicLat,
                                String clinicLong) {
        contentValues = new ContentValues();
        contentValues.put("CLINIC_ID", clinicId);
        contentValues.put("CLINIC_NAME", clinicName);
        contentValues.put("CLINIC_ADDRESS", clinicAddress);
        contentValues.put("CLINIC_CITY", clinicCity);
        contentValues.put("CLINIC_PINCODE", clinicPincode);
        contentValues.put("CLINIC_PHONE", clinicPhone);
        contentValues.put("CLINIC_FEES", clinicFees);
        contentValues.put("CLINIC_LATITUDE", clinicLat);
        contentValues.put("CLINIC_LONGITUDE", clinicLong);

        long updateResult = sqLiteDatabase.update("MY_CLINIC", contentValues, "CLINIC_ID = ?", new String[]{String.valueOf(clinicId)});

        return updateResult > 0;
    }

    public ArrayList<String> getAllClinicIds() {
        // The list is kept in the arrayList field and also returned. A later call replaces the
        // field but not a list already handed out.
        arrayList = new ArrayList<>();
        cursor = sqLiteDatabase.query("MY_CLINIC",
                columns, null, null, null, null, null);
        // The getCount check means an empty table returns the empty list without moving the
        // cursor.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                arrayList.add(cursor.getString(cursor.getColumnIndex("CLINIC_ID")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return arrayList;
    }

    /**
     * An id with no row returns an empty JSONObject. If rows share the id, only the first is read.
     * CLINIC_ID is not copied into the result. Latitude, longitude and fees come back as the
     * strings they were stored as.
     */
    public JSONObject getClinicDataFromId(String clinicId) {
        jsonObject = new JSONObject();

        cursor = sqLiteDatabase.query("MY_CLINIC",
                columns,
                "CLINIC_ID = ?",
                new String[]{String.valueOf(clinicId)}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            try {
                jsonObject.put("CLINIC_NAME", cursor.getString(cursor.getColumnIndex("CLINIC_NAME")));
                jsonObject.put("CLINIC_ADDRESS", cursor.getString(cursor.getColumnIndex("CLINIC_ADDRESS")));
                jsonObject.put("CLINIC_CITY", cursor.getString(cursor.getColumnIndex("CLINIC_CITY")));
                jsonObject.put("CLINIC_PINCODE", cursor.getString(cursor.getColumnIndex("CLINIC_PINCODE")));
                jsonObject.put("CLINIC_PHONE", cursor.getString(cursor.getColumnIndex("CLINIC_PHONE")));
                jsonObject.put("CLINIC_FEES", cursor.getString(cursor.getColumnIndex("CLINIC_FEES")));
                jsonObject.put("CLINIC_LATITUDE", cursor.getString(cursor.getColumnIndex("CLINIC_LATITUDE")));
                jsonObject.put("CLINIC_LONGITUDE", cursor.getString(cursor.getColumnIndex("CLINIC_LONGITUDE")));
            } catch (JSONException e) {
                // A failed put leaves the object with only the keys added before it.
                e.printStackTrace();
            }
        }
        cursor.close();
        return jsonObject;
    }

    /**
     * Counts rows by running a full select and reading getCount.
     */
    public int getRowCount() {
        cursor = sqLiteDatabase.query("MY_CLINIC",
                columns,
                null, null, null, null, null);

        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}

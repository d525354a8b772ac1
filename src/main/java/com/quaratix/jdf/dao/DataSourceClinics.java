/*
 * Stores and reads clinic rows in the local CLINIC table through a writable SQLite database
 * obtained from DatabaseHelper. Callers construct it, call open() before any other method, and
 * call close() when done, because the database field is only assigned in open(). insertRecord maps
 * its ten string arguments one-to-one onto columns. Lookups return either lists of CLINIC_ID
 * values or a JSON object describing one clinic. Each query reassigns the shared cursor and list
 * fields, so one instance should serve one call at a time.
 */
package com.quaratix.jdf.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaratix.jdf.helpers.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSourceClinics {

    private DatabaseHelper databaseHelper;
    private SQLiteDatabase sqLiteDatabase;
    private ContentValues contentValues;
    private JSONObject jsonObject;
    private Cursor cursor;
    private ArrayList<String> arrayList;
    /**
     * Projection used by every query here; each name must match a CLINIC column, or getColumnIndex
     * returns -1 and the following getString call cannot read it.
     */
    private String[] columns={"CLINIC_ID","CLINIC_NAME","CLINIC_ADDRESS","CLINIC_CITY","DOCTOR_SPECIALITY","CLINIC_PHONE","CLINIC_FEES","CLINIC_LATITUDE","CLINIC_LONGITUDE","DOCTOR_ID"};

    public DataSourceClinics(Context mContext) {
        super();
        databaseHelper = new DatabaseHelper(mContext);
    }

    public void open()
    {
        // Creates or opens the database through the helper; until this runs sqLiteDatabase is null
        // and every other method fails.
        sqLiteDatabase = databaseHelper.getWritableDatabase();
    }

    public boolean isOpen()
    {
        return sqLiteDatabase.isOpen();
    }

    public void close()
    {
        sqLiteDatabase.close();
    }

    public void deleteRecord(){
        // A null where clause matches every row, so this empties the whole CLINIC table rather
        // than removing one clinic.
        this.sqLiteDatabase.delete("CLINIC",null,null);
    }

    public boolean insertRecord(String clinicId,String clinicName,String clinicAddress,String clinicCity,String clinicSpeciality,String clinicPhone,String clinicFees,
                                  String clinicLat,String clinicLong,String doctorId){
        contentValues = new ContentValues();
        contentValues.put("CLINIC_ID", clinicId);
        contentValues.put("CLINIC_NAME", clinicName);
        contentValues.put("CLINIC_ADDRESS", clinicAddress);
        contentValues.put("CLINIC_CITY", clinicCity);
        contentValues.put("DOCTOR_SPECIALITY", clinicSpeciality);
        contentValues.put("CLINIC_PHONE",clinicPhone);
        contentValues.put("CLINIC_FEES", clinicFees);
        contentValues.put("CLINIC_LATITUDE", clinicLat);
        contentValues.put("CLINIC_LONGITUDE",clinicLong);
        contentValues.put("DOCTOR_ID",doctorId);
        // insert() yields the new row id, or -1 on error, so the result is true only when the row
        // was written.
        return this.sqLiteDatabase.insert("CLINIC", null, contentValues) > -1;
    }

    public ArrayList<String> getAllClinicIds(){
        arrayList=new ArrayList<String>();
        cursor = this.sqLiteDatabase.query("CLINIC", columns, null, null, null, null, null);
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

    public ArrayList<String> getAllClinicIdsFromSpeciality(String speciality){
        arrayList=new ArrayList<String>();
        // The speciality is wrapped in % wildcards so it matches anywhere in DOCTOR_SPECIALITY:
        // 'Derma' matches 'Dermatology'. SQLite LIKE ignores ASCII case, and a null speciality
        // becomes the pattern %null%.
        cursor = this.sqLiteDatabase.query("CLINIC", columns, "DOCTOR_SPECIALITY LIKE ?", new String[]{"%"+speciality+"%"}, null, null, null);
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

    public ArrayList<String> getAllClinicIdsFromDoctorId(String doctorId){
        arrayList=new ArrayList<String>();
        // Exact match on DOCTOR_ID; one doctor may own several clinics, so the list can hold more
        // than one id.
        cursor = this.sqLiteDatabase.query("CLINIC", columns, "DOCTOR_ID=?", new String[]{String.valueOf(doctorId)}, null, null, null);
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

    public JSONObject getClinicDataFromId(String clinicId){
        jsonObject=new JSONObject();
        cursor = this.sqLiteDatabase.query("CLINIC", columns, "CLINIC_ID=?", new String[]{String.valueOf(clinicId)}, null, null, null);
        // With no matching row the returned object stays empty, and with several rows only the
        // first is read. CLINIC_ID itself is not copied into the result. A column holding null
        // leaves its key absent, because JSONObject.put removes the mapping for a null value.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            try {
                jsonObject.put("CLINIC_NAME",cursor.getString(cursor.getColumnIndex("CLINIC_NAME")));
                jsonObject.put("CLINIC_ADDRESS",cursor.getString(cursor.getColumnIndex("CLINIC_ADDRESS")));
                jsonObject.put("CLINIC_CITY",cursor.getString(cursor.getColumnIndex("CLINIC_CITY")));
                jsonObject.put("DOCTOR_SPECIALITY",cursor.getString(cursor.getColumnIndex("DOCTOR_SPECIALITY")));
                jsonObject.put("CLINIC_PHONE",cursor.getString(cursor.getColumnIndex("CLINIC_PHONE")));
                jsonObject.put("CLINIC_FEES",cursor.getString(cursor.getColumnIndex("CLINIC_FEES")));
                jsonObject.put("CLINIC_LATITUDE",cursor.getString(cursor.getColumnIndex("CLINIC_LATITUDE")));
                jsonObject.put("CLINIC_LONGITUDE",cursor.getString(cursor.getColumnIndex("CLINIC_LONGITUDE")));
                jsonObject.put("DOCTOR_ID",cursor.getString(cursor.getColumnIndex("DOCTOR_ID")));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return jsonObject;
    }

    public int getRowCount(){
        // The count is the size of a full-table query over the same projection.
        cursor = this.sqLiteDatabase.query("CLINIC",columns,null,null,null,null,null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}

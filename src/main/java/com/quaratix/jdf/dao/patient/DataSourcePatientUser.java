/*
 * Holds a patient profile in the PATIENT_USER table and maps it to and from the PatientUser bean.
 * One shared instance is available through getInstance, built on the DatabaseHelper returned by
 * DatabaseHelper.getInstance. Callers open() it, then insert the profile, update one column by
 * patient id, read it back, or fetch only the id. Reads take the first row returned, so the table
 * is treated as holding one patient.
 */
package com.quaratix.jdf.dao.patient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaratix.jdf.beans.PatientUser;
import com.quaratix.jdf.helpers.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class DataSourcePatientUser {

    private SQLiteDatabase sqLiteDatabase;
    private ContentValues contentValues;
    private DatabaseHelper databaseHelper;
    private ArrayList<String> list;
    private Cursor cursor;
    private JSONObject jsonObject;
    /**
     * Kept in a static field, so every caller of getInstance shares one object and its open or
     * closed database handle.
     */
    private static DataSourcePatientUser dataSourcePatientUser = null;
    private String[] columns = {
            "PATIENT_ID",
            "PATIENT_UNIQUE_ID",
            "PATIENT_NAME",
            "PATIENT_CITY",
            "PATIENT_GENDER",
            "PATIENT_DOB",
            "PATIENT_EMAIL",
            "PATIENT_MOBILE",
            "PATIENT_PASSWORD",
            "PATIENT_IMAGE"};

    /**
     * The constructor is public, so callers can also create objects apart from the one getInstance
     * hands out.
     */
    public DataSourcePatientUser(Context context) {
        databaseHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Synchronized so that two threads cannot both see null and build two objects. Only the first
     * call's context is used, and later contexts are ignored.
     */
    public static synchronized DataSourcePatientUser getInstance(Context context) {
        if (dataSourcePatientUser == null)
            dataSourcePatientUser = new DataSourcePatientUser(context);
        return dataSourcePatientUser;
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
        sqLiteDatabase.delete("PATIENT_USER", null, null);
    }

    /**
     * The column name is used exactly as given and written to rows whose PATIENT_ID equals id, and
     * nothing changes if no row matches. For example, updateRecord("PATIENT_CITY", "Pune", "7")
     * sets the city for patient 7.
     */
    public void updateRecord(String column, String value, String id) {
        contentValues = new ContentValues();
        contentValues.put(column, value);
        sqLiteDatabase.update("PATIENT_USER", contentValues, "PATIENT_ID=?", new String[]{String.valueOf(id)});
    }

    public boolean insertRecord(PatientUser patientUser) {
        contentValues = new ContentValues();
        contentValues.put("PATIENT_ID", patientUser.getId());
        contentValues.put("PATIENT_UNIQUE_ID", patientUser.getUniqueId());
        // getFirstName fills PATIENT_NAME, and getRecord reads it back through setFirstName.
        contentValues.put("PATIENT_NAME", patientUser.getFirstName());
        contentValues.put("PATIENT_CITY", patientUser.getCity());
        contentValues.put("PATIENT_GENDER", patientUser.getGender());
        contentValues.put("PATIENT_DOB", patientUser.getDob());
        contentValues.put("PATIENT_EMAIL", patientUser.getEmailId());
        contentValues.put("PATIENT_MOBILE", patientUser.getMobileNumber());
        contentValues.put("PATIENT_PASSWORD", patientUser.getPassword());
        contentValues.put("PATIENT_IMAGE", patientUser.getImage());
        return sqLiteDatabase.insert("PATIENT_USER", null, contentValues) > -1;
    }

    public PatientUser getRecord() {
        cursor = sqLiteDatabase.query("PATIENT_USER", columns, null, null, null, null, null);
        // With no rows, the object from PatientUser.getOurInstance() is returned without this
        // method setting any field.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return PatientUser.getOurInstance();
        }
        // Fields are copied from the first row only, onto the object returned by getOurInstance
        // rather than a newly built one.
        PatientUser patientUser = PatientUser.getOurInstance();
        patientUser.setId(cursor.getString(cursor.getColumnIndex("PATIENT_ID")));
        patientUser.setUniqueId(cursor.getString(cursor.getColumnIndex("PATIENT_UNIQUE_ID")));
        patientUser.setFirstName(cursor.getString(cursor.getColumnIndex("PATIENT_NAME")));
        patientUser.setCity(cursor.getString(cursor.getColumnIndex("PATIENT_CITY")));
        patientUser.setGender(cursor.getString(cursor.getColumnIndex("PATIENT_GENDER")));
        patientUser.setDob(cursor.getString(cursor.getColumnIndex("PATIENT_DOB")));
        patientUser.setEmailId(cursor.getString(cursor.getColumnIndex("PATIENT_EMAIL")));
        patientUser.setMobileNumber(cursor.getString(cursor.getColumnIndex("PATIENT_MOBILE")));
        patientUser.setPassword(cursor.getString(cursor.getColumnIndex("PATIENT_PASSWORD")));
        patientUser.setImage(cursor.getString(cursor.getColumnIndex("PATIENT_IMAGE")));
        cursor.close();
        return patientUser;
    }

    public String getSelfPatientID() {
        // Stays empty when the table has no rows, so callers receive "" rather than null.
        String id = "";
        cursor = sqLiteDatabase.query("PATIENT_USER", columns, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = cursor.getString(cursor.getColumnIndex("PATIENT_ID"));
        }
        cursor.close();
        return id;
    }
}

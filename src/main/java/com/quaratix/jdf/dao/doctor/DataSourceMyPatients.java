/*
 * Stores patient rows in the MY_PATIENTS table and maps them to and from Patient beans, through a
 * database handle that open() takes and close() releases. Instances are usually shared through
 * getInstance, which builds one lazily on top of DatabaseHelper.getInstance. Patients are written
 * whole from a Patient. They are changed one column at a time, and read back as beans (all rows, a
 * name search, or one id) or as a JSONArray of name, id and image. open() must run before any
 * other call, since it alone assigns sqLiteDatabase.
 */
package com.quaratix.jdf.dao.doctor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaratix.jdf.beans.Patient;
import com.quaratix.jdf.helpers.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSourceMyPatients {

    /**
     * Holds the instance that getInstance returns; it is created on the first call and kept from
     * then on.
     */
    private static DataSourceMyPatients dataSourceMyPatients = null;
    private SQLiteDatabase sqLiteDatabase;
    private DatabaseHelper databaseHelper;
    private ContentValues contentValues;
    /**
     * Each query method assigns a cursor here and closes it before returning a result.
     */
    private Cursor cursor;
    /**
     * Projection for every query. The bean-building loops read all nine columns by name, so each
     * has to stay in this list.
     */
    private String[] columns = {
            "PATIENT_ID",
            "PATIENT_UNIQUE_ID",
            "PATIENT_NAME",
            "PATIENT_CITY",
            "PATIENT_GENDER",
            "PATIENT_DOB",
            "PATIENT_EMAIL",
            "PATIENT_MOBILE",
            "PATIENT_IMAGE"
    };
    private ArrayList<String> arrayList;
    private JSONObject jsonObject;

    /**
     * Public, so callers can still build separate instances outside getInstance. Each such
     * instance needs its own open().
     */
    public DataSourceMyPatients(Context context) {
        databaseHelper = DatabaseHelper.getInstance(context);
    }


    /**
     * synchronized keeps two threads from both seeing null and building two instances. The context
     * from the first call is the only one used; later contexts are ignored.
     */
    public static synchronized DataSourceMyPatients getInstance(Context context) {

        // To ensure only one instance is created
        if (dataSourceMyPatients == null) {
            dataSourceMyPatients = new DataSourceMyPatients(context);
        }
        return dataSourceMyPatients;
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
        // A null where clause deletes every patient row, but the table stays.
        sqLiteDatabase.delete("MY_PATIENTS", null, null);
    }

    /**
     * Sets a single column, named by columnName, on each row whose PATIENT_ID matches. columnName
     * is used as the column key as given, so it must name a MY_PATIENTS column. update's row count
     * is discarded, so a caller cannot tell whether any row changed. For example, ("PATIENT_CITY",
     * "Pune", "17") changes only the city of patient 17.
     */
    public void updateRecord(String columnName, String columnValue, String patientId) {
        contentValues = new ContentValues();
        contentValues.put(columnName, columnValue);
        sqLiteDatabase.update("MY_PATIENTS", contentValues, "PATIENT_ID = ?", new String[]{String.valueOf(patientId)});
    }

    public boolean insertRecord(Patient patient) {
        contentValues = new ContentValues();
        contentValues.put("PATIENT_ID", patient.getId());
        contentValues.put("PATIENT_UNIQUE_ID", patient.getUniqueId());
        // firstName holds the whole PATIENT_NAME, which the name search below matches.
        contentValues.put("PATIENT_NAME", patient.getFirstName());
        contentValues.put("PATIENT_CITY", patient.getCity());
        contentValues.put("PATIENT_GENDER", patient.getGender());
        contentValues.put("PATIENT_DOB", patient.getDob());
        contentValues.put("PATIENT_EMAIL", patient.getEmailId());
        contentValues.put("PATIENT_MOBILE", patient.getMobileNumber());
        contentValues.put("PATIENT_IMAGE", patient.getImage());

        // insert returns -1 on failure, so the result is true exactly when a row was added.
        long id = sqLiteDatabase.insert("MY_PATIENTS", null, contentValues);

        return id > -1;
    }

    /**
     * Returns every patient as a bean, in query order. PATIENT_NAME goes back into firstName,
     * matching how insertRecord stores it. An empty table gives an empty list through the getCount
     * check.
     */
    public ArrayList<Patient> getMyPatientData() {
        ArrayList<Patient> arrayList = new ArrayList<>();
        cursor = sqLiteDatabase.query("MY_PATIENTS",
                columns, null, null, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Patient patient = new Patient();
                patient.setId(cursor.getString(cursor.getColumnIndex("PATIENT_ID")));
                patient.setUniqueId(cursor.getString(cursor.getColumnIndex("PATIENT_UNIQUE_ID")));
                patient.setFirstName(cursor.getString(cursor.getColumnIndex("PATIENT_NAME")));
                patient.setCity(cursor.getString(cursor.getColumnIndex("PATIENT_CITY")));
                patient.setGender(cursor.getString(cursor.getColumnIndex("PATIENT_GENDER")));
                patient.setDob(cursor.getString(cursor.getColumnIndex("PATIENT_DOB")));
                patient.setEmailId(cursor.getString(cursor.getColumnIndex("PATIENT_EMAIL")));
                patient.setMobileNumber(cursor.getString(cursor.getColumnIndex("PATIENT_MOBILE")));
                patient.setImage(cursor.getString(cursor.getColumnIndex("PATIENT_IMAGE")));

                arrayList.add(patient);

                cursor.moveToNext();
            }
        }

        cursor.close();
        return arrayList;
    }

    /**
     * Wraps the text in % on both sides, so it matches anywhere in PATIENT_NAME. For example, "ra"
     * becomes "%ra%", which matches "Rahul" and "Chandra". SQLite's LIKE ignores case for ASCII
     * letters. A % or _ inside the given text also acts as a wildcard.
     */
    public ArrayList<Patient> getMyPatientDataInBeanFromNameSearch(String patientName) {
        ArrayList<Patient> arrayListPatientData = new ArrayList<>();
        cursor = sqLiteDatabase.query("MY_PATIENTS",
                columns, "PATIENT_NAME LIKE ?", new String[]{"%" + patientName + "%"}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                Patient patient = new Patient();
                patient.setId(cursor.getString(cursor.getColumnIndex("PATIENT_ID")));
                patient.setUniqueId(cursor.getString(cursor.getColumnIndex("PATIENT_UNIQUE_ID")));
                patient.setFirstName(cursor.getString(cursor.getColumnIndex("PATIENT_NAME")));
                patient.setCity(cursor.getString(cursor.getColumnIndex("PATIENT_CITY")));
                patient.setGender(cursor.getString(cursor.getColumnIndex("PATIENT_GENDER")));
                patient.setDob(cursor.getString(cursor.getColumnIndex("PATIENT_DOB")));
                patient.setEmailId(cursor.getString(cursor.getColumnIndex("PATIENT_EMAIL")));
                patient.setMobileNumber(cursor.getString(cursor.getColumnIndex("PATIENT_MOBILE")));
                patient.setImage(cursor.getString(cursor.getColumnIndex("PATIENT_IMAGE")));

                arrayListPatientData.add(patient);

                cursor.moveToNext();
            }
        }

        cursor.close();
        return arrayListPatientData;
    }

    /**
     * Builds one JSONObject per row holding only name, id and image, in query order. An empty
     * table yields an empty array, since isAfterLast is true after moveToFirst on an empty cursor.
     */
    public JSONArray getAllPatientNameIds() {

        JSONArray jArray = new JSONArray();
        cursor = sqLiteDatabase.query("MY_PATIENTS",
                columns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The try is inside the loop, so a failed put drops only that row's object and the
            // loop goes on to the next row.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("PATIENT_NAME", cursor.getString(cursor.getColumnIndex("PATIENT_NAME")));
                jsonObject.put("PATIENT_ID", cursor.getString(cursor.getColumnIndex("PATIENT_ID")));
                jsonObject.put("PATIENT_IMAGE", cursor.getString(cursor.getColumnIndex("PATIENT_IMAGE")));

                jArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();
        return jArray;
    }

    /**
     * An id with no row returns a Patient with none of its fields set, not null. If rows share the
     * id, only the first is read.
     */
    public Patient getPatientDataFromId(String patientId) {
        Patient patient = new Patient();

        cursor = sqLiteDatabase.query("MY_PATIENTS",
                columns,
                "PATIENT_ID = ?",
                new String[]{String.valueOf(patientId)}, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            patient.setId(cursor.getString(cursor.getColumnIndex("PATIENT_ID")));
            patient.setUniqueId(cursor.getString(cursor.getColumnIndex("PATIENT_UNIQUE_ID")));
            patient.setFirstName(cursor.getString(cursor.getColumnIndex("PATIENT_NAME")));
            patient.setCity(cursor.getString(cursor.getColumnIndex("PATIENT_CITY")));
            patient.setGender(cursor.getString(cursor.getColumnIndex("PATIENT_GENDER")));
            patient.setDob(cursor.getString(cursor.getColumnIndex("PATIENT_DOB")));
            patient.setEmailId(cursor.getString(cursor.getColumnIndex("PATIENT_EMAIL")));
            patient.setMobileNumber(cursor.getString(cursor.getColumnIndex("PATIENT_MOBILE")));
            patient.setImage(cursor.getString(cursor.getColumnIndex("PATIENT_IMAGE")));
        }

        cursor.close();
        return patient;
    }
}

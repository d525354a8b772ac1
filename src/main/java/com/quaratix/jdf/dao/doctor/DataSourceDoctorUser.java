/*
 * Stores doctor profile rows in the DOCTOR_USER table and maps them to and from a DoctorUser bean.
 * One shared instance can be obtained through getInstance, and it uses the helper returned by
 * DatabaseHelper.getInstance. After open(), a caller inserts a full profile, changes one column at
 * a time with updateRecord, reads the first row back through getRecord or just its DOCTOR_ID
 * through getSelfDoctorID, or clears the table. Reads look only at the first row returned, so the
 * table is used as if it held a single profile.
 */
package com.quaratix.jdf.dao.doctor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.helpers.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class DataSourceDoctorUser {

    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static DataSourceDoctorUser dataSourceDoctorUser = null;

    private String[] columns = {"DOCTOR_ID", "DOCTOR_UNIQUE_ID", "DOCTOR_FIRST_NAME", "DOCTOR_MIDDLE_NAME",
            "DOCTOR_LAST_NAME", "DOCTOR_CITY", "DOCTOR_GENDER", "DOCTOR_BIRTH_DATE", "DOCTOR_MOBILE",
            "DOCTOR_EMAIL", "DOCTOR_PASSWORD", "DOCTOR_GRADUATION", "DOCTOR_POST_GRADUATION",
            "DOCTOR_SPECIALITY", "DOCTOR_IMAGE", "DOCTOR_SERVICES_OFFERED", "DOCTOR_MCR_NUMBER", "IS_MOBILE_HIDE",
            "APPOINTMENT_MOBILE"};
    private SQLiteDatabase sqLiteDatabase;
    private ContentValues contentValues;
    private DatabaseHelper databaseHelper;
    private Cursor cursor;
    private ArrayList<String> list;
    private JSONObject jsonObject;

    /**
     * Public as well, so code that calls it directly gets a separate object that does not share
     * the cached instance's database field.
     */
    public DataSourceDoctorUser(Context context) {
        databaseHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Synchronized so two threads cannot both see null and create two instances; the Context
     * passed on the first call is the one used, and later ones are ignored.
     */
    public static synchronized DataSourceDoctorUser getInstance(Context context) {
        if (dataSourceDoctorUser == null) {
            dataSourceDoctorUser = new DataSourceDoctorUser(context);
        }
        return dataSourceDoctorUser;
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
        sqLiteDatabase.delete("DOCTOR_USER", null, null);
    }

    /**
     * Sets one column, named by columName, to value for the rows whose DOCTOR_ID matches; for
     * example updateRecord("DOCTOR_CITY", newCity, id) changes only the city. The column name goes
     * into ContentValues as a key, so it must be a real column of DOCTOR_USER.
     */
    public void updateRecord(String columName, String value, String doctorID) {
        contentValues = new ContentValues();
        contentValues.put(columName, value);
        sqLiteDatabase.update("DOCTOR_USER", contentValues, "DOCTOR_ID=?", new String[] { String.valueOf(doctorID) });
    }

    public boolean insertRecord(DoctorUser doctorUser) {

        contentValues = new ContentValues();
        contentValues.put("DOCTOR_ID", doctorUser.getId());
        contentValues.put("DOCTOR_UNIQUE_ID", doctorUser.getUniqueId());
        contentValues.put("DOCTOR_FIRST_NAME", doctorUser.getFirstName());
        contentValues.put("DOCTOR_MIDDLE_NAME", doctorUser.getMiddleName());
        contentValues.put("DOCTOR_LAST_NAME", doctorUser.getLastName());
        contentValues.put("DOCTOR_CITY", doctorUser.getCity());
        contentValues.put("DOCTOR_GENDER", doctorUser.getGender());
        contentValues.put("DOCTOR_BIRTH_DATE", doctorUser.getDob());
        contentValues.put("DOCTOR_EMAIL", doctorUser.getEmailId());
        contentValues.put("DOCTOR_MOBILE", doctorUser.getMobileNumber());
        contentValues.put("DOCTOR_PASSWORD", doctorUser.getPassword());
        contentValues.put("DOCTOR_GRADUATION", doctorUser.getGraduation());
        contentValues.put("DOCTOR_POST_GRADUATION", doctorUser.getPostGraduation());
        contentValues.put("DOCTOR_SPECIALITY", doctorUser.getSpeciality());
        contentValues.put("DOCTOR_MCR_NUMBER", doctorUser.getMedicalCounselRegistrationNumber());
        contentValues.put("DOCTOR_IMAGE", doctorUser.getImage());
        contentValues.put("IS_MOBILE_HIDE", doctorUser.getIsMobileHide());
        contentValues.put("DOCTOR_SERVICES_OFFERED", doctorUser.getServicesOffered());
        contentValues.put("APPOINTMENT_MOBILE", doctorUser.getAppointmentMobile());
        // The bean's values are stored as given; a -1 from insert marks a failed write and makes
        // this return false.
        long id = sqLiteDatabase.insert("DOCTOR_USER", null, contentValues);
        return id > -1;
    }

    // Get entire record in DoctorUser object
    public DoctorUser getRecord() {

        // Values are written into the object from DoctorUser.getOurInstance(), and that same
        // object is returned. With an empty table the cursor has no first row and the reads below
        // throw, so a profile must be present.
        cursor = sqLiteDatabase.query("DOCTOR_USER", columns, null, null, null, null, null);
        cursor.moveToFirst();
        final DoctorUser doctorUser = DoctorUser.getOurInstance();
        doctorUser.setId(cursor.getString(cursor.getColumnIndex("DOCTOR_ID")));
        doctorUser.setUniqueId(cursor.getString(cursor.getColumnIndex("DOCTOR_UNIQUE_ID")));
        doctorUser.setFirstName(cursor.getString(cursor.getColumnIndex("DOCTOR_FIRST_NAME")));
        doctorUser.setMiddleName(cursor.getString(cursor.getColumnIndex("DOCTOR_MIDDLE_NAME")));
        doctorUser.setLastName(cursor.getString(cursor.getColumnIndex("DOCTOR_LAST_NAME")));
        doctorUser.setCity(cursor.getString(cursor.getColumnIndex("DOCTOR_CITY")));
        doctorUser.setGender(cursor.getString(cursor.getColumnIndex("DOCTOR_GENDER")));
        doctorUser.setDob(cursor.getString(cursor.getColumnIndex("DOCTOR_BIRTH_DATE")));
        doctorUser.setEmailId(cursor.getString(cursor.getColumnIndex("DOCTOR_EMAIL")));
        doctorUser.setMobileNumber(cursor.getString(cursor.getColumnIndex("DOCTOR_MOBILE")));
        doctorUser.setPassword(cursor.getString(cursor.getColumnIndex("DOCTOR_PASSWORD")));
        doctorUser.setCity(cursor.getString(cursor.getColumnIndex("DOCTOR_CITY")));
        doctorUser.setImage(cursor.getString(cursor.getColumnIndex("DOCTOR_IMAGE")));
        doctorUser.setGraduation(cursor.getString(cursor.getColumnIndex("DOCTOR_GRADUATION")));
        doctorUser.setPostGraduation(cursor.getString(cursor.getColumnIndex("DOCTOR_POST_GRADUATION")));
        doctorUser.setSpeciality(cursor.getString(cursor.getColumnIndex("DOCTOR_SPECIALITY")));
        doctorUser.setMedicalCounselRegistrationNumber(cursor.getString(cursor.getColumnIndex("DOCTOR_MCR_NUMBER")));
        doctorUser.setIsMobileHide(cursor.getString(cursor.getColumnIndex("IS_MOBILE_HIDE")));
        doctorUser.setServicesOffered(cursor.getString(cursor.getColumnIndex("DOCTOR_SERVICES_OFFERED")));
        doctorUser.setAppointmentMobile(cursor.getString(cursor.getColumnIndex("APPOINTMENT_MOBILE")));
        cursor.close();
        return doctorUser;
    }

    /**
     * Returns the DOCTOR_ID of the first row, or an empty string when the table has no rows, so
     * callers can check for a stored profile without reading from an empty cursor.
     */
    public String getSelfDoctorID() {
        cursor = sqLiteDatabase.query("DOCTOR_USER", columns, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String id = cursor.getString(cursor.getColumnIndex("DOCTOR_ID"));
            cursor.close();
            return id;
        } else {
            cursor.close();
            return "";
        }
    }

}

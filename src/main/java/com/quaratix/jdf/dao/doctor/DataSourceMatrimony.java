/*
 * Caches matrimony profiles in the MATRIMONY table and answers lookups and searches over them.
 * After open(), callers insert rows field by field, fetch one profile as a JSONObject by ID, list
 * the distinct cities or educations, or search by gender, age range and city to get the matching
 * IDs. IDs from a search can then be passed one by one to getMatrimonyDataFromID to load each
 * profile. Each query reuses the cursor field and closes it before returning.
 */
package com.quaratix.jdf.dao.doctor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaratix.jdf.helpers.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSourceMatrimony {

    /**
     * Projection for every query; getUniqueCities and getUniqueEducations also select these
     * columns while grouping, so columns other than the grouped one come from some row of each
     * group and are not read.
     */
    private String[] columns = { "MATRIMONY_ID", "MATRIMONY_NAME", "MATRIMONY_GENDER", "MATRIMONY_IMAGE",
            "MATRIMONY_DOB", "MATRIMONY_AGE", "MATRIMONY_CITY", "MATRIMONY_EDUCATION", "MATRIMONY_OCCUPATION",
            "FAMILY_MEMBER_RELATION", "DOCTOR_ID", "DOCTOR_NAME"};
    private SQLiteDatabase sqLiteDatabase;
    private ContentValues contentValues;
    private DatabaseHelper databaseHelper;
    private Cursor cursor;
    private ArrayList<String> results;
    private JSONObject jsonObject;
    private JSONArray jsonArray;

    public DataSourceMatrimony(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * Must be called first; every other method uses sqLiteDatabase, which is null until this runs.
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
        sqLiteDatabase.delete("MATRIMONY", null, null);
    }

    public boolean insertRecord(String matrimonyID, String matrimonyName, String matrimonyGender, String matrimonyImage,
                                String matrimonyDOB, String matrimonyAge, String matrimonyCity, String matrimonyEducation,
                                String matrimonyOccupation, String matrimonyFamilyMemberRelation,
                                String doctorID, String doctorName) {

        contentValues = new ContentValues();
        contentValues.put("MATRIMONY_ID", matrimonyID);
        contentValues.put("MATRIMONY_NAME", matrimonyName);
        contentValues.put("MATRIMONY_GENDER", matrimonyGender);
        contentValues.put("MATRIMONY_IMAGE", matrimonyImage);
        contentValues.put("MATRIMONY_DOB", matrimonyDOB);
        contentValues.put("MATRIMONY_AGE", matrimonyAge);
        contentValues.put("MATRIMONY_CITY", matrimonyCity);
        contentValues.put("MATRIMONY_EDUCATION", matrimonyEducation);
        contentValues.put("MATRIMONY_OCCUPATION", matrimonyOccupation);
        contentValues.put("FAMILY_MEMBER_RELATION", matrimonyFamilyMemberRelation);
        contentValues.put("DOCTOR_ID", doctorID);
        contentValues.put("DOCTOR_NAME", doctorName);
        // Age arrives as a String like the other fields, which is why searchMatrimony casts
        // MATRIMONY_AGE to INTEGER before the range check; insert returns -1 on failure.
        long id = sqLiteDatabase.insert("MATRIMONY", null, contentValues);
        return id > -1;
    }


    /**
     * Needs a row with this ID: with no match the cursor has no first row and the reads below
     * throw. MATRIMONY_ID is not copied into the result, since the caller already has it.
     */
    public JSONObject getMatrimonyDataFromID(String matrimonyID) {
        cursor = sqLiteDatabase.query("MATRIMONY", columns, "MATRIMONY_ID = ?",
                new String[] { String.valueOf(matrimonyID) }, null, null, null);
        cursor.moveToFirst();
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("MATRIMONY_NAME", cursor.getString(cursor.getColumnIndex("MATRIMONY_NAME")));
            jsonObject.put("MATRIMONY_GENDER", cursor.getString(cursor.getColumnIndex("MATRIMONY_GENDER")));
            jsonObject.put("MATRIMONY_IMAGE", cursor.getString(cursor.getColumnIndex("MATRIMONY_IMAGE")));
            jsonObject.put("MATRIMONY_DOB", cursor.getString(cursor.getColumnIndex("MATRIMONY_DOB")));
            jsonObject.put("MATRIMONY_DOB", cursor.getString(cursor.getColumnIndex("MATRIMONY_DOB")));
            jsonObject.put("MATRIMONY_AGE", cursor.getString(cursor.getColumnIndex("MATRIMONY_AGE")));
            jsonObject.put("MATRIMONY_CITY", cursor.getString(cursor.getColumnIndex("MATRIMONY_CITY")));
            jsonObject.put("MATRIMONY_EDUCATION", cursor.getString(cursor.getColumnIndex("MATRIMONY_EDUCATION")));
            jsonObject.put("MATRIMONY_OCCUPATION", cursor.getString(cursor.getColumnIndex("MATRIMONY_OCCUPATION")));
            jsonObject.put("FAMILY_MEMBER_RELATION", cursor.getString(cursor.getColumnIndex("FAMILY_MEMBER_RELATION")));
            jsonObject.put("DOCTOR_ID", cursor.getString(cursor.getColumnIndex("DOCTOR_ID")));
            jsonObject.put("DOCTOR_NAME", cursor.getString(cursor.getColumnIndex("DOCTOR_NAME")));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();
        return jsonObject;
    }


    /**
     * Grouping by MATRIMONY_CITY returns one row per distinct city, and only the city is read from
     * each group. No ORDER BY is given, so the order is not fixed.
     */
    public ArrayList<String> getUniqueCities() {
        // The results field gets a new list on each call, so a list returned earlier is not
        // changed by later calls.
        results = new ArrayList<>();
        cursor = sqLiteDatabase.query("MATRIMONY", columns, null, null, "MATRIMONY_CITY", null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            results.add( cursor.getString(cursor.getColumnIndex("MATRIMONY_CITY")) );
            cursor.moveToNext();
        }
        cursor.close();
        return results;
    }


    /**
     * Same grouping as getUniqueCities, on MATRIMONY_EDUCATION: one value per distinct education,
     * in no fixed order.
     */
    public ArrayList<String> getUniqueEducations() {
        results = new ArrayList<>();
        cursor = sqLiteDatabase.query("MATRIMONY", columns, null, null, "MATRIMONY_EDUCATION", null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            results.add( cursor.getString(cursor.getColumnIndex("MATRIMONY_EDUCATION")) );
            cursor.moveToNext();
        }
        cursor.close();
        return results;
    }

    /**
     * Returns the IDs of rows matching gender, an inclusive age range and, optionally, city. For
     * example, gender "2" (bride), ages "25" to "30" and a selected city give three conditions with
     * args [2, city, 25, 30]; both 25 and 30 match. isCitySelected is unboxed, so it must not
     * be null.
     */
    public ArrayList<String> searchMatrimony(String gender, String ageFrom, String ageTo, Boolean isCitySelected,
                                             String city) {
        // Placeholders and args are appended in the same order, gender, then city, then the two
        // ages, because ? markers bind by position.
        ArrayList<String> args = new ArrayList<>();
        String query = "";
        // Each optional condition ends in " AND " so the age range can always close the clause.
        query += "MATRIMONY_GENDER = ? AND ";
        args.add(String.valueOf(gender));
        // Without a city the clause has two conditions and args [gender, ageFrom, ageTo]; city is
        // then ignored even if it holds a value.
        if (isCitySelected) {
            query += "MATRIMONY_CITY = ? AND ";
            args.add(String.valueOf(city));
        }
        // Bound ages are converted to numbers when compared with the INTEGER cast
        query += "CAST (MATRIMONY_AGE AS INTEGER)  BETWEEN ? AND ?";
        args.add(String.valueOf(ageFrom));
        args.add(String.valueOf(ageTo));

        results = new ArrayList<>();
        // toArray(new String[0]) yields a String[] sized to the args, three or four entries here.
        cursor = sqLiteDatabase.query("MATRIMONY", columns, query, args.toArray(new String[0]), null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            results.add( cursor.getString(cursor.getColumnIndex("MATRIMONY_ID")) );
            cursor.moveToNext();
        }
        cursor.close();
        return results;
    }



    /**
     * Runs a full select and returns getCount, closing the cursor before returning the number.
     */
    public int getRowCount() {
        cursor = sqLiteDatabase.query("MATRIMONY", columns, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

}

/*
 * Reads and writes rows of the MEMBERS_FAMILY table through one database handle that open() takes
 * from a new DatabaseHelper and close() releases. Each row is written whole from eight string
 * values. Rows are read back as a JSONObject keyed by column name, a list of ids, or a row count.
 * open() must run before any other method, since it alone assigns sqLiteDatabase.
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

public class DataSourceMembersFamily {

    private SQLiteDatabase sqLiteDatabase;
    private DatabaseHelper databaseHelper;
    private ContentValues contentValues;
    /**
     * Each query method puts a new cursor here and closes it before it returns a result, so no
     * cursor carries state from one call to the next.
     */
    private Cursor cursor;
    /**
     * Projection for every query. Each column read through getColumnIndex must be listed here,
     * since a column left out gives index -1.
     */
    private String[] columns = {
            "FAMILY_MEMBER_ID",
            "FAMILY_MEMBER_NAME",
            "FAMILY_MEMBER_IMAGE",
            "FAMILY_MEMBER_RELATION",
            "MATRIMONY_AVAILABLE",
            "FAMILY_MEMBER_DOB",
            "FAMILY_MEMBER_EDUCATION",
            "FAMILY_MEMBER_OCCUPATION"
    };
    private ArrayList<String> arrayList;
    private JSONObject jsonObject;
    private JSONArray jsonArray;

    public DataSourceMembersFamily(Context context) {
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
     * A null where clause removes every row of MEMBERS_FAMILY, but the table itself stays.
     */
    public void deleteRecord() {
        sqLiteDatabase.delete("MEMBERS_FAMILY", null, null);
    }

    // INSERT MEMBERS FAMILY.
    public boolean insertRecord(String familyMemberID,
                                String familyMemberName,
                                String familyMemberImage,
                                String familyMemberRelation,
                                String matrimonyAvailable,
                                String familyMemberDOB,
                                String familyMemberEducation,
                                String familyMemberOccupation) {

        // A fresh ContentValues on each call, so no value from an earlier insert is carried over.
        contentValues = new ContentValues();
        contentValues.put("FAMILY_MEMBER_ID", familyMemberID);
        contentValues.put("FAMILY_MEMBER_NAME", familyMemberName);
        contentValues.put("FAMILY_MEMBER_IMAGE", familyMemberImage);
        contentValues.put("FAMILY_MEMBER_RELATION", familyMemberRelation);
        contentValues.put("MATRIMONY_AVAILABLE", matrimonyAvailable);
        contentValues.put("FAMILY_MEMBER_DOB", familyMemberDOB);
        contentValues.put("FAMILY_MEMBER_EDUCATION", familyMemberEducation);
        contentValues.put("FAMILY_MEMBER_OCCUPATION", familyMemberOccupation);

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so the method
        // returns true exactly when a row was added.
        long id = sqLiteDatabase.insert("MEMBERS_FAMILY", null, contentValues);

        return id > -1;
    }

    /**
     * Expects a row with this id, because the cursor is read at its first row without a check that
     * one exists. Only that first matching row is used, and FAMILY_MEMBER_ID is not put into the
     * result. String.valueOf keeps the id text as given; a null id becomes the text "null".
     */
    public JSONObject getFamilyMemberDataFromID(String familyMemberID) {
        cursor = sqLiteDatabase.query("MEMBERS_FAMILY",
                columns,
                "FAMILY_MEMBER_ID = ?",
                new String[]{String.valueOf(familyMemberID)}, null, null, null);
        cursor.moveToFirst();

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("FAMILY_MEMBER_NAME", cursor.getString(cursor.getColumnIndex("FAMILY_MEMBER_NAME")));
            jsonObject.put("FAMILY_MEMBER_IMAGE", cursor.getString(cursor.getColumnIndex("FAMILY_MEMBER_IMAGE")));
            jsonObject.put("FAMILY_MEMBER_RELATION", cursor.getString(cursor.getColumnIndex("FAMILY_MEMBER_RELATION")));
            jsonObject.put("MATRIMONY_AVAILABLE", cursor.getString(cursor.getColumnIndex("MATRIMONY_AVAILABLE")));
            jsonObject.put("FAMILY_MEMBER_DOB", cursor.getString(cursor.getColumnIndex("FAMILY_MEMBER_DOB")));
            jsonObject.put("FAMILY_MEMBER_EDUCATION", cursor.getString(cursor.getColumnIndex("FAMILY_MEMBER_EDUCATION")));
            jsonObject.put("FAMILY_MEMBER_OCCUPATION", cursor.getString(cursor.getColumnIndex("FAMILY_MEMBER_OCCUPATION")));
        } catch (JSONException e) {
            // A failed put stops filling the object, and the keys added so far are still returned.
            e.printStackTrace();
        }

        cursor.close();
        return jsonObject;
    }

    /**
     * Ids come back in the order the query yields them. An empty table gives an empty list,
     * because isAfterLast is already true after moveToFirst on an empty cursor.
     */
    public ArrayList<String> getAllFamilyMemberIds() {
        ArrayList<String> familyMemberIds = new ArrayList<>();

        cursor = sqLiteDatabase.query("MEMBERS_FAMILY", columns, null, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                familyMemberIds.add(cursor.getString(cursor.getColumnIndex("FAMILY_MEMBER_ID")));
                cursor.moveToNext();
            }
        }

        cursor.close();
        return familyMemberIds;
    }

    /**
     * Counts rows by running the full select and reading getCount, not by a COUNT query.
     */
    public int getRowCount() {

        cursor = sqLiteDatabase.query("MEMBERS_FAMILY",
                columns,
                null, null, null, null, null);

        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}

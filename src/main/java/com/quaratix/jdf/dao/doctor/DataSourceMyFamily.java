/*
 * Keeps family-member rows in the MY_FAMILY table, using the same eight columns as
 * DataSourceMembersFamily, but adds per-row update and delete. One database handle comes from
 * open() and is released by close(), and every other call needs open() first. Writes take all
 * eight values as strings. Reads return one member as a JSONObject keyed by column name, all
 * member ids, or the row count. Each query closes its cursor before returning its result.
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

public class DataSourceMyFamily {

    private SQLiteDatabase sqLiteDatabase;
    private DatabaseHelper databaseHelper;
    private ContentValues contentValues;
    /**
     * Each query method assigns a cursor here and closes it before returning, so the field carries
     * nothing between calls.
     */
    private Cursor cursor;
    /**
     * Projection for every query. Any column read with getColumnIndex must appear here, or its
     * index is -1.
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

    public DataSourceMyFamily(Context context) {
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
        // A null where clause removes every row of MY_FAMILY while keeping the table.
        sqLiteDatabase.delete("MY_FAMILY", null, null);
    }

    public void deleteSpecificRecord(String familyMemberId) {
        // Deletes every row whose FAMILY_MEMBER_ID equals the given id. An unknown id deletes
        // nothing. String.valueOf turns a null id into the text "null".
        sqLiteDatabase.delete("MY_FAMILY", "FAMILY_MEMBER_ID = ?", new String[]{String.valueOf(familyMemberId)});
    }

    // INSERT MY FAMILY
    public boolean insertRecord(String familyMemberID,
                                String familyMemberName,
                                String familyMemberImage,
                                String familyMemberRelation,
                                String matrimonyAvailable,
                                String familyMemberDOB,
                                String familyMemberEducation,
                                String familyMemberOccupation) {

        // A new ContentValues per call, so no value from an earlier write leaks into this row.
        contentValues = new ContentValues();
        contentValues.put("FAMILY_MEMBER_ID", familyMemberID);
        contentValues.put("FAMILY_MEMBER_NAME", familyMemberName);
        contentValues.put("FAMILY_MEMBER_IMAGE", familyMemberImage);
        contentValues.put("FAMILY_MEMBER_RELATION", familyMemberRelation);
        contentValues.put("MATRIMONY_AVAILABLE", matrimonyAvailable);
        contentValues.put("FAMILY_MEMBER_DOB", familyMemberDOB);
        contentValues.put("FAMILY_MEMBER_EDUCATION", familyMemberEducation);
        contentValues.put("FAMILY_MEMBER_OCCUPATION", familyMemberOccupation);

        long id = sqLiteDatabase.insert("MY_FAMILY", null, contentValues);

        // insert returns -1 on failure and the new row id otherwise, so true means a row was
        // added.
        return id > -1;
    }

    /**
     * Replaces all eight columns of each row with this FAMILY_MEMBER_ID, writing the id back
     * unchanged. update returns how many rows it changed, so an unknown id returns false.
     */
    public boolean updateRecord(String familyMemberID,
                                String familyMemberName,
                                String familyMemberImage,
                                String familyMemberRelation,
                                String matrimonyAvailable,
                                String familyMemberDOB,
                                String familyMemberEducation,
                                String familyMemberOccupation) {
        contentValues = new ContentValues();
        contentValues.put("FAMILY_MEMBER_ID", familyMemberID);
        contentValues.put("FAMILY_MEMBER_NAME", familyMemberName);
        contentValues.put("FAMILY_MEMBER_IMAGE", familyMemberImage);
        contentValues.put("FAMILY_MEMBER_RELATION", familyMemberRelation);
        contentValues.put("MATRIMONY_AVAILABLE", matrimonyAvailable);
        contentValues.put("FAMILY_MEMBER_DOB", familyMemberDOB);
        contentValues.put("FAMILY_MEMBER_EDUCATION", familyMemberEducation);
        contentValues.put("FAMILY_MEMBER_OCCUPATION", familyMemberOccupation);

        long updateResult = sqLiteDatabase.update("MY_FAMILY", contentValues, "FAMILY_MEMBER_ID = ?", new String[]{String.valueOf(familyMemberID)});

        return updateResult > 0;
    }

    /**
     * An id with no row gives an empty object. If several rows share the id, only the first one
     * returned is used. The id is not copied into the result.
     */
    public JSONObject getFamilyMemberDataFromID(String familyMemberID) {
        cursor = sqLiteDatabase.query("MY_FAMILY",
                columns,
                "FAMILY_MEMBER_ID = ?",
                new String[]{String.valueOf(familyMemberID)}, null, null, null);
        // moveToFirst returns false on an empty cursor. Closing the cursor before the early return
        // keeps it from staying open.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return new JSONObject();
        }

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
            // If a put fails, the keys added before it are still returned.
            e.printStackTrace();
        }

        cursor.close();
        return jsonObject;
    }

    /**
     * Ids come back in query order. An empty table yields an empty list, because isAfterLast is
     * true right after moveToFirst on an empty cursor.
     */
    public ArrayList<String> getAllFamilyMemberIds() {
        ArrayList<String> familyMemberIds = new ArrayList<>();

        cursor = sqLiteDatabase.query("MY_FAMILY", columns, null, null, null, null, null);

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
     * Counts rows by running a full select and reading getCount.
     */
    public int getRowCount() {
        cursor = sqLiteDatabase.query("MY_FAMILY", columns, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}

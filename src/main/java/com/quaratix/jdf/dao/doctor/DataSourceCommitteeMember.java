/*
 * Keeps a local copy of committee members in the COMMITTEE_MEMBER table, mapping each row to and
 * from a Committee bean. Callers call open() first, then insert beans one at a time, read them all
 * back as a list, count them or clear the table, and call close() at the end. Queries share the
 * cursor field and select the columns listed in the columns array.
 */
package com.quaratix.jdf.dao.doctor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaratix.jdf.beans.Committee;
import com.quaratix.jdf.helpers.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class DataSourceCommitteeMember {

    private String[] columns = { "COMMITTEE_MEMBER_ID", "COMMITTEE_MEMBER_NAME", "COMMITTEE_MEMBER_DESIGNATION",
            "COMMITTEE_MEMBER_IMAGE", "COMMITTEE_MEMBER_MOBILE"};
    private SQLiteDatabase sqLiteDatabase;
    private ContentValues contentValues;
    private DatabaseHelper databaseHelper;
    private Cursor cursor;
    private ArrayList<String> list;
    private JSONObject jsonObject;

    public DataSourceCommitteeMember(Context context) {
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
        sqLiteDatabase.delete("COMMITTEE_MEMBER", null, null);
    }

    /**
     * Each Committee getter feeds the column of the same meaning; insert yields -1 on failure, so
     * the result is true only when the row was written.
     */
    public boolean insertRecord(Committee committee) {

        contentValues = new ContentValues();
        contentValues.put("COMMITTEE_MEMBER_ID", committee.getId());
        contentValues.put("COMMITTEE_MEMBER_NAME", committee.getName());
        contentValues.put("COMMITTEE_MEMBER_DESIGNATION", committee.getDesignation());
        contentValues.put("COMMITTEE_MEMBER_IMAGE", committee.getImage());
        contentValues.put("COMMITTEE_MEMBER_MOBILE", committee.getMobile());
        long id = sqLiteDatabase.insert("COMMITTEE_MEMBER", null, contentValues);
        return id > -1;
    }

    // Get all data in Bean
    public ArrayList<Committee> getAllDataInBean() {

        // Builds one new Committee per row in cursor order; an empty table gives an empty list
        // because isAfterLast is true right after moveToFirst.
        ArrayList<Committee> results = new ArrayList<>();
        cursor = sqLiteDatabase.query("COMMITTEE_MEMBER", columns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Committee committee = new Committee();
            committee.setId(cursor.getString(cursor.getColumnIndex("COMMITTEE_MEMBER_ID")));
            committee.setName(cursor.getString(cursor.getColumnIndex("COMMITTEE_MEMBER_NAME")));
            committee.setDesignation(cursor.getString(cursor.getColumnIndex("COMMITTEE_MEMBER_DESIGNATION")));
            committee.setImage(cursor.getString(cursor.getColumnIndex("COMMITTEE_MEMBER_IMAGE")));
            committee.setMobile(cursor.getString(cursor.getColumnIndex("COMMITTEE_MEMBER_MOBILE")));
            results.add(committee);
            cursor.moveToNext();
        }
        return results;
    }

    public int getRowCount() {
        // Counts rows by running the same full query as getAllDataInBean and reading getCount, so
        // the value matches the size of that list.
        cursor = sqLiteDatabase.query("COMMITTEE_MEMBER", columns, null, null, null, null, null);
        return cursor.getCount();
    }

}

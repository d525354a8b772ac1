/*
 * Wraps the SPECIALITY table reached through DatabaseHelper. A caller calls open() to get a
 * writable handle, then inserts id/title pairs, clears the table, counts rows or reads back the
 * distinct titles as a sorted list. Every query and write goes through the sqLiteDatabase field,
 * so open() must run first. After close(), open() has to run again before further use.
 */
package com.quaratix.jdf.dao.doctor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaratix.jdf.helpers.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class DataSourceSpeciality {

    private SQLiteDatabase sqLiteDatabase;
    private ContentValues contentValues;
    private DatabaseHelper databaseHelper;
    private ArrayList<String> arrayList;
    private Cursor cursor;
    private JSONObject jsonObject;
    private String[] columns = {
            "SPECIALITY_ID",
            "SPECIALITY_TITLE"};

    /**
     * Each instance builds its own DatabaseHelper, and no database handle exists until open()
     * runs.
     */
    public DataSourceSpeciality(Context context) {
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
        sqLiteDatabase.delete("SPECIALITY", null, null);
    }

    public boolean insertRecord(String id, String title) {
        contentValues = new ContentValues();
        contentValues.put("SPECIALITY_ID", id);
        contentValues.put("SPECIALITY_TITLE", title);
        // SQLiteDatabase.insert returns -1 on failure, so any row id of zero or more counts as
        // success.
        return sqLiteDatabase.insert("SPECIALITY", null, contentValues) > -1;
    }

    public ArrayList<String> getAllSpecialityNames() {
        arrayList = new ArrayList<>();
        // Grouping by SPECIALITY_TITLE yields one row per distinct title, so stored titles "ENT",
        // "Dermatology", "ENT" come back as two entries.
        cursor = sqLiteDatabase.query("SPECIALITY", columns, null, null, "SPECIALITY_TITLE", null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                arrayList.add(cursor.getString(cursor.getColumnIndex("SPECIALITY_TITLE")));
                cursor.moveToNext();
            }
        }
        // Natural String order is case-sensitive, so "Zoology" sorts before "anatomy".
        Collections.sort(arrayList);
        return arrayList;
    }

    public int getRowCount() {
        cursor = sqLiteDatabase.query("SPECIALITY", columns, null, null, null, null, null);
        return cursor.getCount();
    }
}

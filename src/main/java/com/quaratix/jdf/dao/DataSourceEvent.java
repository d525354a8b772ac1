/*
 * Persists Event beans into the local EVENT table and reads them back, using a writable SQLite
 * database from DatabaseHelper. open() must run before any other method because it alone assigns
 * the database field, and close() releases it. insertRecord copies eleven bean properties into
 * same-named columns, and getAllDataInBean rebuilds one bean per row in the reverse direction.
 * Both mappings must therefore change together whenever a column is added or renamed.
 */
package com.quaratix.jdf.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaratix.jdf.beans.Event;
import com.quaratix.jdf.helpers.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class DataSourceEvent {
    private static DataSourceEvent dataSourceEvent = null;
    private ContentValues contentValues;
    private JSONObject jsonObject;
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase sqLiteDatabase;
    private Cursor cursor;
    private ArrayList<String> arrayList;
    /**
     * Readers look values up by name through getColumnIndex, so the order of this array does not
     * affect the mapping.
     */
    private String[] columns={"EVENT_ID","EVENT_TITLE","EVENT_DESCRIPTION","EVENT_DATE","EVENT_START_TIME","EVENT_END_TIME",
            "EVENT_VENUE","EVENT_IMAGE","EVENT_TYPE","EVENT_PAID","EVENT_FEES"};

    public DataSourceEvent(Context mContext) {
        super();
        databaseHelper = new DatabaseHelper(mContext);
    }

    public void open()
    {
        this.sqLiteDatabase = databaseHelper.getWritableDatabase();
    }

    public boolean isOpen()
    {
        return sqLiteDatabase.isOpen();
    }

    public void close()
    {
        this.sqLiteDatabase.close();
    }

    public void deleteRecord(){
        // A null where clause matches every row, so this clears the whole EVENT table.
        this.sqLiteDatabase.delete("EVENT",null,null);
    }

    public boolean insertRecord(Event eventsBean){
        contentValues = new ContentValues();
        contentValues.put("EVENT_ID", eventsBean.getId());
        contentValues.put("EVENT_TITLE", eventsBean.getName());
        contentValues.put("EVENT_DESCRIPTION", eventsBean.getDescription());
        contentValues.put("EVENT_DATE",eventsBean.getDate());
        contentValues.put("EVENT_START_TIME", eventsBean.getStartTime());
        contentValues.put("EVENT_END_TIME", eventsBean.getEndTime());
        contentValues.put("EVENT_VENUE", eventsBean.getVenue());
        contentValues.put("EVENT_IMAGE", eventsBean.getImage());
        contentValues.put("EVENT_TYPE",eventsBean.getType());
        contentValues.put("EVENT_PAID", eventsBean.getEventPaid());
        contentValues.put("EVENT_FEES", eventsBean.getFees());
        // True only when insert() returns a row id rather than its -1 error value.
        return this.sqLiteDatabase.insert("EVENT", null, contentValues) > -1;
    }

    public ArrayList<Event> getAllDataInBean(){
        ArrayList<Event> eventsBeanArrayList=new ArrayList<Event>();
        cursor = this.sqLiteDatabase.query("EVENT", columns, null, null, null, null, null);
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop never
        // runs and an empty list is returned.
        cursor.moveToFirst();
        while( !cursor.isAfterLast() ) {
            Event eventsBean=new Event();
            eventsBean.setId(cursor.getString(cursor.getColumnIndex("EVENT_ID")));
            eventsBean.setName(cursor.getString(cursor.getColumnIndex("EVENT_TITLE")));
            eventsBean.setDescription(cursor.getString(cursor.getColumnIndex("EVENT_DESCRIPTION")));
            eventsBean.setDate(cursor.getString(cursor.getColumnIndex("EVENT_DATE")));
            eventsBean.setStartTime(cursor.getString(cursor.getColumnIndex("EVENT_START_TIME")));
            eventsBean.setEndTime(cursor.getString(cursor.getColumnIndex("EVENT_END_TIME")));
            eventsBean.setVenue(cursor.getString(cursor.getColumnIndex("EVENT_VENUE")));
            eventsBean.setImage(cursor.getString(cursor.getColumnIndex("EVENT_IMAGE")));
            eventsBean.setType(cursor.getString(cursor.getColumnIndex("EVENT_TYPE")));
            eventsBean.setEventPaid(cursor.getString(cursor.getColumnIndex("EVENT_PAID")));
            eventsBean.setFees(cursor.getString(cursor.getColumnIndex("EVENT_FEES")));
            eventsBeanArrayList.add(eventsBean);
            cursor.moveToNext();
        }
        return eventsBeanArrayList;
    }


    public int getRowCount(){
        // The count is the size of a full-table query rather than a COUNT(*) result.
        cursor = this.sqLiteDatabase.query("EVENT",columns,null,null,null,null,null);
        return cursor.getCount();
    }


}

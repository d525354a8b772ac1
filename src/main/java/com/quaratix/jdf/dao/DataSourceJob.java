/*
 * Maintains the local JOB table of job postings and answers lookups and searches against it, using
 * a writable SQLite database from DatabaseHelper. open() must be called first, since it alone sets
 * the database field. Writes take one plain string per column. Reads return lists of JOB_ID values
 * for all jobs, for one doctor's jobs, or for a filtered search, and getJobDataFromID turns one id
 * into a JSON object of its details. The id-returning methods reassign the shared cursor and list
 * fields on every call.
 */
package com.quaratix.jdf.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaratix.jdf.helpers.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSourceJob {

    private DatabaseHelper databaseHelper;
    private SQLiteDatabase sqLiteDatabase;
    private ArrayList<String> arrayList;
    private ContentValues contentValues;
    private JSONObject jsonObject;
    private JSONArray jsonArray;
    private Cursor cursor;
    private String[] columns={"JOB_ID","JOB_NAME","JOB_DESCRIPTION","JOB_QUALIFICATION","JOB_SALARY","JOB_LOCATION","DOCTOR_ID","DOCTOR_NAME"};

    public DataSourceJob(Context mContext) {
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
        // A null where clause matches every row, so this empties the JOB table.
        sqLiteDatabase.delete("JOB",null,null);
    }

    public void deleteSpecificRecord(String jobId){
        // Removes only rows whose JOB_ID equals the argument; if several rows share that id, all
        // of them are deleted.
        sqLiteDatabase.delete("JOB","JOB_ID =?",new String[]{String.valueOf(jobId)});
    }

    public boolean insertRecord(String jobID,String jobName,String jobDescription,String jobQualification,String jobSalary,String jobLocation,
                                String doctorId,String doctorName){
        contentValues = new ContentValues();
        contentValues.put("JOB_ID",jobID);
        contentValues.put("JOB_NAME",jobName);
        contentValues.put("JOB_DESCRIPTION",jobDescription);
        contentValues.put("JOB_QUALIFICATION",jobQualification);
        contentValues.put("JOB_SALARY",jobSalary);
        contentValues.put("JOB_LOCATION",jobLocation);
        contentValues.put("DOCTOR_ID",doctorId);
        contentValues.put("DOCTOR_NAME",doctorName);
        // True only when insert() returns a row id rather than its -1 error value.
        return this.sqLiteDatabase.insert("JOB", null, contentValues) > -1;
    }

    public JSONObject getJobDataFromID(String jobID){
        cursor = this.sqLiteDatabase.query("JOB", columns, "JOB_ID = ?", new String[]{String.valueOf(jobID)}, null, null, null);
        // moveToFirst returns false when no row matches, so the cursor is closed and an empty
        // object is returned. Otherwise only the first matching row is read, and JOB_ID is not
        // copied into the result.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return new JSONObject();
        }
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("JOB_NAME", cursor.getString(cursor.getColumnIndex("JOB_NAME")));
            jsonObject.put("JOB_DESCRIPTION", cursor.getString(cursor.getColumnIndex("JOB_DESCRIPTION")));
            jsonObject.put("JOB_QUALIFICATION", cursor.getString(cursor.getColumnIndex("JOB_QUALIFICATION")));
            jsonObject.put("JOB_SALARY", cursor.getString(cursor.getColumnIndex("JOB_SALARY")));
            jsonObject.put("JOB_LOCATION", cursor.getString(cursor.getColumnIndex("JOB_LOCATION")));
            jsonObject.put("DOCTOR_ID", cursor.getString(cursor.getColumnIndex("DOCTOR_ID")));
            jsonObject.put("DOCTOR_NAME", cursor.getString(cursor.getColumnIndex("DOCTOR_NAME")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();
        return jsonObject;
    }

    public ArrayList<String> getAllJobIds(){
        arrayList=new ArrayList<String>();
        cursor = this.sqLiteDatabase.query("JOB", columns, null, null, null, null, null);
        // On an empty table moveToFirst fails and isAfterLast is already true, so an empty list
        // comes back.
        cursor.moveToFirst();
        while( !cursor.isAfterLast() ) {
            arrayList.add(cursor.getString(cursor.getColumnIndex("JOB_ID")));
            cursor.moveToNext();
        }
        cursor.close();
        return arrayList;
    }

    public ArrayList<String> getMyJobIds(String doctorID){
        arrayList=new ArrayList<String>();
        // Lists only the jobs whose DOCTOR_ID equals the given id exactly.
        cursor = this.sqLiteDatabase.query("JOB", columns, "DOCTOR_ID = ?", new String[]{String.valueOf(doctorID)}, null, null, null);
        cursor.moveToFirst();
        while( !cursor.isAfterLast() ) {
            arrayList.add(cursor.getString(cursor.getColumnIndex("JOB_ID")));
            cursor.moveToNext();
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Both Boolean flags are unboxed, so they must be non-null. Skills always filter JOB_NAME,
     * while location and qualification add clauses only when their flag is set. Every filter is a
     * substring LIKE match.
     */
    public ArrayList<String> searchJobs(String skills,Boolean isLocationSelected,String location,Boolean isQualificationSelected,String qualification){
        String query="";
        ArrayList<String> queryArgs=new ArrayList<String>();
        // Each non-final clause ends in 'AND ' so the next one can be appended; the trailing one
        // is cut off below when no qualification clause follows.
        query+="JOB_NAME LIKE ? AND ";
        queryArgs.add("%"+skills+"%");
        if(isLocationSelected) {
            query+="JOB_LOCATION LIKE ? AND ";
            queryArgs.add("%"+location+"%");
        }
        if(isQualificationSelected) {
            query+="JOB_QUALIFICATION LIKE ?";
            queryArgs.add("%"+qualification+"%");
        }
        else
            query=query.substring(0,query.length()-4);
        arrayList=new ArrayList<String>();
        // Grouping by JOB_ID returns each id once, even if several rows share it. The arguments
        // line up with the placeholders because each clause and its argument were appended
        // together.
        cursor=this.sqLiteDatabase.query("JOB", columns, query, queryArgs.toArray(new String[0]), "JOB_ID", null, null);
        cursor.moveToFirst();
        while( !cursor.isAfterLast() ) {
            arrayList.add(cursor.getString(cursor.getColumnIndex("JOB_ID")));
            cursor.moveToNext();
        }
        cursor.close();
        return arrayList;
    }

    public int getRowCount(){
        // The count is the size of a full-table query over the same projection.
        cursor = this.sqLiteDatabase.query("JOB",columns,null,null,null,null,null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}

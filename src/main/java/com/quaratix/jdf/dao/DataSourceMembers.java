/*
 * Stores doctor member records in the local MEMBER table and serves the full member list, filtered
 * searches, single lookups and the distinct city and speciality values. It works through a
 * writable SQLite database from DatabaseHelper, and open() must come before any other call because
 * only it assigns the database field. Each reader maps the five projected columns onto a Member
 * bean by column name, so insertRecord and the readers must agree on those columns. The
 * distinct-value methods group rows in SQL and then sort the values in Java.
 */
package com.quaratix.jdf.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaratix.jdf.beans.Member;
import com.quaratix.jdf.helpers.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class DataSourceMembers {

    private DatabaseHelper databaseHelper;
    private SQLiteDatabase sqLiteDatabase;
    private ContentValues contentValues;
    private JSONObject jsonObject;
    private Cursor cursor;
    private ArrayList<String> list;
    /**
     * Only these five columns are read; any other MEMBER column is ignored by every query here.
     */
    private String[] columns={"DOCTOR_ID","DOCTOR_FIRST_NAME","DOCTOR_IMAGE","DOCTOR_CITY","DOCTOR_SPECIALITY"};

    public DataSourceMembers(Context mContext) {
        super();
        databaseHelper = new DatabaseHelper(mContext);
    }

    public void open()
    {
        sqLiteDatabase = databaseHelper.getWritableDatabase();
    }

    public boolean isOpen()
    {
        return sqLiteDatabase.isOpen();
    }

    public void close()
    {
        sqLiteDatabase.close();
    }

    public void deleteRecord(){
        // A null where clause matches every row, so this empties the MEMBER table.
        sqLiteDatabase.delete("MEMBER",null,null);
    }

    public boolean insertRecord(Member membersBean){
        contentValues = new ContentValues();
        contentValues.put("DOCTOR_ID", membersBean.getId());
        contentValues.put("DOCTOR_FIRST_NAME", membersBean.getName());
        contentValues.put("DOCTOR_IMAGE", membersBean.getImage());
        contentValues.put("DOCTOR_CITY", membersBean.getCity());
        contentValues.put("DOCTOR_SPECIALITY", membersBean.getSpeciality());

        // True only when insert() returns a row id rather than its -1 error value.
        return this.sqLiteDatabase.insert("MEMBER", null, contentValues) > -1;
    }

    public ArrayList<Member> getAllDataInBean(){
        ArrayList<Member> approvedMembersBeanArrayList=new ArrayList<Member>();

        cursor = this.sqLiteDatabase.query("MEMBER", columns, null, null, null, null, null);
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();

        while( !cursor.isAfterLast() ) {
            Member membersBean=new Member();
            membersBean.setId(cursor.getString(cursor.getColumnIndex("DOCTOR_ID")));
            membersBean.setName(cursor.getString(cursor.getColumnIndex("DOCTOR_FIRST_NAME")));
            membersBean.setImage(cursor.getString(cursor.getColumnIndex("DOCTOR_IMAGE")));
            membersBean.setCity(cursor.getString(cursor.getColumnIndex("DOCTOR_CITY")));
            membersBean.setSpeciality(cursor.getString(cursor.getColumnIndex("DOCTOR_SPECIALITY")));

            approvedMembersBeanArrayList.add(membersBean);
            cursor.moveToNext();
        }
        return approvedMembersBeanArrayList;
    }

    /**
     * type selects the filter: 1 is an exact city match, 2 a substring speciality match, and 3
     * both. Any other value leaves both the selection and the arguments empty, so the query has no
     * WHERE clause and every member comes back.
     */
    public ArrayList<Member> getMembersDataInBeanFromSearchCriteria(int type,String cityVal,String specialistVal){
        String queryVal="";
        ArrayList<String> queryArgs=new ArrayList<String>();
        switch(type){
            case 1:
                queryVal+="DOCTOR_CITY= ?";
                queryArgs.add(String.valueOf(cityVal));
                break;
            case 2:
                queryVal+="DOCTOR_SPECIALITY LIKE ?";
                // Example: specialistVal 'cardio' becomes %cardio%, which matches 'Cardiology'
                // because SQLite LIKE ignores ASCII case.
                queryArgs.add("%"+specialistVal+"%");
                break;
            case 3:
                // The placeholder order is city then speciality, matching the order in which the
                // two arguments are added.
                queryVal+="DOCTOR_CITY= ? AND DOCTOR_SPECIALITY LIKE ?";
                queryArgs.add(String.valueOf(cityVal));
                queryArgs.add("%"+specialistVal+"%");
                break;
        }
        ArrayList<Member> approvedMembersBeanArrayList=new ArrayList<Member>();

        cursor = this.sqLiteDatabase.query("MEMBER", columns, queryVal, queryArgs.toArray(new String[0]), null, null, null);
        cursor.moveToFirst();

        while( !cursor.isAfterLast() ) {
            Member membersBean=new Member();
            membersBean.setId(cursor.getString(cursor.getColumnIndex("DOCTOR_ID")));
            membersBean.setName(cursor.getString(cursor.getColumnIndex("DOCTOR_FIRST_NAME")));
            membersBean.setImage(cursor.getString(cursor.getColumnIndex("DOCTOR_IMAGE")));
            membersBean.setCity(cursor.getString(cursor.getColumnIndex("DOCTOR_CITY")));
            membersBean.setSpeciality(cursor.getString(cursor.getColumnIndex("DOCTOR_SPECIALITY")));

            approvedMembersBeanArrayList.add(membersBean);
            cursor.moveToNext();
        }
        return approvedMembersBeanArrayList;
    }

    public Member getMemberDataInBeanFromId(String memberId){
        Member approvedMembersBean=new Member();

        cursor = this.sqLiteDatabase.query("MEMBER", columns, "DOCTOR_ID= ?", new String[]{String.valueOf(memberId)}, null, null, null);
        cursor.moveToFirst();

        // Every matching row overwrites the same bean, so with duplicate ids the last row wins.
        // With no match no setter runs, and the bean keeps its default values.
        while( !cursor.isAfterLast() ) {
            // The id is taken from the argument, not from the DOCTOR_ID column.
            approvedMembersBean.setId(memberId);
            approvedMembersBean.setName(cursor.getString(cursor.getColumnIndex("DOCTOR_FIRST_NAME")));
            approvedMembersBean.setImage(cursor.getString(cursor.getColumnIndex("DOCTOR_IMAGE")));
            approvedMembersBean.setCity(cursor.getString(cursor.getColumnIndex("DOCTOR_CITY")));
            approvedMembersBean.setSpeciality(cursor.getString(cursor.getColumnIndex("DOCTOR_SPECIALITY")));
            cursor.moveToNext();
        }
        return approvedMembersBean;
    }

    public ArrayList<Member> getMemberDataInBeanFromNameSearch(String memberName){
        ArrayList<Member> approvedMembersBeanArrayList=new ArrayList<Member>();

        // A substring match on the first-name column; 'an' finds both 'Anil' and 'Sanjay'.
        cursor = this.sqLiteDatabase.query("MEMBER", columns, "DOCTOR_FIRST_NAME LIKE ?", new String[]{"%"+memberName+"%"}, null, null, null);
        cursor.moveToFirst();

        while( !cursor.isAfterLast() ) {
            Member membersBean=new Member();
            membersBean.setId(cursor.getString(cursor.getColumnIndex("DOCTOR_ID")));
            membersBean.setName(cursor.getString(cursor.getColumnIndex("DOCTOR_FIRST_NAME")));
            membersBean.setImage(cursor.getString(cursor.getColumnIndex("DOCTOR_IMAGE")));
            membersBean.setCity(cursor.getString(cursor.getColumnIndex("DOCTOR_CITY")));
            membersBean.setSpeciality(cursor.getString(cursor.getColumnIndex("DOCTOR_SPECIALITY")));

            approvedMembersBeanArrayList.add(membersBean);
            cursor.moveToNext();
        }
        return approvedMembersBeanArrayList;
    }

    public ArrayList<String> getUniqueMemberCities(){
        ArrayList<String> cities=new ArrayList<String>();
        // Grouping by DOCTOR_CITY yields one row per distinct city, so each city appears only
        // once.
        cursor = this.sqLiteDatabase.query("MEMBER", columns, null, null, "DOCTOR_CITY", null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                cities.add(cursor.getString(cursor.getColumnIndex("DOCTOR_CITY")));
                cursor.moveToNext();
            }
        }
        // Natural String order is case-sensitive: uppercase letters sort before lowercase, so
        // 'Pune' comes before 'agra'.
        Collections.sort(cities);
        return cities;
    }

    public ArrayList<String> getUniqueMemberSpecialities(){
        ArrayList<String> specialities=new ArrayList<String>();
        // Grouping by DOCTOR_SPECIALITY yields one row per distinct speciality value, so the
        // filter choices derived from this list carry no duplicates.
        cursor = this.sqLiteDatabase.query("MEMBER", columns, null, null, "DOCTOR_SPECIALITY", null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                specialities.add(cursor.getString(cursor.getColumnIndex("DOCTOR_SPECIALITY")));
                cursor.moveToNext();
            }
        }
        // The sort uses the same case-sensitive String order as the city list.
        Collections.sort(specialities);
        return specialities;
    }

    public int getRowCount(){
        // The count is the size of a full-table query rather than a COUNT(*) result.
        cursor = this.sqLiteDatabase.query("MEMBER",columns,null,null,null,null,null);
        return cursor.getCount();
    }


}

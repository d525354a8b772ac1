/*
 * Refreshes four local tables (specialities, clinics, matrimony entries and jobs) from the backend
 * by running four Volley GET requests strictly one after another. onHandleIntent only queues the
 * first request. Each success listener parses the reply, rewrites its table and queues the next
 * step from a finally block, while each error listener queues the next step directly, so one
 * failed download never stops the rest. The order is always speciality, clinics, matrimony, jobs,
 * and the jobs step ends the chain.
 */
package com.quaratix.jdf.services;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaratix.jdf.dao.DataSourceClinics;
import com.quaratix.jdf.dao.DataSourceJob;
import com.quaratix.jdf.dao.doctor.DataSourceMatrimony;
import com.quaratix.jdf.dao.doctor.DataSourceSpeciality;
import com.quaratix.jdf.helpers.volley.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadIntentServiceGeneral extends IntentService {

    /**
     * Each data-source field is assigned just before its request is queued and is used only inside
     * that request's anonymous listeners when the reply arrives.
     */
    private DataSourceSpeciality dataSourceSpeciality;
    private DataSourceClinics dataSourceClinics;
    private DataSourceMatrimony dataSourceMatrimony;
    private DataSourceJob dataSourceJob;

    public DownloadIntentServiceGeneral() {
        super("DownloadIntentServiceGeneral");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing, and any non-null intent starts the whole chain whatever its
        // action or extras. The method returns as soon as the first request is queued, so the
        // downloads finish in Volley callbacks rather than on this worker thread.
        if (intent!=null) populateSpeciality();
    }

    private void populateSpeciality() {
        dataSourceSpeciality = new DataSourceSpeciality(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://backend.example/JDF/mobile/DoctorMobile/SpecialityList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // Status 1 replaces the table with the SPECIALITY array, 0 leaves the stored
                    // specialities untouched, and any other value matches no case and falls
                    // through to the finally block. A body that is not JSON, or that lacks
                    // RESPONSE_STATUS, throws before anything is opened.
                    switch (jsonObject.getInt("RESPONSE_STATUS")){
                        case 1:
                            JSONArray jsonArraySpecialities=jsonObject.getJSONArray("SPECIALITY");
                            dataSourceSpeciality.open();
                            // Old rows are deleted only after the array has been read, so a
                            // status-1 reply without SPECIALITY keeps the previous table.
                            dataSourceSpeciality.deleteRecord();
                            for(int i=0;i<jsonArraySpecialities.length();i++){
                                // The inner try skips one malformed entry and keeps inserting the
                                // rest. For example, with three entries where the second lacks
                                // SPECIALITY_TITLE, entries one and three are stored.
                                try {
                                    dataSourceSpeciality.insertRecord(
                                            jsonArraySpecialities.getJSONObject(i).getString("SPECIALITY_ID"),
                                             jsonArraySpecialities.getJSONObject(i).getString("SPECIALITY_TITLE")
                                    );
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            dataSourceSpeciality.close();
                            break;
                        case 0:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    populateClinics();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error leaves the specialities as they were and still moves
                // on to clinics.
                populateClinics();
            }
        });
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
    private void populateClinics() {
        dataSourceClinics=new DataSourceClinics(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://backend.example/JDF/mobile/JDFMobile/AllClinicList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Here status 0 also opens, clears and closes the table, so a 0 reply empties
                    // the stored clinics, unlike the speciality step.
                    switch (jsonObject.getInt("RESPONSE_STATUS")){
                        case 1:
                            // open and deleteRecord run before the CLINICS array is read, so a
                            // status-1 reply without that key leaves the table emptied, and the
                            // exception goes to the outer catch.
                            dataSourceClinics.open();
                            dataSourceClinics.deleteRecord();
                            JSONArray jsonArray=jsonObject.getJSONArray("CLINICS");
                            // There is no per-entry try here. A missing field in any clinic throws
                            // to the outer catch and stops the loop, so earlier clinics stay
                            // inserted and later ones are dropped.
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObjectClinic= jsonArray.getJSONObject(i);
                                // The ten values are passed by position, so reordering these lines
                                // changes which insertRecord parameter receives which field.
                                dataSourceClinics.insertRecord(
                                        jsonObjectClinic.getString("CLINIC_ID"),
                                        jsonObjectClinic.getString("CLINIC_NAME"),
                                        jsonObjectClinic.getString("CLINIC_ADDRESS"),
                                        jsonObjectClinic.getString("CLINIC_CITY"),
                                        jsonObjectClinic.getString("DOCTOR_SPECIALITY"),
                                        jsonObjectClinic.getString("CLINIC_PHONE"),
                                        jsonObjectClinic.getString("CLINIC_FEES"),
                                        jsonObjectClinic.getString("CLINIC_LATITUDE"),
                                        jsonObjectClinic.getString("CLINIC_LONGITUDE"),
                                        jsonObjectClinic.getString("DOCTOR_ID")
                                );
                            }
                            dataSourceClinics.close();
                            break;
                        case 0:
                            dataSourceClinics.open();
                            dataSourceClinics.deleteRecord();
                            dataSourceClinics.close();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // Matrimony is queued after every received reply, whether or not it parsed.
                    populateMatrimony();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                populateMatrimony();
            }
        });
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
    private void populateMatrimony() {
        dataSourceMatrimony=new DataSourceMatrimony(getApplicationContext());
        StringRequest stringRequest=new StringRequest(Request.Method.GET, "https://backend.example/JDF/mobile/DoctorMobile/FamilyMemberList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    switch (jsonObject.getInt("RESPONSE_STATUS")){
                        case 1:
                            JSONArray jsonArrayMatrimony=jsonObject.getJSONArray("MATRIMONEY_LIST");
                            dataSourceMatrimony.open();
                            dataSourceMatrimony.deleteRecord();
                            for(int i=0;i<jsonArrayMatrimony.length();i++){
                                // jo is read outside the inner try, so an element that is not an
                                // object aborts the whole loop through the outer catch, while a
                                // missing field inside an object skips only that entry.
                                JSONObject jo=jsonArrayMatrimony.getJSONObject(i);
                                try {
                                    // The image value joins the reply-level IMAGE_PATH with each
                                    // entry's MATRIMONY_IMAGE by plain concatenation, so "img/"
                                    // and "a.jpg" give "img/a.jpg" and any separator must come
                                    // from the server. The last argument builds a display name
                                    // such as "Dr. A B" from first name "A" and last name "B".
                                    dataSourceMatrimony.insertRecord(jo.getString("FAMILY_MEMBER_ID"),
                                            jo.getString("FAMILY_MEMBER_NAME"),
                                            jo.getString("MATRIMONY_GENDER"),
                                            jsonObject.getString("IMAGE_PATH")+jo.getString("MATRIMONY_IMAGE"),
                                            jo.getString("FAMILY_MEMBER_DOB"),
                                            jo.getString("FAMILY_MEMBER_AGE"),
                                            jo.getString("MATRIMONY_CITY"),
                                            jo.getString("FAMILY_MEMBER_EDUCATION"),
                                            jo.getString("FAMILY_MEMBER_OCCUPATION"),
                                            jo.getString("FAMILY_MEMBER_RELATION"),
                                            jo.getString("DOCTOR_ID"),
                                            "Dr. "+jo.getString("DOCTOR_FIRST_NAME")+" "+jo.getString("DOCTOR_LAST_NAME")
                                    );
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            dataSourceMatrimony.close();
                            break;
                        // Status 0 clears the stored matrimony entries.
                        case 0:
                            dataSourceMatrimony.open();
                            dataSourceMatrimony.deleteRecord();
                            dataSourceMatrimony.close();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // Hands over to jobs, the final step.
                    populateJobs();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                populateJobs();
            }
        });
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
    /**
     * Follows the same refresh pattern as matrimony, with the doctor's name built into one "Dr. "
     * string. Neither listener queues anything further, so the sequence ends here.
     */
    private void populateJobs() {
        dataSourceJob=new DataSourceJob(getApplicationContext());
        StringRequest stringRequest=new StringRequest(Request.Method.GET, "https://backend.example/JDF/mobile/DoctorMobile/JobList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    switch (jsonObject.getInt("RESPONSE_STATUS")){
                        case 1:
                            JSONArray jsonArrayJobs=jsonObject.getJSONArray("JOB_LIST");
                            dataSourceJob.open();
                            dataSourceJob.deleteRecord();
                            for(int i=0;i<jsonArrayJobs.length();i++){
                                JSONObject jo=jsonArrayJobs.getJSONObject(i);
                                try {
                                    dataSourceJob.insertRecord(
                                            jo.getString("JOB_ID"),
                                            jo.getString("JOB_NAME"),
                                            jo.getString("JOB_DESCRIPTION"),
                                            jo.getString("JOB_QUALIFICATION"),
                                            jo.getString("JOB_SALARY"),
                                            jo.getString("JOB_LOCATION"),
                                            jo.getString("DOCTOR_ID"),
                                            "Dr. "+jo.getString("DOCTOR_FIRST_NAME")+" "+jo.getString("DOCTOR_LAST_NAME")
                                    );
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            dataSourceJob.close();
                            break;
                        case 0:
                            dataSourceJob.open();
                            dataSourceJob.deleteRecord();
                            dataSourceJob.close();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored, so a failed jobs download leaves the previous jobs table and
            // ends the chain silently.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // All four steps add their requests to the same queue obtained from
        // AppController.getInstance().
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
}

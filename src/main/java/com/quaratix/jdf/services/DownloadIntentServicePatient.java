/*
 * Refreshes a patient's local data (specialities, clinics, emergency contacts and the patient's
 * own appointment requests) by chaining four Volley requests, each starting only after the
 * previous one has answered or failed. onHandleIntent queues the first. Every success listener
 * rewrites its table and calls the next step from a finally block, and every error listener calls
 * the next step directly. The first three are GET requests, and the last is a POST that sends the
 * patient id taken from PatientUser's singleton and closes the chain.
 */
package com.quaratix.jdf.services;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaratix.jdf.beans.PatientUser;
import com.quaratix.jdf.dao.DataSourceClinics;
import com.quaratix.jdf.dao.doctor.DataSourceSpeciality;
import com.quaratix.jdf.dao.patient.DataSourceEmergencyContact;
import com.quaratix.jdf.dao.patient.DataSourceMyAppointmentRequests;
import com.quaratix.jdf.helpers.volley.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadIntentServicePatient extends IntentService {

    /**
     * Each field holds the data source created right before its request, and that request's
     * anonymous listeners read it when the reply arrives.
     */
    private DataSourceSpeciality dataSourceSpeciality;
    private DataSourceClinics dataSourceClinics;
    private DataSourceEmergencyContact dataSourceEmergencyContact;
    private DataSourceMyAppointmentRequests dataSourceMyAppointmentRequests;

    public DownloadIntentServicePatient() {
        super("DownloadIntentServicePatient");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only a non-null intent starts the chain, and its contents are ignored. This call returns
        // once the speciality request is queued.
        if (intent!=null) populateSpeciality();
    }

    private void populateSpeciality() {
        dataSourceSpeciality = new DataSourceSpeciality(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://backend.example/JDF/mobile/DoctorMobile/SpecialityList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // Status 1 replaces the specialities, 0 keeps the existing rows, and other
                    // values match no case. All three paths still reach the finally block and
                    // continue to clinics.
                    switch (jsonObject.getInt("RESPONSE_STATUS")){
                        case 1:
                            JSONArray jsonArraySpecialities=jsonObject.getJSONArray("SPECIALITY");
                            dataSourceSpeciality.open();
                            dataSourceSpeciality.deleteRecord();
                            for(int i=0;i<jsonArraySpecialities.length();i++){
                                // Both getJSONObject and getString sit inside this inner try, so
                                // any bad element, even one that is not an object, is skipped on
                                // its own.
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
                // A failed speciality download still moves on to clinics and leaves the stored
                // specialities unchanged.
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
                    // Unlike specialities, status 0 here empties the clinic table.
                    switch (jsonObject.getInt("RESPONSE_STATUS")){
                        case 1:
                            // The table is cleared before the CLINICS array is read, and entries
                            // are inserted without a per-entry try. A reply missing the array
                            // therefore leaves the table empty, and a clinic missing a field
                            // leaves it partly filled. The outer catch logs the exception and the
                            // finally still continues.
                            dataSourceClinics.open();
                            dataSourceClinics.deleteRecord();
                            JSONArray jsonArray=jsonObject.getJSONArray("CLINICS");
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObjectClinic= jsonArray.getJSONObject(i);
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
                    // Emergency contacts are queued after every received reply.
                    populateEmergencyContacts();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                populateEmergencyContacts();
            }
        });
        AppController.getInstance().addToRequestQueue(stringRequest);

    }
    private void populateEmergencyContacts() {
        dataSourceEmergencyContact=new DataSourceEmergencyContact(getApplicationContext());
        StringRequest stringRequest=new StringRequest(Request.Method.GET, "https://backend.example/JDF/mobile/DoctorMobile/EmergencyList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Status 1 replaces the contacts with the EMERGENCY array, storing each as id,
                    // name and number, while status 0 clears them.
                    switch (jsonObject.getInt("RESPONSE_STATUS")){
                        case 1:
                            JSONArray jsonArray = jsonObject.getJSONArray("EMERGENCY");
                            dataSourceEmergencyContact.open();
                            // Deletion follows getJSONArray, so a status-1 reply without EMERGENCY
                            // leaves the old contacts in place.
                            dataSourceEmergencyContact.deleteRecord();
                            for(int i=0;i<jsonArray.length();i++){
                                // jo is read outside the inner try, so an element that is not an
                                // object aborts the loop, while a missing field skips only that
                                // contact.
                                JSONObject jo=jsonArray.getJSONObject(i);
                                try {
                                    dataSourceEmergencyContact.insertRecord(jo.getString("EMERGENCY_CONTACT_ID"),
                                            jo.getString("EMERGENCY_CONTACT_NAME"),
                                            jo.getString("EMERGENCY_CONTACT_NUMBER"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            dataSourceEmergencyContact.close();
                            break;
                        case 0:
                            dataSourceEmergencyContact.open();
                            dataSourceEmergencyContact.deleteRecord();
                            dataSourceEmergencyContact.close();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    populateMyAppointmentRequests();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed emergency download still moves on to the appointment request.
                populateMyAppointmentRequests();
            }
        });
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
    private void populateMyAppointmentRequests() {
        dataSourceMyAppointmentRequests=new DataSourceMyAppointmentRequests(getApplicationContext());
        // A POST is used so the patient id can travel in the request body that getParams builds.
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://backend.example/JDF/mobile/PatientMobile/PatientAppointment", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    switch (jsonObject.getInt("RESPONSE_STATUS")){
                        case 1:
                            JSONArray jsonArray = jsonObject.getJSONArray("APPOINTMENTS");
                            dataSourceMyAppointmentRequests.open();
                            dataSourceMyAppointmentRequests.deleteRecord();
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jo=jsonArray.getJSONObject(i);
                                try {
                                    // Each row stores id, date, doctor id and a combined name.
                                    // First name "A" and last name "B" become "Dr. A B".
                                    dataSourceMyAppointmentRequests.insertRecord(jo.getString("APPOINTMENT_REQUEST_ID"),
                                            jo.getString("APPOINTMENT_REQUEST_DATE"),
                                            jo.getString("DOCTOR_ID"),
                                            "Dr. "+jo.getString("DOCTOR_FIRST_NAME")+" "+jo.getString("DOCTOR_LAST_NAME"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            dataSourceMyAppointmentRequests.close();
                            break;
                        // Status 0 empties the stored appointment requests.
                        case 0:
                            dataSourceMyAppointmentRequests.open();
                            dataSourceMyAppointmentRequests.deleteRecord();
                            dataSourceMyAppointmentRequests.close();
                            break;
                    }
                } catch (JSONException e) {
                    // There is no finally here because this is the last step, so nothing is queued
                    // after the reply.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Errors are dropped, so a failed request leaves the previous appointment rows and
            // ends the chain.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }){
            // Volley calls getParams when it builds the POST body and sends the map form-encoded,
            // so PATIENT_ID reaches the server as a form field.
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                // The id is read when Volley builds the body, not when the service started, so it
                // reflects whatever PatientUser holds at that moment.
                params.put("PATIENT_ID",PatientUser.getOurInstance().getId());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
}

/*
 * Refreshes the doctor-side local tables from the server by running seven HTTP requests one after
 * another: committee members, clinics, family members, specialities, patients, matrimony listings
 * and jobs. Each step builds its data source, queues a Volley request, and starts the next step
 * from its response or error listener, so one failed step never stops the ones after it. Every
 * response is a JSON object whose RESPONSE_STATUS selects the action: 0 empties the table, 1
 * empties it and inserts the returned array. The clinics, family and patients requests are POSTs
 * that send the current doctor's id read from the DoctorUser singleton. onHandleIntent only starts
 * the first request; the rest of the chain runs from the request listeners.
 */
package com.quaratix.jdf.services;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaratix.jdf.beans.Committee;
import com.quaratix.jdf.beans.DoctorUser;
import com.quaratix.jdf.beans.Patient;
import com.quaratix.jdf.dao.DataSourceJob;
import com.quaratix.jdf.dao.doctor.DataSourceCommitteeMember;
import com.quaratix.jdf.dao.doctor.DataSourceMatrimony;
import com.quaratix.jdf.dao.doctor.DataSourceMyClinics;
import com.quaratix.jdf.dao.doctor.DataSourceMyFamily;
import com.quaratix.jdf.dao.doctor.DataSourceMyPatients;
import com.quaratix.jdf.dao.doctor.DataSourceSpeciality;
import com.quaratix.jdf.helpers.volley.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An IntentService whose only job is to kick off the download chain; it keeps no results and
 * exposes no API beyond the intent it handles.
 */
public class DownloadIntentServiceDoctor extends IntentService {

    /**
     * One data source per table, each assigned at the start of its step and used by that step's
     * listener; keeping them in fields lets the anonymous listeners reach them.
     */
    private DataSourceCommitteeMember dataSourceCommitteeMember;
    private DataSourceMyClinics dataSourceMyClinics;
    private DataSourceMyFamily dataSourceMyFamily;
    private DataSourceSpeciality dataSourceSpeciality;
    private DataSourceMyPatients dataSourceMyPatients;
    private DataSourceMatrimony dataSourceMatrimony;
    private DataSourceJob dataSourceJob;

    /**
     * The name passed to IntentService is used for its worker thread.
     */
    public DownloadIntentServiceDoctor() {
        super("DownloadIntentServiceDoctor");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent skips the whole refresh, so no request is queued and no table is touched.
        if (intent != null) {
            populateCommittee();
        }
    }

    private void populateCommittee() {
        // The committee step is the head of the chain, so its data source is created here rather
        // than in the constructor, where no application context exists yet.
        dataSourceCommitteeMember = new DataSourceCommitteeMember(getApplicationContext());
        // A plain GET with no body, so this list does not depend on which doctor is signed in.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.example/JDF/mobile/JDFMobile/member_list", new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    // Only statuses 0 and 1 act; any other value falls through the switch, leaves
                    // the table as it was and still moves on to clinics through the finally block.
                    switch (jsonObject.getInt("RESPONSE_STATUS")) {
                        case 0: {
                            dataSourceCommitteeMember.open();
                            // Status 0 means the server has no members, so the old rows are
                            // removed and the table ends up empty rather than showing stale
                            // entries.
                            dataSourceCommitteeMember.deleteRecord();
                            dataSourceCommitteeMember.close();
                            break;
                        }
                        case 1: {
                            dataSourceCommitteeMember.open();
                            // The table is cleared before the array is read, so the result is a
                            // full replacement, not a merge. If "Members" is missing, getJSONArray
                            // throws after this delete, leaving the table empty.
                            dataSourceCommitteeMember.deleteRecord();
                            JSONArray jsonArray = jsonObject.getJSONArray("Members");
                            // If any member lacks one of the keys below, getString throws, the
                            // loop stops at that item, and control jumps to the catch; members
                            // inserted before it remain in the table.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Committee committee = new Committee();
                                JSONObject jsonObjectCommittee = jsonArray.getJSONObject(i);
                                committee.setId(jsonObjectCommittee.getString("COMMITTEE_MEMBER_ID"));
                                committee.setName(jsonObjectCommittee.getString("COMMITTEE_MEMBER_NAME"));
                                committee.setImage(jsonObject.getString("IMAGE_PATH") + jsonObjectCommittee.getString("COMMITTEE_MEMBER_IMAGE"));
                                committee.setDesignation(jsonObjectCommittee.getString("COMMITTEE_MEMBER_DESIGNATION"));
                                committee.setMobile(jsonObjectCommittee.getString("COMMITTEE_MEMBER_MOBILE"));
                                dataSourceCommitteeMember.insertRecord(committee);

                            }
                            dataSourceCommitteeMember.close();
                            break;
                        }

                    }
                } catch (JSONException e) {
                    // A malformed body or missing key is only logged; the finally block below
                    // still advances the chain.
                    e.printStackTrace();
                } finally {
                    // Runs after success, after an unknown status and after a parse failure alike,
                    // so the clinics step always follows.
                    populateMyClinics();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors leave the committee table untouched and simply continue
                // with clinics.
                populateMyClinics();
            }
        });
        // Queuing returns at once; the listeners above run later, when the response or error
        // arrives.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Second step; it is reached only from the committee listeners and hands off to the family
     * step the same way.
     */
    private void populateMyClinics() {
        dataSourceMyClinics = new DataSourceMyClinics(getApplicationContext());
        // A POST whose form body comes from getParams below, so the server returns only this
        // doctor's clinics.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/JDF/mobile/DoctorMobile/ClinicList", new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    // Same status handling as the committee step: 0 clears the table, 1 replaces
                    // it, any other value changes nothing.
                    switch (jsonObject.getInt("RESPONSE_STATUS")) {
                        case 0: {
                            dataSourceMyClinics.open();
                            // Empty result on the server side means the local clinic list must
                            // also become empty.
                            dataSourceMyClinics.deleteRecord();
                            dataSourceMyClinics.close();
                            break;

                        }
                        case 1: {
                            dataSourceMyClinics.open();
                            dataSourceMyClinics.deleteRecord();
                            // The array is read only after the delete above, so a missing
                            // "CLINICS" key leaves the table cleared.
                            JSONArray jsonArray = jsonObject.getJSONArray("CLINICS");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectMyClinics = jsonArray.getJSONObject(i);
                                // Nine strings are passed positionally, in the order id, name,
                                // address, city, pincode, phone, fees, latitude, longitude; the
                                // data source's parameter order must match this.
                                dataSourceMyClinics.insertRecord(
                                        jsonObjectMyClinics.getString("CLINIC_ID"),
                                        jsonObjectMyClinics.getString("CLINIC_NAME"),
                                        jsonObjectMyClinics.getString("CLINIC_ADDRESS"),
                                        jsonObjectMyClinics.getString("CLINIC_CITY"),
                                        jsonObjectMyClinics.getString("CLINIC_PINCODE"),
                                        jsonObjectMyClinics.getString("CLINIC_PHONE"),
                                        jsonObjectMyClinics.getString("CLINIC_FEES"),
                                        jsonObjectMyClinics.getString("CLINIC_LATITUDE"),
                                        jsonObjectMyClinics.getString("CLINIC_LONGITUDE"));
                            }
                            dataSourceMyClinics.close();
                            break;
                        }
                    }
                } catch (JSONException e) {
                    // Parsing failures are logged only; clinics inserted before the bad item stay.
                    e.printStackTrace();
                } finally {
                    // Always continues with the family step, whatever happened above.
                    populateMyFamily();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed clinics request keeps the old clinic rows and moves on.
                populateMyFamily();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these pairs as the form-encoded POST body; the doctor id is read
                // from the singleton when the request is sent, not when it is built.
                Map<String, String> stringStringMap = new HashMap<>();
                stringStringMap.put("DOCTOR_ID", DoctorUser.getOurInstance().getId());
                return stringStringMap;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Third step: family members of the signed-in doctor, chained on to the specialities step.
     */
    private void populateMyFamily() {
        dataSourceMyFamily = new DataSourceMyFamily(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/JDF/mobile/DoctorMobile/DoctorsFamilyMember", new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    // Statuses other than 0 and 1 leave the family table untouched.
                    switch (jsonObject.getInt("RESPONSE_STATUS")) {
                        case 0: {
                            dataSourceMyFamily.open();
                            dataSourceMyFamily.deleteRecord();
                            dataSourceMyFamily.close();
                            break;
                        }
                        case 1: {
                            dataSourceMyFamily.open();
                            dataSourceMyFamily.deleteRecord();
                            // Clearing happens before this lookup, so a response without
                            // "FAMILY_MEMBER_LIST" empties the table.
                            JSONArray jsonArray = jsonObject.getJSONArray("FAMILY_MEMBER_LIST");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectMyFamilyMember = jsonArray.getJSONObject(i);
                                // The third argument is the image URL built from the top-level
                                // IMAGE_PATH plus the member's MATRIMONY_IMAGE value; the other
                                // arguments are passed through as strings, including
                                // MATRIMONY_AVAILABLE and the date of birth.
                                dataSourceMyFamily.insertRecord(
                                        jsonObjectMyFamilyMember.getString("FAMILY_MEMBER_ID"),
                                        jsonObjectMyFamilyMember.getString("FAMILY_MEMBER_NAME"),
                                        jsonObject.getString("IMAGE_PATH") + jsonObjectMyFamilyMember.getString("MATRIMONY_IMAGE"),
                                        jsonObjectMyFamilyMember.getString("FAMILY_MEMBER_RELATION"),
                                        jsonObjectMyFamilyMember.getString("MATRIMONY_AVAILABLE"),
                                        jsonObjectMyFamilyMember.getString("FAMILY_MEMBER_DOB"),
                                        jsonObjectMyFamilyMember.getString("FAMILY_MEMBER_EDUCATION"),
                                        jsonObjectMyFamilyMember.getString("FAMILY_MEMBER_OCCUPATION")
                                );

                            }
                            dataSourceMyFamily.close();
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Always moves on to specialities, even after a parse failure.
                    populateSpeciality();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a request error, existing family rows are kept.
                populateSpeciality();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> stringStringMap = new HashMap<>();
                // Same DOCTOR_ID body as the clinics request, so the family list is scoped to this
                // doctor.
                stringStringMap.put("DOCTOR_ID", DoctorUser.getOurInstance().getId());

                return stringStringMap;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Fourth step: the speciality list, shared by all doctors, so it is a GET with no parameters.
     */
    private void populateSpeciality() {
        dataSourceSpeciality = new DataSourceSpeciality(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.example/JDF/mobile/DoctorMobile/SpecialityList", new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    // Only status 1 is handled here; on 0 the old specialities are kept, unlike
                    // the other steps, which clear their table on 0.
                    switch (jsonObject.getInt("RESPONSE_STATUS")) {
                        case 1: {
                            // The array is fetched before the table is opened, so a missing
                            // "SPECIALITY" key throws before anything is deleted and the old rows
                            // survive.
                            JSONArray jsonArraySpecialities = jsonObject.getJSONArray("SPECIALITY");
                            dataSourceSpeciality.open();
                            dataSourceSpeciality.deleteRecord();
                            for (int i = 0; i < jsonArraySpecialities.length(); i++) {
                                // Each item has its own try, so one bad entry is skipped and the
                                // rest are still inserted: with items 0, 1 and 2 where item 1
                                // lacks SPECIALITY_TITLE, items 0 and 2 are stored.
                                try {
                                    dataSourceSpeciality.insertRecord(
                                            jsonArraySpecialities.getJSONObject(i).getString("SPECIALITY_ID"),
                                            jsonArraySpecialities.getJSONObject(i).getString("SPECIALITY_TITLE")
                                    );
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Reached after every item has been tried, since per-item errors are
                            // caught inside the loop.
                            dataSourceSpeciality.close();
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Continues with the patients step in every case.
                    populateMyPatients();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error keeps the cached specialities and moves on.
                populateMyPatients();
            }
        });
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Fifth step: patients of the signed-in doctor, chained on to the matrimony step.
     */
    private void populateMyPatients() {
        dataSourceMyPatients = new DataSourceMyPatients(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/JDF/mobile/DoctorMobile/DoctorPatient", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    switch (jsonObject.getInt("RESPONSE_STATUS")) {
                        case 0: {
                            dataSourceMyPatients.open();
                            dataSourceMyPatients.deleteRecord();
                            dataSourceMyPatients.close();
                            break;
                        }
                        case 1: {
                            // Read before opening the table, so a missing "PATIENT" array leaves
                            // existing patients untouched.
                            JSONArray jsonArrayPatients = jsonObject.getJSONArray("PATIENT");
                            dataSourceMyPatients.open();
                            dataSourceMyPatients.deleteRecord();
                            for (int i = 0; i < jsonArrayPatients.length(); i++) {
                                // This lookup sits outside the inner try, so an element that is
                                // not an object escapes to the outer catch and ends the loop,
                                // while a missing field inside a valid object skips only that
                                // patient.
                                JSONObject jsonObjectPatient = jsonArrayPatients.getJSONObject(i);
                                try {
                                    Patient patient = new Patient();
                                    patient.setId(jsonObjectPatient.getString("PATIENT_ID"));
                                    patient.setUniqueId(jsonObjectPatient.getString("PATIENT_UNIQUE_ID"));
                                    patient.setEmailId(jsonObjectPatient.getString("PATIENT_EMAIL"));
                                    patient.setMobileNumber(jsonObjectPatient.getString("PATIENT_MOBILE"));
                                    patient.setCity(jsonObjectPatient.getString("PATIENT_CITY"));
                                    patient.setGender(jsonObjectPatient.getString("PATIENT_GENDER"));
                                    patient.setDob(jsonObjectPatient.getString("PATIENT_DOB"));
                                    // Same URL building as the other steps: IMAGE_PATH from the
                                    // top level joined to the patient's own image name.
                                    patient.setImage(jsonObject.getString("IMAGE_PATH") + jsonObjectPatient.getString("PATIENT_IMAGE"));
                                    patient.setFirstName(jsonObjectPatient.getString("PATIENT_NAME"));

                                    // The Patient is inserted only after all of its fields were
                                    // read; a patient with a missing key is never inserted
                                    // half-filled.
                                    dataSourceMyPatients.insertRecord(patient);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            dataSourceMyPatients.close();
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Always goes on to matrimony.
                    populateMatrimony();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a request error the old patient rows stay and the chain continues.
                populateMatrimony();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> stringStringMap = new HashMap<>();
                // The doctor id scopes the patient list; it is read from DoctorUser when Volley
                // builds the request body.
                stringStringMap.put("DOCTOR_ID", DoctorUser.getOurInstance().getId());
                return stringStringMap;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Sixth step: matrimony listings, fetched by GET with no doctor id, so every listed family
     * member is returned regardless of who is signed in.
     */
    private void populateMatrimony() {
        dataSourceMatrimony = new DataSourceMatrimony(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.example/JDF/mobile/DoctorMobile/FamilyMemberList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    switch (jsonObject.getInt("RESPONSE_STATUS")) {
                        case 0: {
                            dataSourceMatrimony.open();
                            dataSourceMatrimony.deleteRecord();
                            dataSourceMatrimony.close();
                            break;
                        }
                        case 1: {
                            // The key is spelled exactly as the server sends it; it is read before
                            // the delete, so a missing array leaves the table as it was.
                            JSONArray jsonArrayMatrimony = jsonObject.getJSONArray("MATRIMONEY_LIST");
                            dataSourceMatrimony.open();
                            dataSourceMatrimony.deleteRecord();

                            for (int i = 0; i < jsonArrayMatrimony.length(); i++) {
                                JSONObject jsonObjectMatrimony = jsonArrayMatrimony.getJSONObject(i);
                                try {
                                    // Twelve strings in a fixed order; the last is a display name
                                    // built from two fields, so first name "A" and last name "B"
                                    // give "Dr. A B".
                                    dataSourceMatrimony.insertRecord(
                                            jsonObjectMatrimony.getString("FAMILY_MEMBER_ID"),
                                            jsonObjectMatrimony.getString("FAMILY_MEMBER_NAME"),
                                            jsonObjectMatrimony.getString("MATRIMONY_GENDER"),
                                            jsonObject.getString("IMAGE_PATH") + jsonObjectMatrimony.getString("MATRIMONY_IMAGE"),
                                            jsonObjectMatrimony.getString("FAMILY_MEMBER_DOB"),
                                            jsonObjectMatrimony.getString("FAMILY_MEMBER_AGE"),
                                            jsonObjectMatrimony.getString("MATRIMONY_CITY"),
                                            jsonObjectMatrimony.getString("FAMILY_MEMBER_EDUCATION"),
                                            jsonObjectMatrimony.getString("FAMILY_MEMBER_OCCUPATION"),
                                            jsonObjectMatrimony.getString("FAMILY_MEMBER_RELATION"),
                                            jsonObjectMatrimony.getString("DOCTOR_ID"),
                                            "Dr. " + jsonObjectMatrimony.getString("DOCTOR_FIRST_NAME") + " " + jsonObjectMatrimony.getString("DOCTOR_LAST_NAME")
                                    );
                                } catch (JSONException e) {
                                    // Only the failing listing is skipped; the loop continues with
                                    // the next index.
                                    e.printStackTrace();
                                }
                            }
                            dataSourceMatrimony.close();
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Hands off to jobs, the final step, in every case.
                    populateJobs();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed matrimony request keeps the old listings and still starts the jobs
                // step.
                populateJobs();
            }
        });
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Last step of the chain: its listeners call nothing further, so the refresh ends here whether
     * the request succeeds or fails.
     */
    private void populateJobs() {
        dataSourceJob = new DataSourceJob(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.example/JDF/mobile/DoctorMobile/JobList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // As in the other steps, status 0 clears the table, 1 replaces it, and other
                    // values change nothing.
                    switch (jsonObject.getInt("RESPONSE_STATUS")) {
                        case 0: {
                            dataSourceJob.open();
                            dataSourceJob.deleteRecord();
                            dataSourceJob.close();
                            break;
                        }
                        case 1: {
                            // Fetched before opening the table, so a response lacking "JOB_LIST"
                            // leaves existing jobs in place.
                            JSONArray jsonArrayJobs = jsonObject.getJSONArray("JOB_LIST");
                            dataSourceJob.open();
                            dataSourceJob.deleteRecord();

                            for (int i = 0; i < jsonArrayJobs.length(); i++) {
                                JSONObject jsonObjectJob = jsonArrayJobs.getJSONObject(i);
                                try {
                                    // Eight arguments: six job fields, the posting doctor's id,
                                    // and the same "Dr. " display name built from first and last
                                    // name.
                                    dataSourceJob.insertRecord(
                                            jsonObjectJob.getString("JOB_ID"),
                                            jsonObjectJob.getString("JOB_NAME"),
                                            jsonObjectJob.getString("JOB_DESCRIPTION"),
                                            jsonObjectJob.getString("JOB_QUALIFICATION"),
                                            jsonObjectJob.getString("JOB_SALARY"),
                                            jsonObjectJob.getString("JOB_LOCATION"),

                                            jsonObjectJob.getString("DOCTOR_ID"),
                                            "Dr. " + jsonObjectJob.getString("DOCTOR_FIRST_NAME") + " " + jsonObjectJob.getString("DOCTOR_LAST_NAME")
                                    );
                                } catch (JSONException e) {
                                    // A job with a missing field is skipped; the remaining jobs
                                    // are still inserted.
                                    e.printStackTrace();
                                }
                            }
                            dataSourceJob.close();
                            break;
                        }
                    }
                } catch (JSONException e) {
                    // Nothing follows in the chain, so a parse failure here is only logged.
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            // Empty on purpose in effect: with no later step to start, a failed jobs request
            // leaves the cached jobs as they were.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Queues the final request; once its listener returns, the refresh is complete.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
}

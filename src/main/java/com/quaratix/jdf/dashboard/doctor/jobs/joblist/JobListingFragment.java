/*
 * Lists the jobs whose IDs arrive in the JOB_LIST extra, loading each row's title, qualification
 * and location from the local job store when it is bound. Tapping a row stores its JOB_ID on the
 * activity intent and switches to the job description. The delete icon, hidden when the MY_JOBS
 * extra is "0", asks for confirmation and then posts a delete request. On success it removes the
 * local record and the list entry, then either rebuilds the adapter or shows the no-data text. The
 * fragment and its adapter share one ArrayList of IDs, so removing an entry changes what the
 * adapter shows.
 */
package com.quaratix.jdf.dashboard.doctor.jobs.joblist;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.constants.IDashboard;
import com.quaratix.jdf.dao.DataSourceJob;
import com.quaratix.jdf.helpers.volley.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JobListingFragment extends Fragment {

    private RecyclerView recyclerViewJobs;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Read from the intent and passed as the same instance to the adapter, so deleteJob's removal
     * shrinks the adapter's list too.
     */
    private ArrayList<String> arrayListJobIds;
    private DataSourceJob dataSourceJob;
    private TextView textViewNoData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_job_listing, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerViewJobs = (RecyclerView) view.findViewById(R.id.rvJobListing);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        textViewNoData = (TextView) view.findViewById(R.id.tvJobListingNoData);
        dataSourceJob = new DataSourceJob(getActivity());
        arrayListJobIds = getActivity().getIntent().getStringArrayListExtra("JOB_LIST");
        // With no IDs only the no-data text is shown and no adapter is attached.
        if (arrayListJobIds.size() == 0) {
            textViewNoData.setVisibility(View.VISIBLE);
        } else {
            textViewNoData.setVisibility(View.GONE);
            recyclerViewJobs.setLayoutManager(linearLayoutManager);
            recyclerViewJobs.setAdapter(new JobsAdapter(getActivity(), arrayListJobIds));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).showActionBar();
        ((MainActivity)getActivity()).hideFab();
        ((MainActivity)getActivity()).hideToolBar();
        ((MainActivity)getActivity()).hideKeyBoard();
        ((MainActivity)getActivity()).setTitle(getActivity().getResources().getString(R.string.title_jobs));
    }

    public class JobsAdapter extends RecyclerView.Adapter<JobsAdapter.ViewHolder> {

        private ArrayList<String> jobIds;
        /**
         * Opened and closed around each single read or delete, never held open between binds.
         */
        private DataSourceJob dataSourceJob;

        public JobsAdapter(Activity activity, ArrayList<String> ids) {
            this.jobIds = ids;
            dataSourceJob = new DataSourceJob(activity);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_jobs, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Each bind reads one record by its ID; the JSON is used after the store is closed.
            dataSourceJob.open();
            JSONObject jsonObject = dataSourceJob.getJobDataFromID(jobIds.get(position));
            dataSourceJob.close();
            // A missing key stops at that field, leaving the later text views as they were.
            try {
                holder.textViewJobTitle.setText(jsonObject.getString("JOB_NAME"));
                holder.textViewQualification.setText(jsonObject.getString("JOB_QUALIFICATION"));
                holder.textViewLocation.setText(jsonObject.getString("JOB_LOCATION"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // MY_JOBS equal to "0" hides the delete icon; any other value leaves it as inflated.
            if (getActivity().getIntent().getStringExtra("MY_JOBS").equals("0")) {
                holder.imageViewDelete.setVisibility(View.GONE);
            }

            // position is captured when the row is bound and later used both to look up the ID and
            // to remove the entry after a delete.
            holder.imageViewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Delete Job");
                    alertDialog.setMessage("Are you sure you want to delete the job");

                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both index and ID are passed: the ID for the server and
                                    // local store, the index for the in-memory list.
                                    deleteJob(position, jobIds.get(position));
                                    dialog.dismiss();
                                }
                            });

                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    alertDialog.show();
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // JobDescriptionFragment reads this extra from the same intent to pick the job
                    // to show.
                    getActivity().getIntent().putExtra("JOB_ID", jobIds.get(position));
                    ((MainActivity) getActivity()).switchFragments(IDashboard.JOB_DESCRIPTION);
                }
            });
        }

        @Override
        public int getItemCount() {
            return jobIds.size();
        }

        private void deleteJob(final int position, final String jobId) {
            // When offline nothing is sent and no message is shown.
            if (((MainActivity) getActivity()).isConnected()) {
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://jobs-api.example/JDF/mobile/DoctorMobile/DeleteJob", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("MESSAGE")) {
                                ((MainActivity) getActivity()).showMessage(jsonObject.getString("MESSAGE"));
                            }
                            // Only status 1 changes anything; other statuses show only the server
                            // MESSAGE, if present.
                            switch (jsonObject.getInt("RESPONSE_STATUS")) {
                                case 1:
                                    // Removes the local record so later lookups by this ID no
                                    // longer find it.
                                    dataSourceJob.open();
                                    dataSourceJob.deleteSpecificRecord(jobId);
                                    dataSourceJob.close();
                                    // position is an int, so this removes by index, not by value.
                                    arrayListJobIds.remove(position);
                                    ((MainActivity) getActivity()).showMessage("Job deleted successfully!");
                                    // When the last job is removed the no-data text appears and
                                    // the adapter is notified so the final row disappears.
                                    if (arrayListJobIds.size() == 0) {
                                        textViewNoData.setVisibility(View.VISIBLE);
                                        recyclerViewJobs.getAdapter().notifyDataSetChanged();
                                    } else {
                                        textViewNoData.setVisibility(View.GONE);
                                        recyclerViewJobs.setLayoutManager(linearLayoutManager);
                                        // A fresh adapter over the same list rebinds every row
                                        // with new positions. For example, deleting position 1 of
                                        // three leaves two IDs, whose rows are rebound at
                                        // positions 0 and 1.
                                        recyclerViewJobs.setAdapter(new JobsAdapter(getActivity(), arrayListJobIds));
                                    }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ((MainActivity) getActivity()).showMessage("Some error occurred");
                        } finally {
                            ((MainActivity) getActivity()).hideProgress();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ((MainActivity) getActivity()).hideProgress();
                        ((MainActivity) getActivity()).showMessage("Some error occurred");
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Only the job ID is sent as the form body.
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("JOB_ID", jobId);
                        return params;
                    }
                };
                ((MainActivity) getActivity()).showProgress();
                // Progress is shown before this, and both callbacks hide it again.
                AppController.getInstance().addToRequestQueue(stringRequest);
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView textViewJobTitle, textViewQualification, textViewLocation;
            private ImageView imageViewDelete;

            public ViewHolder(View itemView) {
                super(itemView);
                textViewJobTitle = (TextView) itemView.findViewById(R.id.tvAdapterJobsTitle);
                textViewQualification = (TextView) itemView.findViewById(R.id.tvAdapterJobsQualification);
                textViewLocation = (TextView) itemView.findViewById(R.id.tvAdapterJobsLocation);
                imageViewDelete = (ImageView) itemView.findViewById(R.id.ivAdapterJobDelete);
                // This empty listener is replaced for each row in onBindViewHolder, which sets the
                // real click on itemView.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }
    }
}

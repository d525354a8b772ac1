/*
 * Loads the disclaimer as HTML from a remote endpoint and shows it in a WebView. onViewCreated
 * finds the WebView and then calls getData. getData checks connectivity through MainActivity,
 * shows progress and queues a Volley GET request. The success listener parses the JSON reply and
 * loads its DESCRIPTION field as HTML. Progress is hidden on success, on a parse failure and on a
 * network error. Both callbacks return early if the fragment has been detached by the time the
 * reply arrives.
 */
package com.quaratix.jdf.dashboard.patient.disclaimer;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.helpers.volley.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class DisclaimerFragment extends Fragment {

    private WebView webViewDisclaimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_disclaimer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The WebView field must be set before getData, because the response callback uses it.
        webViewDisclaimer = (WebView) view.findViewById(R.id.wvDisclaimer);

        getData();
    }

    /**
     * When not connected, nothing happens at all: no request is sent, no progress is shown and no
     * message appears.
     */
    private void getData(){
        if(((MainActivity)getActivity()).isConnected()){
            final StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, "https://clinic-portal.example/JDF/mobile/JDFMobile/Disclaimer",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The reply can arrive after the fragment is detached. getActivity is
                            // then null, and the casts and getResources below would fail.
                            if (getActivity() == null) {
                                return;
                            }
                            // The finally block hides the progress whether parsing succeeds or
                            // throws, which balances the showProgress call made before queueing.
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A transparent background lets the fragment's own layout show
                                // behind the HTML.
                                webViewDisclaimer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                                webViewDisclaimer.getSettings().setLoadWithOverviewMode(true);
                                webViewDisclaimer.getSettings().setUseWideViewPort(true);
                                webViewDisclaimer.getSettings().setBuiltInZoomControls(true);
                                // A null base URL renders the HTML string directly. If the
                                // DESCRIPTION key is missing, getString throws a JSONException,
                                // which is handled below.
                                webViewDisclaimer.loadDataWithBaseURL(null, jsonObject.getString("DESCRIPTION"), "text/html", "UTF-8", null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ((MainActivity)getActivity()).showMessage("Some error occurred");
                            }finally {
                                ((MainActivity)getActivity()).hideProgress();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // This is the same detach guard as in the success path.
                    if (getActivity() == null) {
                        return;
                    }
                    ((MainActivity)getActivity()).hideProgress();
                    ((MainActivity)getActivity()).showMessage("Some error occurred");
                }
            });
            ((MainActivity)getActivity()).showProgress();
            // Progress is shown before the request is queued, so each callback's hideProgress has
            // a matching show.
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }
}

/*
 * Shows clinics from a local database as markers on a map, and lets the user pick a city and a
 * speciality to move the camera and filter those markers. onViewCreated starts the MapView,
 * requests the map asynchronously, and picks a starting city from shared preferences. When
 * LOGIN_STATUS is "1" and USER_TYPE is "2", it uses the PatientUser city. A logged-out user gets
 * the stored CLINIC_CITY or a fallback city. That city is then geocoded by a web request. The map
 * callback and the geocode response can arrive in either order, so the marker and camera helpers
 * skip map work while googleMap is null, and onMapReady loads markers itself. clinicIds, refilled
 * by every marker load, is the list the marker click handler searches.
 */
package com.quaratix.jdf.dashboard.general.locatedoctors;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.Member;
import com.quaratix.jdf.beans.PatientUser;
import com.quaratix.jdf.constants.IConstants;
import com.quaratix.jdf.constants.IDashboard;
import com.quaratix.jdf.dao.DataSourceClinics;
import com.quaratix.jdf.dao.doctor.DataSourceSpeciality;
import com.quaratix.jdf.helpers.volley.AppController;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocateDoctorsFragment extends Fragment implements OnMapReadyCallback {
    private LinearLayout linearLayoutCurrentCity;
    private TextView textViewCurrentCity;
    private LinearLayout linearLayoutSpeciality;
    private TextView textViewSpeciality;
    private MapView mapView;
    private GoogleMap googleMap;
    /**
     * City shown in the label, in toast messages and in camera moves. It starts as the fallback
     * city and is replaced by a geocoded or picked city.
     */
    private String stringCurrentCity;
    /**
     * An empty string means no speciality filter is active. The cancel button checks for this
     * before resetting.
     */
    private String stringSpeciality;
    /**
     * Created lazily by getPreferences or setPreferences on first use.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private ImageView imageViewCancelSpeciality;
    /**
     * Centre used for every camera move, together with defaultLongitude. It is set from the
     * fallback pair, a geocode result or a picked place.
     */
    private Double defaultLatitude;
    private Double defaultLongitude;
    private AlertDialog alertDialog;
    private AlertDialog.Builder builder;
    private DataSourceClinics dataSourceClinics;
    private DataSourceSpeciality dataSourceSpeciality;
    private LatLng markerLatLong;
    /**
     * Ids of the clinics whose markers are on the map. Each id is also the title of its marker.
     */
    private ArrayList<String> clinicIds;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_locate_doctors, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textViewCurrentCity = (TextView) view.findViewById(R.id.tvLocateDoctorsCurrentCity);
        linearLayoutCurrentCity = (LinearLayout) view.findViewById(R.id.llLocateDoctorsCurrentCity);
        textViewSpeciality = (TextView) view.findViewById(R.id.tvLocateDoctorsSpeciality);
        linearLayoutSpeciality = (LinearLayout) view.findViewById(R.id.llLocateDoctorsSpeciality);
        imageViewCancelSpeciality = (ImageView) view.findViewById(R.id.ivLocateDoctorsCancelSpeciality);
        mapView = (MapView) view.findViewById(R.id.mvHomeMapView);
        dataSourceClinics = new DataSourceClinics(getActivity());
        dataSourceSpeciality = new DataSourceSpeciality(getActivity());
        // Starting state, kept when LOGIN_STATUS is "1" with a user type other than "2", because
        // then no geocode request is made.
        stringSpeciality = "";
        stringCurrentCity = "Mumbai";
        defaultLatitude = new Double(19.076);
        defaultLongitude = new Double(72.8777);
        // The MapView needs its lifecycle calls forwarded. onCreate and onResume are called here
        // so that the map renders once the view exists.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        try {
            // Failures here are only printed, and the map is still requested.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // onMapReady runs later, and googleMap stays null until then.
        mapView.getMapAsync(this);
        // getPreferences returns "0" for a missing key, so a fresh install counts as logged out
        // with no saved city.
        if (getPreferences("LOGIN_STATUS").equals("1") && getPreferences("USER_TYPE").equals("2")) {
            stringCurrentCity = PatientUser.getOurInstance().getCity();
            // Saving the patient's city as CLINIC_CITY makes a later logged-out visit start from
            // that city.
            setPreferences("CLINIC_CITY", stringCurrentCity);
            fetchLatLong(stringCurrentCity);
        } else if (getPreferences("LOGIN_STATUS").equals("0")) {
            // "0" is the default for an absent key, so this branch means no city has been saved
            // yet.
            if (getPreferences("CLINIC_CITY").equals("0")) {
                stringCurrentCity = "Mumbai";
                defaultLatitude = new Double(19.076);
                defaultLongitude = new Double(72.8777);
                fetchLatLong(stringCurrentCity);
            } else {
                // A saved city is geocoded again on each visit, because only its name is stored.
                stringCurrentCity = getPreferences("CLINIC_CITY");
                fetchLatLong(stringCurrentCity);
            }
        }
        linearLayoutCurrentCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(getActivity());
                    // REQUEST_CODE_PLACES is the value onActivityResult checks for.
                    startActivityForResult(intent, IConstants.REQUEST_CODE_PLACES);
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    ((MainActivity) getActivity()).showMessage("Some error occurred");
                }
            }
        });
        linearLayoutSpeciality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSpecialityPopup();
            }
        });
        imageViewCancelSpeciality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when no filter is set. Otherwise it clears the filter and its
                // label, reloads every marker and recentres on the current city.
                if (!stringSpeciality.equals("")) {
                    stringSpeciality = "";
                    textViewSpeciality.setText("-");
                    loadAllMarkers();
                    animateCameraToPosition(stringCurrentCity, defaultLatitude, defaultLongitude);
                }
            }
        });
    }

    /**
     * Collects the location permissions not yet granted. When any of them should not show a
     * rationale, an OK/Cancel dialog comes before the request. Otherwise the request goes out
     * directly. MY_PERMISSIONS_REQUEST_LOCATIONS is handled in onRequestPermissionsResult. When
     * nothing is missing, the my-location layer is enabled at once.
     */
    private void checkPermissions() {
        List<String> permissionsNeeded = new ArrayList<>();
        final List<String> permissionsList = new ArrayList<>();
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("Access Fine Location");
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION))
            permissionsNeeded.add("Access Coarse Location");
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // When both permissions lack a rationale, the message reads "You need to grant
                // access to Access Fine Location, Access Coarse Location".
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), IConstants.MY_PERMISSIONS_REQUEST_LOCATIONS);
                            }
                        });
                return;
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), IConstants.MY_PERMISSIONS_REQUEST_LOCATIONS);
            return;
        }else {
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setAllGesturesEnabled(true);
        }
    }

    /**
     * The Cancel button has no listener, so choosing it only closes the dialog and no permission
     * request is made.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Adds the permission to the list only when it is not granted. Returns false only when it is
     * missing and no rationale should be shown. If fine location is missing but a rationale is
     * due, it is still requested, but its name stays out of the dialog text.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case IConstants.MY_PERMISSIONS_REQUEST_LOCATIONS: {
                // Both permissions start out as granted, and the result arrays overwrite whichever
                // ones were actually requested. My-location is enabled only when both end up
                // granted.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);
                    googleMap.getUiSettings().setAllGesturesEnabled(true);
                } else {
                    Toast.makeText(getActivity(), "Some Permission is Denied !!\nPlease allow all permissions", Toast.LENGTH_SHORT)
                            .show();
                }
            }
            break;
            default:
                // Request codes other than the location one go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked place supplies both its name and its coordinates, so no geocode request is
        // needed. Markers reload, the city is saved as CLINIC_CITY for later visits, and the
        // camera moves there.
        if (requestCode == IConstants.REQUEST_CODE_PLACES) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                stringCurrentCity = place.getName().toString().trim();
                defaultLatitude = place.getLatLng().latitude;
                defaultLongitude = place.getLatLng().longitude;
                loadAllMarkers();
                setPreferences("CLINIC_CITY", stringCurrentCity);
                animateCameraToPosition(stringCurrentCity, defaultLatitude, defaultLongitude);
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                PlaceAutocomplete.getStatus(getActivity(), data);
            }
        }
    }

    /**
     * Reads a string from the default shared preferences and creates the handle on first use.
     * Missing keys read as "0", which callers treat as not set or logged out.
     */
    public String getPreferences(final String key) {
        if (sharedPreferences == null)
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return sharedPreferences.getString(key, "0");
    }

    /**
     * The shared editor is created once. apply writes to disk in the background, but the next
     * getPreferences already sees the new value.
     */
    public void setPreferences(final String key, final String value) {
        if (sharedPreferences == null || editor == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            editor = sharedPreferences.edit();
        }
        editor.putString(key, value);
        editor.apply();
    }

    @Override
    public void onResume() {
        // Runs on every return to this screen and resets MainActivity's action bar, FAB, toolbar,
        // keyboard and title for it.
        super.onResume();
        ((MainActivity) getActivity()).showActionBar();
        ((MainActivity) getActivity()).hideFab();
        ((MainActivity) getActivity()).hideToolBar();
        ((MainActivity) getActivity()).hideKeyBoard();
        ((MainActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.title_locate_doctors));
    }


    @Override
    public void onMapReady(GoogleMap map) {
        // The callback can arrive after the fragment has left its activity. The MainActivity casts
        // used later would then fail, so it stops here.
        if (getActivity() == null) {
            return;
        }
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setZoomControlsEnabled(true);
        googleMap = map;
        // Runtime permission checks apply from API 23. Older versions grant permissions at
        // install, so my-location is enabled at once.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        }else {
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setAllGesturesEnabled(true);
        }
        // Covers the case where the geocode response came first and loadAllMarkers skipped its map
        // work.
        loadAllMarkers();
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Marker titles hold clinic ids, set by the marker loaders. A match stores the
                // clinic's doctor in the Member instance and opens its profile. Returning true
                // consumes the click, so the map's default marker behaviour is skipped. With an
                // empty clinic list the click is passed on.
                if (clinicIds.size() != 0) {
                    for (int i = 0; i < clinicIds.size(); i++) {
                        // Titles are compared as strings against the ids in the current clinicIds,
                        // so only markers from the latest load can match.
                        if (clinicIds.get(i).equals(marker.getTitle())) {
                            try {
                                String doctorId, doctorSpeciality;
                                dataSourceClinics.open();
                                // The clinic record is looked up once for each field. The source
                                // stays open until both reads finish.
                                doctorId = dataSourceClinics.getClinicDataFromId(clinicIds.get(i)).getString("DOCTOR_ID");
                                doctorSpeciality = dataSourceClinics.getClinicDataFromId(clinicIds.get(i)).getString("DOCTOR_SPECIALITY");
                                dataSourceClinics.close();
                                Member member = new Member();
                                member.setId(doctorId);
                                member.setSpeciality(doctorSpeciality);
                                Member.setOurInstance(member);
                                ((MainActivity) getActivity()).switchFragments(IDashboard.MEMBER_DESCRIPTION);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The source is also closed when a field is missing. The click is
                                // still consumed, but no profile opens.
                                dataSourceClinics.close();
                            }
                            return true;
                        }
                    }
                    // A click on a marker with no matching id is still consumed.
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Reuses the city and speciality selection layout with its search box hidden. The list height
     * is half the screen, for example 960 px on a 1920 px display. Speciality names are read from
     * the database each time the popup opens.
     */
    private void showSpecialityPopup() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_city_speciality_select_for_search);
        dialog.setCancelable(true);
        TextView textViewTitle = (TextView) dialog.findViewById(R.id.tvPopupCitySpecialitySelectTitle);
        final ListView listView = (ListView) dialog.findViewById(R.id.lvPopupCitySpecialitySelect);
        EditText editTextSearch = (EditText) dialog.findViewById(R.id.etPopupCitySpecialitySelectTitle);
        editTextSearch.setVisibility(View.GONE);
        int height = (getResources().getDisplayMetrics().heightPixels) / 2;
        listView.getLayoutParams().height = height;
        textViewTitle.setText("Select Speciality");
        dataSourceSpeciality.open();
        ArrayList<String> specialityNames = dataSourceSpeciality.getAllSpecialityNames();
        dataSourceSpeciality.close();
        listView.setAdapter(new ArrayAdapter<Object>(getActivity(), android.R.layout.simple_list_item_1, specialityNames.toArray()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking an entry sets the filter and its label, redraws only that speciality's
                // clinics and then closes the dialog.
                stringSpeciality = adapterView.getAdapter().getItem(i).toString().trim();
                textViewSpeciality.setText(stringSpeciality);
                loadSpecialityWiseMarkers(stringSpeciality);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    private void fetchLatLong(final String address) {
        // Uri.encode escapes the city name for the query string, so "New Delhi" is sent as
        // "New%20Delhi".
        String myUrl = "https://maps.googleapis.com/maps/api/geocode/json?address=" + Uri.encode(address) + "&sensor=false";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, myUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) {
                    return;
                }
                try {
                    // Only the first result's geometry.location is used. An empty results array or
                    // a missing key throws JSONException, which falls back to the default city.
                    JSONObject jsonObjectLocation = (new JSONObject(response)).getJSONArray("results").getJSONObject(0)
                            .getJSONObject("geometry").getJSONObject("location");
                    // The label keeps the name that was asked for, not any name returned by the
                    // service.
                    stringCurrentCity = address;
                    defaultLatitude = jsonObjectLocation.getDouble("lat");
                    defaultLongitude = jsonObjectLocation.getDouble("lng");
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                    stringCurrentCity = "Mumbai";
                    defaultLatitude = new Double(19.076);
                    defaultLongitude = new Double(72.8777);
                } finally {
                    ((MainActivity) getActivity()).hideProgress();
                    ((MainActivity) getActivity()).hideKeyBoard();
                    // Runs after both success and parse failure. The speciality filter is cleared,
                    // every marker is reloaded and the camera recentres, so the screen always
                    // shows the full set for the resolved city.
                    stringSpeciality = "";
                    textViewSpeciality.setText("-");
                    loadAllMarkers();
                    animateCameraToPosition(stringCurrentCity, defaultLatitude, defaultLongitude);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).hideProgress();
                ((MainActivity) getActivity()).hideKeyBoard();
                stringSpeciality = "";
                textViewSpeciality.setText("-");
                loadAllMarkers();
                // A failed request falls back to the same city and coordinates as a parse failure.
                stringCurrentCity = "Mumbai";
                defaultLatitude = new Double(19.076);
                defaultLongitude = new Double(72.8777);
                animateCameraToPosition(stringCurrentCity, defaultLatitude, defaultLongitude);
            }
        });
        ((MainActivity) getActivity()).showProgress();
        // The request is sent in the background, and Volley delivers either listener on the main
        // thread. The progress indicator shown just before is hidden in whichever listener runs.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    private void loadAllMarkers() {
        JSONObject jsonObjectClinicData;
        Marker markerClinic;
        // A city found before the map is ready: onMapReady loads the markers.
        if (googleMap == null) {
            return;
        }
        // Clearing first removes any filtered markers. Every stored clinic is then drawn, whatever
        // the city, and the city only sets the message and the camera.
        googleMap.clear();
        ((MainActivity) getActivity()).showMessage("Showing all doctors in " + stringCurrentCity);
        dataSourceClinics.open();
        clinicIds = dataSourceClinics.getAllClinicIds();
        dataSourceClinics.close();
        if (clinicIds.size() == 0) {
            ((MainActivity) getActivity()).showMessage("No data available for selected criteria..");
        } else {
            // The data source is opened and closed around each lookup. Coordinates are stored as
            // strings and parsed, and only JSONException is caught, so a clinic with a missing
            // coordinate field gets no marker.
            for (int i = 0; i < clinicIds.size(); i++) {
                dataSourceClinics.open();
                jsonObjectClinicData = dataSourceClinics.getClinicDataFromId(clinicIds.get(i));
                dataSourceClinics.close();
                try {
                    markerLatLong = new LatLng(Double.parseDouble(jsonObjectClinicData.getString("CLINIC_LATITUDE")), Double.parseDouble(jsonObjectClinicData.getString("CLINIC_LONGITUDE")));
                    // Titling the marker with the clinic id is what lets the click handler find
                    // the clinic again.
                    markerClinic = googleMap.addMarker(new MarkerOptions().position(markerLatLong).title(clinicIds.get(i)));
                    markerClinic.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The camera moves even when no clinics exist.
        animateCameraToPosition(stringCurrentCity, defaultLatitude, defaultLongitude);
    }

    private void loadSpecialityWiseMarkers(String Speciality) {
        JSONObject jsonObjectClinicData;
        Marker markerClinic;
        googleMap.clear();
        ((MainActivity) getActivity()).showMessage("Showing all doctors in " + stringSpeciality);
        dataSourceClinics.open();
        // Filters by the speciality name as picked from the popup list.
        clinicIds = dataSourceClinics.getAllClinicIdsFromSpeciality(Speciality);
        dataSourceClinics.close();
        if (clinicIds.size() == 0) {
            ((MainActivity) getActivity()).showMessage("No data available for selected criteria..");
        } else {
            for (int i = 0; i < clinicIds.size(); i++) {
                dataSourceClinics.open();
                jsonObjectClinicData = dataSourceClinics.getClinicDataFromId(clinicIds.get(i));
                dataSourceClinics.close();
                try {
                    markerLatLong = new LatLng(Double.parseDouble(jsonObjectClinicData.getString("CLINIC_LATITUDE")), Double.parseDouble(jsonObjectClinicData.getString("CLINIC_LONGITUDE")));
                    markerClinic = googleMap.addMarker(new MarkerOptions().position(markerLatLong).title(clinicIds.get(i)));
                    markerClinic.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Labels and camera are updated only when at least one clinic matches. With no match,
            // the map is left empty and the camera stays where it was.
            textViewCurrentCity.setText(stringCurrentCity);
            textViewSpeciality.setText(stringSpeciality);
            animateCameraToPosition(stringCurrentCity, defaultLatitude, defaultLongitude);
        }
    }

    private void animateCameraToPosition(final String city, final double latitude, final double longitude) {
        // The label updates even before the map is ready, so the city shows while the map is still
        // loading.
        textViewCurrentCity.setText(city);
        if (googleMap == null) {
            return;
        }
        LatLng defaultLatLong = new LatLng(latitude, longitude);
        // Jumps straight to zoom 14 on the point, then animates out to zoom 12 over 2000 ms,
        // keeping the same centre.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLong, 14));
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null);
    }
}

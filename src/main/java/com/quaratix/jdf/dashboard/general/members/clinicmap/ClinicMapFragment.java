/*
 * Shows one marker for a clinic whose coordinates and name arrive as string extras on the host
 * activity's intent. The embedded MapView receives this fragment's create, resume, pause and
 * destroy calls. The Maps SDK is initialised and the map is requested asynchronously. Once the map
 * is ready, onMapReady parses both coordinates to doubles, places a custom marker titled with the
 * clinic name, and centres the camera on it at zoom 14.
 */
package com.quaratix.jdf.dashboard.general.members.clinicmap;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.constants.IErrors;

/**
 * One clinic on the map. MembersDescriptionFragment puts CLINIC_LATITUDE, CLINIC_LONGITUDE and
 * CLINIC_NAME on the activity intent before switching here.
 */
public class ClinicMapFragment extends Fragment implements OnMapReadyCallback {

    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clinic_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = (MapView) view.findViewById(R.id.mvClinicMap);
        // The MapView only works once the lifecycle calls are forwarded to it.
        mapView.onCreate(savedInstanceState);
        try {
            // An initialisation failure only shows a message. The map is still requested below.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            ((MainActivity) getActivity()).showMessage(IErrors.GOOGLE_MAPS_ERROR);
        }
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Both extras must be numeric strings. Double.parseDouble throws NullPointerException for
        // a missing extra and NumberFormatException for other text.
        LatLng clinicLatLong = new LatLng(Double.parseDouble(getActivity().getIntent().getStringExtra("CLINIC_LATITUDE")), Double.parseDouble(getActivity().getIntent().getStringExtra("CLINIC_LONGITUDE")));
        Marker marker = googleMap.addMarker(new MarkerOptions().position(clinicLatLong).title(getActivity().getIntent().getStringExtra("CLINIC_NAME")));
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker));
        // The camera is placed directly, with no animation, at street-level zoom 14 on the marker.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(clinicLatLong, 14));
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        ((MainActivity) getActivity()).showActionBar();
        ((MainActivity) getActivity()).hideFab();
        ((MainActivity) getActivity()).hideToolBar();
        ((MainActivity) getActivity()).hideKeyBoard();
        ((MainActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.title_clinic_map));
    }

    @Override
    public void onPause() {
        // The map is paused before the fragment itself, the reverse of the order used in onResume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The map is destroyed together with the fragment's view rather than in onDestroy.
        mapView.onDestroy();
        super.onDestroyView();
    }
}

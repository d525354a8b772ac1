/*
 * Builds the matrimony search form from gender, city, age-from and age-to spinners, each with
 * "--select--" at position 0. Submit validates the choices by their positions and records whether
 * a real city was picked. It then runs DataSourceMatrimony.searchMatrimony, stores the resulting
 * id list in the activity intent under "MATRIMONEY_LIST" and switches MainActivity to the list
 * screen. The city choices come from getUniqueCities on the same data source.
 */
package com.quaratix.jdf.dashboard.doctor.matrimony.search;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.constants.IDashboard;
import com.quaratix.jdf.dao.doctor.DataSourceMatrimony;

import java.util.ArrayList;

public class MatrimonySearchFragment extends Fragment {

    private Spinner spinnerGender, spinnerCity, spinnerAgeFrom, spinnerAgeTo;
    private Button buttonSubmit;

    private ArrayList<String> arrayListAge, arrayListCity, arrayListGender;

    private DataSourceMatrimony dataSourceMatrimony;

    /**
     * Recomputed on each valid submit. Position 0 is the placeholder, so true means the query
     * should filter by the city text.
     */
    private Boolean isCitySelected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_matrimony_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        spinnerGender = (Spinner) view.findViewById(R.id.spMatrimonySearchGender);
        spinnerCity = (Spinner) view.findViewById(R.id.spMatrimonySearchCity);
        spinnerAgeFrom = (Spinner) view.findViewById(R.id.spMatrimonySearchAgeFrom);
        spinnerAgeTo = (Spinner) view.findViewById(R.id.spMatrimonySearchAgeTo);
        buttonSubmit = (Button) view.findViewById(R.id.btMatrimonySearchSubmit);

        dataSourceMatrimony = new DataSourceMatrimony(getActivity());

        arrayListAge = new ArrayList<>();
        // Adds ages 18 to 98, which is 81 entries. After the placeholder is inserted, position p
        // stands for age 17 + p, so position 1 is 18.
        for(int i = 18; i<99; i++){
            arrayListAge.add(String.valueOf(i));
        }
        arrayListAge.add(0, "--select--");

        arrayListGender = new ArrayList<>();
        // The selected position is sent to the query as the gender code, so Groom sends "1" and
        // Bride sends "2". These are the codes the details screen shows as Male and Female.
        arrayListGender.add(0, "--select--");
        arrayListGender.add(1, "Groom");
        arrayListGender.add(2, "Bride");

        dataSourceMatrimony.open();
        // The placeholder is inserted into the list returned here, at its front.
        arrayListCity = dataSourceMatrimony.getUniqueCities();
        dataSourceMatrimony.close();
        arrayListCity.add(0, "--select--");

        // Both age spinners get the same items, so isValidForm can compare their positions as
        // ages.
        spinnerAgeFrom.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, arrayListAge.toArray()));
        spinnerAgeTo.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, arrayListAge.toArray()));
        spinnerGender.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, arrayListGender.toArray()));
        spinnerCity.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, arrayListCity.toArray()));

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isValidForm()){
                    isCitySelected = spinnerCity.getSelectedItemPosition() != 0;
                    searchMatrimony();
                }
            }
        });
    }

    private void searchMatrimony() {
        dataSourceMatrimony.open();
        // Gender is sent as its position and ages as their text. The city text is sent even when
        // it is "--select--", and isCitySelected tells the query whether to use it.
        ArrayList<String> searchResults = dataSourceMatrimony.searchMatrimony(String.valueOf(spinnerGender.getSelectedItemPosition()), spinnerAgeFrom.getSelectedItem().toString().trim(), spinnerAgeTo.getSelectedItem().toString().trim(), isCitySelected, spinnerCity.getSelectedItem().toString().trim());
        dataSourceMatrimony.close();

        // The key, including its spelling, must match what MatrimonyListingFragment reads. It has
        // to be set before the switch.
        getActivity().getIntent().putStringArrayListExtra("MATRIMONEY_LIST", searchResults);
        ((MainActivity) getActivity()).switchFragments(IDashboard.MATRIMONY_LIST);
    }

    /**
     * Checks run in order and stop at the first failure, which shows one message. The age range is
     * compared by position, which works because ages run upward. Equal ages, such as 25 to 25,
     * pass. City is optional.
     */
    private boolean isValidForm() {
        boolean validationFlag = true;
        if(spinnerGender.getSelectedItemPosition() == 0){
            ((MainActivity)getActivity()).showMessage("Please select what you are looking for!");
            validationFlag = false;
        }else if(spinnerAgeFrom.getSelectedItemPosition() == 0) {
            ((MainActivity) getActivity()).showMessage("Please select age!");
            validationFlag = false;
        }
        else if(spinnerAgeTo.getSelectedItemPosition() == 0){
            ((MainActivity)getActivity()).showMessage("Please select age!");
            validationFlag = false;
        }
        else if(spinnerAgeFrom.getSelectedItemPosition() > spinnerAgeTo.getSelectedItemPosition()){
            ((MainActivity)getActivity()).showMessage("Please select proper age slot!");
            validationFlag = false;
        }
        return validationFlag;
    }

    /**
     * Same host reset as the other matrimony screens, but it sets the search title.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showActionBar();
        ((MainActivity) getActivity()).hideFab();
        ((MainActivity) getActivity()).hideToolBar();
        ((MainActivity) getActivity()).hideKeyBoard();
        ((MainActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.title_search_matrimony));
    }
}

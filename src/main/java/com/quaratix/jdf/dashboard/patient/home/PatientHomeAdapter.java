/*
 * Shows the patient dashboard as a list of tiles, each a name and an icon taken from two parallel
 * arrays at the same index, and turns a tile tap into navigation in MainActivity. onBindViewHolder
 * fills each tile and hides divider lines by position, while the ViewHolder sizes each tile and
 * maps its position to a dashboard screen. Position 7 logs out instead, writing flags through
 * setPreferences, which keeps one lazily created editor for the default shared preferences.
 */
package com.quaratix.jdf.dashboard.patient.home;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.constants.IDashboard;
import com.squareup.picasso.Picasso;

public class PatientHomeAdapter extends RecyclerView.Adapter<PatientHomeAdapter.ViewHolder> {
    private Activity activity;
    /**
     * Parallel to icons: names.length sets the item count, so icons needs at least as many entries
     * or binding fails with an index error.
     */
    private String names[];
    private int icons[];
    /**
     * Both stay null until the first setPreferences call and are reused afterwards.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public PatientHomeAdapter(Activity activity, String names[], int icons[]) {
        this.activity = activity;
        this.names = names;
        this.icons = icons;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent for its layout params but not attached, since RecyclerView
        // attaches it; the ViewHolder relies on those params being present.
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_doctor_home, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textViewName.setText(names[position]);
        // The same drawable resource is the image, the placeholder and the error image, so the
        // tile shows its icon while loading and if loading fails.
        Picasso.with(activity)
                .load(icons[position])
                .placeholder(icons[position])
                .error(icons[position])
                .into(holder.imageViewImage);
        // Positions 1, 3, 5 and 7 lose the right divider and positions 6 and 7 lose the bottom
        // one; other positions keep both as the layout defines them.
        switch (position) {

            case 1:
                holder.textViewRightLine.setVisibility(View.GONE);
                break;
            case 3:
                holder.textViewRightLine.setVisibility(View.GONE);
                break;
            case 5:
                holder.textViewRightLine.setVisibility(View.GONE);
                break;
            case 6:
                holder.textViewBottomLine.setVisibility(View.GONE);
                break;
            case 7:
                holder.textViewBottomLine.setVisibility(View.GONE);
                holder.textViewRightLine.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout linearLayout;
        private TextView textViewName;
        private TextView textViewRightLine;
        private TextView textViewBottomLine;
        private ImageView imageViewImage;

        public ViewHolder(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.llAdapterDoctorHome);
            textViewName = (TextView) itemView.findViewById(R.id.tvAdapterDoctorHomeName);
            textViewRightLine = (TextView) itemView.findViewById(R.id.tvAdapterDoctorHomeRightLine);
            textViewBottomLine = (TextView) itemView.findViewById(R.id.tvAdapterDoctorHomeBottomLine);
            imageViewImage = (ImageView) itemView.findViewById(R.id.ivAdapterDoctorHomeIcon);

            // Each tile is one fifth of the screen height, e.g. a 1920-pixel-tall screen gives
            // 384-pixel tiles.
            itemView.getLayoutParams().height = activity.getResources().getDisplayMetrics().heightPixels / 5;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The whole back stack is cleared before any branch runs, so every screen
                    // opens from an empty stack; if getAdapterPosition returns NO_POSITION (-1),
                    // no case matches and only this pop happens.
                    activity.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    // Each position maps to one screen, so reordering names and icons means
                    // reordering these cases too; the casts assume the host activity is a
                    // MainActivity.
                    switch (getAdapterPosition()) {
                        case 0:
                            ((MainActivity) activity).switchFragments(IDashboard.ABOUT_US);
                            break;
                        case 1:
                            ((MainActivity) activity).switchFragments(IDashboard.SERVICES);
                            break;
                        case 2:
                            ((MainActivity) activity).switchFragments(IDashboard.LOCATE_DOCTORS);
                            break;
                        case 3:
                            ((MainActivity) activity).switchFragments(IDashboard.MEMBERS_LIST);
                            break;
                        case 4:
                            ((MainActivity) activity).switchFragments(IDashboard.MY_APPOINTMENT_REQUESTS);
                            break;
                        case 5:
                            ((MainActivity) activity).switchFragments(IDashboard.EMERGENCY_CONTACTS);
                            break;
                        case 6:
                            ((MainActivity) activity).switchFragments(IDashboard.PATIENT_PROFILE);
                            break;
                        case 7:
                            // Logout stores both flags in preferences before recreate() rebuilds
                            // the activity, so the rebuilt activity finds them already stored.
                            setPreferences("LOGIN_STATUS", "0");
                            activity.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            setPreferences("ACTIVITY_RECREATED", "1");
                            Toast.makeText(activity, "You are successfully Logged out!", Toast.LENGTH_SHORT).show();
                            activity.recreate();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Obtains the default SharedPreferences and one editor on first use, then stores the string;
     * apply() updates the in-memory values at once and writes to disk in the background.
     */
    public void setPreferences(String key, String value) {
        if (sharedPreferences == null || editor == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            editor = sharedPreferences.edit();
        }
        editor.putString(key, value);
        editor.apply();
    }

}

/*
 * Shows the doctor dashboard as tiles built from parallel arrays of labels and drawable ids, and
 * turns a tap on a tile into navigation. onCreateViewHolder inflates each tile, the ViewHolder
 * sizes it and attaches a click listener, and onBindViewHolder fills in the text, icon and divider
 * lines. The click listener first clears the fragment back stack and then acts on the adapter
 * position. Position 9 logs out: it writes flags through setPreferences, ends the SendBird session
 * through disconnectSendBird and recreates the activity. The item count comes from names, so icons
 * must have at least as many entries or binding throws.
 */
package com.quaratix.jdf.dashboard.doctor.home;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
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
import com.quaratix.jdf.dashboard.doctor.chat.LoginActivity;
import com.quaratix.jdf.dashboard.doctor.chat.helpers.PreferenceUtils;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;
import com.squareup.picasso.Picasso;

public class DoctorHomeAdapter extends RecyclerView.Adapter<DoctorHomeAdapter.ViewHolder> {

    /**
     * Must be a MainActivity, because the click handler casts it for every position except 4 and
     * 9.
     */
    private Activity activity;
    private int[] icons;
    private String[] names;
    /**
     * Both preference fields start null; setPreferences creates them on its first call and reuses
     * them after that.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public DoctorHomeAdapter(Activity activity, String[] names, int[] icons) {
        this.activity = activity;
        this.names = names;
        this.icons = icons;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_doctor_home, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textViewName.setText(names[position]);
        // The same drawable id serves as placeholder and error image, so the tile shows its icon
        // while loading and also if loading fails.
        Picasso.with(activity).load(icons[position]).placeholder(icons[position]).error(icons[position]).into(holder.imageViewImage);

        // Both dividers are made visible first because recycled holders may still carry GONE from
        // an earlier position; skipping this would leave lines missing at random.
        holder.textViewRightLine.setVisibility(View.VISIBLE);
        holder.textViewBottomLine.setVisibility(View.VISIBLE);
        // The right line is hidden at positions 1, 3, 5, 7 and 9, and the bottom line at positions
        // 8 and 9. For example, position 9 hides both, and position 4 keeps both.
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
            case 7:
                holder.textViewRightLine.setVisibility(View.GONE);
                break;
            case 8:
                holder.textViewBottomLine.setVisibility(View.GONE);
                break;
            case 9:
                holder.textViewBottomLine.setVisibility(View.GONE);
                holder.textViewRightLine.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout linearLayout;
        private TextView textViewName, textViewRightLine, textViewBottomLine;
        private ImageView imageViewImage;

        public ViewHolder(View itemView) {
            super(itemView);

            linearLayout = (LinearLayout) itemView.findViewById(R.id.llAdapterDoctorHome);
            textViewName = (TextView) itemView.findViewById(R.id.tvAdapterDoctorHomeName);
            textViewRightLine = (TextView) itemView.findViewById(R.id.tvAdapterDoctorHomeRightLine);
            textViewBottomLine = (TextView) itemView.findViewById(R.id.tvAdapterDoctorHomeBottomLine);
            imageViewImage = (ImageView) itemView.findViewById(R.id.ivAdapterDoctorHomeIcon);

            // Each tile is one sixth of the screen height; on a 1920-pixel-tall display that gives
            // 320 pixels. The inflated view's layout params are changed directly, so this relies
            // on inflate having attached params from the parent.
            itemView.getLayoutParams().height = activity.getResources().getDisplayMetrics().heightPixels / 6;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the whole back stack before the switch makes the chosen screen
                    // replace earlier ones instead of piling on top of them. It also runs for
                    // position 4 and for logout.
                    activity.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    // Positions follow IConstants.DOCTOR_MENU_NAMES
                    switch (getAdapterPosition()) {
                        case 0:
                            ((MainActivity) activity).switchFragments(IDashboard.COMMITTEE_LIST);
                            break;
                        case 1:
                            ((MainActivity) activity).switchFragments(IDashboard.MEMBERS_LIST);
                            break;
                        case 2:
                            ((MainActivity) activity).switchFragments(IDashboard.EVENT);
                            break;
                        case 3:
                            ((MainActivity) activity).switchFragments(IDashboard.ID_CARD_CERTIFICATE);
                            break;
                        case 4:
                            // Chat opens its own activity instead of swapping a fragment inside
                            // MainActivity.
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                            break;
                        case 5:
                            ((MainActivity) activity).switchFragments(IDashboard.MY_PATIENTS);
                            break;
                        case 6:
                            ((MainActivity) activity).switchFragments(IDashboard.SEARCH_MATRIMONY);
                            break;
                        case 7:
                            ((MainActivity) activity).switchFragments(IDashboard.SEARCH_JOB);
                            break;
                        case 8:
                            ((MainActivity) activity).switchFragments(IDashboard.DOCTOR_PROFILE);
                            break;
                        case 9:
                            // Logout writes the status flags before recreate() so the restarted
                            // activity reads the logged-out values. The recreate call comes last,
                            // after the flags and the chat state are set.
                            setPreferences("LOGIN_STATUS", "0");
                            activity.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            setPreferences("ACTIVITY_RECREATED", "1");
                            disconnectSendBird();
                            // The connection flag is cleared right away, without waiting for the
                            // disconnect callback, so the UI already treats chat as disconnected
                            // when the activity restarts.
                            PreferenceUtils.setConnected(activity, false);
                            Toast.makeText(activity, "You are successfully Logged out!", Toast.LENGTH_SHORT).show();
                            activity.recreate();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Writes one string to default shared preferences using apply(), which commits in the
     * background. Repeated keys simply overwrite the old value.
     */
    public void setPreferences(String key, String value) {
        if (sharedPreferences == null || editor == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            editor = sharedPreferences.edit();
        }

        editor.putString(key, value);
        editor.apply();
    }

    private void disconnectSendBird() {
        // Push tokens are unregistered first, and the socket is disconnected only from the success
        // callback, so a device never drops the connection while its tokens are still registered.
        SendBird.unregisterPushTokenAllForCurrentUser(new SendBird.UnregisterPushTokenHandler() {
            @Override
            public void onUnregistered(SendBirdException e) {
                // On an unregister failure only the stack trace is printed and no disconnect call
                // is made.
                if (e != null) {
                    e.printStackTrace();
                } else {
                    SendBird.disconnect(new SendBird.DisconnectHandler() {
                        @Override
                        public void onDisconnected() {
                            PreferenceUtils.setConnected(activity, false);
                        }
                    });
                }
            }
        });
    }
}

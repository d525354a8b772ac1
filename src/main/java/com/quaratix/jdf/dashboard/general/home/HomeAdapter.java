/*
 * Shows a fixed set of dashboard tiles in a RecyclerView, pairing each name with the icon resource
 * at the same index. Each tile is sized to a fifth of the screen height. Tiles at positions 1, 3
 * and 5 hide their right divider line. Tapping a tile clears the activity's whole fragment back
 * stack, then asks MainActivity to open the screen matching that tile's position, 0 to 5. The item
 * count comes from names, so icons must hold at least as many entries.
 */
package com.quaratix.jdf.dashboard.general.home;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.constants.IDashboard;
import com.squareup.picasso.Picasso;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {
    /**
     * Must be a MainActivity, because the click handler casts it to call switchFragments.
     */
    private Activity activity;
    /**
     * Parallel to icons: both arrays are read with the same adapter position.
     */
    private String[] names;
    private int[] icons;

    public HomeAdapter(Activity activity, String[] names, int[] icons) {
        this.activity = activity;
        this.names = names;
        this.icons = icons;
    }

    @Override
    public HomeAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent without attaching it gives the row layout params, which the
        // ViewHolder constructor then resizes.
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_home,viewGroup,false);
        return new HomeAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HomeAdapter.ViewHolder viewHolder, int i) {
        viewHolder.textViewName.setText(names[i]);
        // The same drawable is the source, the placeholder and the error image, so the tile shows
        // its icon even while loading or after a failed load.
        Picasso.with(activity)
                .load(icons[i])
                .placeholder(icons[i])
                .error(icons[i])
                .into(viewHolder.imageViewImage);
        // Only positions 1, 3 and 5 change the right divider. Every other position leaves its
        // visibility untouched.
        switch (i){
            case 1:
                viewHolder.textViewRightLine.setVisibility(View.GONE);
                break;
            case 3:
                viewHolder.textViewRightLine.setVisibility(View.GONE);
                break;
            case 5:
                viewHolder.textViewRightLine.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Uses the length of names alone, so an icons array that is shorter than names throws on
        // bind.
        return names.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout linearLayout;
        private TextView textViewName;
        private TextView textViewRightLine;
        private TextView textViewBottomLine;
        private ImageView imageViewImage;
        public ViewHolder(View itemView) {
            super(itemView);
            linearLayout= (LinearLayout) itemView.findViewById(R.id.llAdapterHome);
            textViewName= (TextView) itemView.findViewById(R.id.tvAdapterHomeName);
            textViewRightLine= (TextView) itemView.findViewById(R.id.tvAdapterHomeRightLine);
            textViewBottomLine= (TextView) itemView.findViewById(R.id.tvAdapterHomeBottomLine);
            imageViewImage= (ImageView) itemView.findViewById(R.id.ivAdapterHomeIcon);
            // Row height is a fifth of the display height in pixels. For example, a 1920 px tall
            // screen gives 384 px rows.
            itemView.getLayoutParams().height=(activity.getResources().getDisplayMetrics().heightPixels)/5;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passing null with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, so
                    // the chosen screen starts from an empty stack.
                    activity.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    // The position is read when the click happens, so it reflects the current
                    // binding. Any position outside 0 to 5, including NO_POSITION, still pops the
                    // stack but opens nothing.
                    switch (getAdapterPosition()){
                        case 0:{
                            ((MainActivity)activity).switchFragments(IDashboard.ABOUT_US);
                            break;
                        }
                        case 1:{
                            ((MainActivity)activity).switchFragments(IDashboard.SERVICES);
                            break;
                        }
                        case 2:{
                            ((MainActivity)activity).switchFragments(IDashboard.LOCATE_DOCTORS);
                            break;
                        }
                        case 3:{
                            ((MainActivity)activity).switchFragments(IDashboard.MEMBERS_LIST);
                            break;
                        }
                        case 4:{
                            ((MainActivity)activity).switchFragments(IDashboard.SEARCH_JOB);
                            break;
                        }
                        case 5:{
                            ((MainActivity)activity).switchFragments(IDashboard.EVENT);
                            break;
                        }

                    }
                }
            });
        }
    }
}

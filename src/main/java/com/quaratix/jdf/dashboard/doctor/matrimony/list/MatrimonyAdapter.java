/*
 * Feeds a RecyclerView from a list of matrimony ids. Each bind looks up that id's full record
 * through DataSourceMatrimony and fills in the name, age, education, occupation and photo. Tapping
 * a row stores its id in the activity intent under "MATRIMONY_ID" and asks MainActivity to show
 * the personal details screen, which reads that extra. Records are read from the data source on
 * each bind and are not cached.
 */
package com.quaratix.jdf.dashboard.doctor.matrimony.list;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.constants.IDashboard;
import com.quaratix.jdf.dao.doctor.DataSourceMatrimony;
import com.quaratix.jdf.helpers.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MatrimonyAdapter extends RecyclerView.Adapter<MatrimonyAdapter.ViewHolder> {

    private Activity activity;
    /**
     * Ids in display order. Its size is the row count, and the adapter reads the caller's list
     * directly.
     */
    private ArrayList<String> matrimonyIds;

    private DataSourceMatrimony dataSourceMatrimony;

    public MatrimonyAdapter(Activity activity, ArrayList<String> matrimonyIds) {
        this.activity = activity;
        this.matrimonyIds = matrimonyIds;

        dataSourceMatrimony = new DataSourceMatrimony(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_matrimony, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // The data source is opened and closed around each lookup, so every row bound while
        // scrolling costs one open, read and close.
        dataSourceMatrimony.open();
        JSONObject jsonObject = dataSourceMatrimony.getMatrimonyDataFromID(matrimonyIds.get(position));
        dataSourceMatrimony.close();

        // A missing key stops filling the remaining fields. A recycled holder then keeps the text
        // that an earlier row left in them.
        try {
            holder.textViewName.setText(jsonObject.getString("MATRIMONY_NAME"));
            holder.textViewAge.setText(jsonObject.getString("MATRIMONY_AGE"));
            holder.textViewEducation.setText(jsonObject.getString("MATRIMONY_EDUCATION"));
            holder.textViewOccupation.setText(jsonObject.getString("MATRIMONY_OCCUPATION"));
            Picasso.with(activity).load(jsonObject.getString("MATRIMONY_IMAGE")).error(R.drawable.failed).placeholder(R.drawable.loading_spinner).into(holder.imageViewImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The extra must be set before the switch, because PersonalDetailsFragment reads
        // "MATRIMONY_ID" from this same intent.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the row is bound. This listener replaces the empty one
                // set in the ViewHolder constructor.
                activity.getIntent().putExtra("MATRIMONY_ID", matrimonyIds.get(position));
                ((MainActivity)activity).switchFragments(IDashboard.MATRIMONY_PERSONAL_DETAILS);
            }
        });
    }

    @Override
    public int getItemCount() {
        return matrimonyIds.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView textViewName, textViewAge, textViewEducation, textViewOccupation;
        private RoundedImageView imageViewImage;

        public ViewHolder(View itemView) {
            super(itemView);

            textViewName = (TextView) itemView.findViewById(R.id.tvAdapterMatrimonyName);
            textViewAge = (TextView) itemView.findViewById(R.id.tvAdapterMatrimonyAge);
            textViewEducation = (TextView) itemView.findViewById(R.id.tvAdapterMatrimonyEducation);
            textViewOccupation = (TextView) itemView.findViewById(R.id.tvAdapterMatrimonyOccupation);
            imageViewImage = (RoundedImageView) itemView.findViewById(R.id.rivAdapterMatrimonyImage);

            // Empty placeholder. onBindViewHolder replaces it with the real row listener on every
            // bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }
}

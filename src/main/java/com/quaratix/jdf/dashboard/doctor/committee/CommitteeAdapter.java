/*
 * Shows committee members as rows with name, designation, mobile number and a square photo;
 * tapping the number opens the dialer. The caller's list is held by reference. The photo size is
 * computed once in the constructor from the screen height and reused for every row.
 */
package com.quaratix.jdf.dashboard.doctor.committee;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.Committee;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CommitteeAdapter extends RecyclerView.Adapter<CommitteeAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<Committee> committees;
    /**
     * One eighth of the screen height in pixels, for example 240 on a screen 1920 pixels high. It
     * sets both sides of the photo and is also the size passed to resize.
     */
    private int imageHeight;

    public CommitteeAdapter(Activity activity, ArrayList<Committee> committees) {
        this.activity = activity;
        this.committees = committees;
        imageHeight = activity.getResources().getDisplayMetrics().heightPixels / 8;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_committee, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Stored on the holder so the click listener below reads the member currently bound, not
        // the one bound when the row was created.
        holder.committee = committees.get(position);

        holder.textViewName.setText(holder.committee.getName());
        holder.textViewDesignation.setText(holder.committee.getDesignation());
        holder.textViewMobile.setText(holder.committee.getMobile());

        // Set on every bind because the view may be recycled; resize followed by centerCrop fills
        // the square without stretching the photo.
        holder.imageViewImage.getLayoutParams().height = imageHeight;
        holder.imageViewImage.getLayoutParams().width = imageHeight;
        Picasso.with(activity).load(holder.committee.getImage()).placeholder(R.drawable.loading_spinner).error(R.drawable.failed).resize(imageHeight, imageHeight).centerCrop().into(holder.imageViewImage);

        // Each bind sets a new listener that replaces the old one, so a recycled row never dials
        // the previous member's number.
        holder.textViewMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills the number in the dialer, so no call permission is needed.
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + holder.committee.getMobile())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return committees.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewName;
        private TextView textViewDesignation;
        private TextView textViewMobile;
        private ImageView imageViewImage;
        private Committee committee;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewName = (TextView) itemView.findViewById(R.id.tvAdapterCommitteeName);
            textViewDesignation = (TextView) itemView.findViewById(R.id.tvAdapterCommitteeDesignation);
            textViewMobile = (TextView) itemView.findViewById(R.id.tvAdapterCommitteeMobile);
            imageViewImage = (ImageView) itemView.findViewById(R.id.rivAdapterCommitteeImage);
        }
    }
}

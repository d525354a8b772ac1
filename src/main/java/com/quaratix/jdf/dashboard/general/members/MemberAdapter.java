/*
 * Binds a list of Member objects to RecyclerView rows. Each row shows the member's name,
 * speciality and a square image loaded by Picasso, with the image's side set to a quarter of the
 * screen height. Tapping a row stores that member through Member's static setter, then asks the
 * hosting MainActivity to switch to the member description screen. The activity passed in must be
 * a MainActivity, or the cast in the click handler fails.
 */
package com.quaratix.jdf.dashboard.general.members;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.Member;
import com.quaratix.jdf.constants.IDashboard;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.ViewHolder>{
    private Activity activity;
    private ArrayList<Member> members;
    private int imageHeight;
    public MemberAdapter(Activity activity, ArrayList<Member> members) {
        this.activity = activity;
        this.members = members;
        // Computed once, so every row uses the same side length. For example, a screen 1920 px
        // tall gives 480 px square images.
        imageHeight = activity.getResources().getDisplayMetrics().heightPixels/4;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_member,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.member = members.get(position);

        holder.textViewName.setText(holder.member.getName());
        holder.textViewSpeciality.setText(holder.member.getSpeciality());

        // The layout params are set before Picasso starts loading, so the view already has its
        // square size while the placeholder shows.
        holder.imageViewImage.getLayoutParams().height = imageHeight;
        holder.imageViewImage.getLayoutParams().width = imageHeight;

        // resize followed by centerCrop gives an image of exactly imageHeight by imageHeight
        // pixels. The spinner shows while loading and the failed drawable shows if loading fails.
        Picasso.with(activity).load(holder.member.getImage()).placeholder(R.drawable.loading_spinner).error(R.drawable.failed).resize(imageHeight,imageHeight).centerCrop().into(holder.imageViewImage);

        // Both separator views are hidden for every row, whatever its position.
        holder.textViewRightLine.setVisibility(View.GONE);
        holder.textViewBottomLine.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member is stored before switchFragments is called, so it is already in place
                // when the description screen is set up.
                Member.setOurInstance(holder.member);
                ((MainActivity) activity).switchFragments(IDashboard.MEMBER_DESCRIPTION);
            }
        });

    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * The holder keeps the member bound to it, so the click listener reads the row's current
     * member even after the view is recycled.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView textViewName;
        private TextView textViewSpeciality;
        private ImageView imageViewImage;
        private TextView textViewBottomLine;
        private TextView textViewRightLine;
        private Member member;
        public ViewHolder(View itemView) {
            super(itemView);
            textViewName = (TextView) itemView.findViewById(R.id.tvAdapterMemberName);
            textViewSpeciality = (TextView) itemView.findViewById(R.id.tvAdapterMemberSpeciality);
            imageViewImage = (ImageView) itemView.findViewById(R.id.ivAdapterMemberImage);

            textViewBottomLine = (TextView) itemView.findViewById(R.id.tvAdapterMemberSeparatorBottom);
            textViewRightLine = (TextView) itemView.findViewById(R.id.tvAdapterMemberSeparatorRight);
        }
    }
}

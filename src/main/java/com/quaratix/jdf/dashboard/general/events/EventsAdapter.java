/*
 * Binds a list of Event objects to rows that show a name and a square image loaded with Picasso.
 * On a row tap, it stores that row's Event through Event.setOurInstance and asks MainActivity to
 * switch to the event description screen. The activity passed to the constructor must be a
 * MainActivity, because the click handler casts it.
 */
package com.quaratix.jdf.dashboard.general.events;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.Event;
import com.quaratix.jdf.constants.IDashboard;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.ViewHolder> {

    private Activity activity;

    private ArrayList<Event> events;

    private int imageHeight;

    public EventsAdapter(Activity activity, ArrayList<Event> events) {
        this.activity = activity;
        this.events = events;
        // Each row image is a square whose side is a third of the screen height; for example, a
        // 1920 px tall screen gives 640 x 640 after resize and centre crop.
        imageHeight=activity.getResources().getDisplayMetrics().heightPixels/3;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private Event event;

        private TextView textViewName;

        private ImageView imageViewImage;

        public ViewHolder(View itemView) {
            super(itemView);

            textViewName = (TextView) itemView.findViewById(R.id.tvAdapterEventName);
            imageViewImage = (ImageView) itemView.findViewById(R.id.ivAdapterEventImage);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_events, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Kept on the holder so the click listener reads whichever event this recycled holder is
        // bound to when tapped, rather than a captured position.
        holder.event = events.get(position);

        holder.textViewName.setText(holder.event.getName());
        Picasso.with(activity)
                .load(holder.event.getImage())
                .placeholder(R.drawable.loading_spinner)
                .error(R.drawable.failed)
                .resize(imageHeight, imageHeight)
                .centerCrop()
                .into(holder.imageViewImage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The shared instance must be set before the switch, because the description
                // screen reads it while building its view.
                Event.setOurInstance(holder.event);
                ((MainActivity) activity).switchFragments(IDashboard.EVENT_DESCRIPTION);
            }
        });
    }

    @Override
    public int getItemCount() {

        return events.size();
    }
}

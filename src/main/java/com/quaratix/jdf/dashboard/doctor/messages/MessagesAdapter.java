/*
 * Binds a list of notification id strings to RecyclerView rows, fetching each row's JSON from the
 * notification store only when that row is bound. The id list is kept by reference, so the row
 * count follows its current size. Each row's rounded image is forced to a square one eighth of the
 * screen height and loaded asynchronously by Picasso, with placeholder and error drawables.
 */
package com.quaratix.jdf.dashboard.doctor.messages;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaratix.jdf.R;
import com.quaratix.jdf.dao.DataSourceNotification;
import com.quaratix.jdf.helpers.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This class extends {@link RecyclerView.Adapter}, and populates given array list of data into
 * RecyclerView.
 */
public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<String> notificationIds;
    private int imageHeight;
    private DataSourceNotification dataSourceNotifications;

    /**
     * Constructor of Class.
     *
     * @param activity        Activity from which class is called.
     * @param notificationIds ArrayList of String containing notification ids.
     */
    public MessagesAdapter(Activity activity , ArrayList<String> notificationIds) {
        this.activity = activity;
        this.notificationIds = notificationIds;
        // Computed once from the display's pixel height and used as both the width and height of
        // every row image; a 1920-pixel-tall screen gives 240, and integer division drops any
        // remainder.
        this.imageHeight = activity.getResources().getDisplayMetrics().heightPixels/8;
        dataSourceNotifications = new DataSourceNotification(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent , int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_messages , parent , false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder , int position) {
        dataSourceNotifications.open();
        // The id at this position is the only lookup key; the returned JSON must carry
        // DOCTOR_NAME, NOTIFICATION_DATE, NOTIFICATION_DESCRIPTION and DOCTOR_IMAGE.
        JSONObject data = dataSourceNotifications.getNotificationDataFromID(notificationIds.get(position));
        dataSourceNotifications.close();
        try {
            holder.textViewName.setText(data.getString("DOCTOR_NAME"));
            holder.textViewDate.setText(data.getString("NOTIFICATION_DATE"));
            holder.textViewMessageText.setText(data.getString("NOTIFICATION_DESCRIPTION"));

            // Layout params are set in place before the load, so recycled holders keep the same
            // square size; resize matches that size and centerCrop trims whichever side overflows.
            holder.imageViewImage.getLayoutParams().height = imageHeight;
            holder.imageViewImage.getLayoutParams().width = imageHeight;
            Picasso.with(activity).load(data.getString("DOCTOR_IMAGE"))
                   .placeholder(R.drawable.loading_spinner)
                   .error(R.drawable.failed)
                   .resize(imageHeight , imageHeight)
                   .centerCrop()
                   .into(holder.imageViewImage);
        } catch(JSONException exception) {
            // A missing key stops binding at that field, so fields set before it keep their new
            // values and later ones keep whatever the recycled holder last showed.
            exception.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return notificationIds.size();
    }


    /**
     * This class extends RecyclerView.ViewHolder and represent the adapter layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewName;
        private TextView textViewDate;
        private TextView textViewMessageText;
        private RoundedImageView imageViewImage;

        public ViewHolder(View view) {
            super(view);

            textViewName = (TextView) view.findViewById(R.id.tvAdapterMessageName);
            textViewDate = (TextView) view.findViewById(R.id.tvAdapterMessageDate);
            textViewMessageText = (TextView) view.findViewById(R.id.tvAdapterMessageText);
            imageViewImage = (RoundedImageView) view.findViewById(R.id.rivAdapterMessageImage);
        }
    }
}

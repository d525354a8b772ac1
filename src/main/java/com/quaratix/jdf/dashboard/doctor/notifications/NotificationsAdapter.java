/*
 * Supplies the rows of a notifications RecyclerView from a list of notification ID strings. Only
 * the IDs are kept in memory; each time a row is bound, the notification data source is opened,
 * the JSON record for that row's ID is fetched, and the source is closed again before the date and
 * description are written into the row. The row count is the size of the ID list, which the
 * adapter holds by reference rather than copying.
 */
package com.quaratix.jdf.dashboard.doctor.notifications;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaratix.jdf.R;
import com.quaratix.jdf.dao.DataSourceNotification;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<String> notificationIds;
    private DataSourceNotification dataSourceNotifications;

    public NotificationsAdapter(Activity activity, ArrayList<String> notifications) {
        this.activity = activity;
        this.notificationIds = notifications;
        // One data source per adapter, reopened and closed around each lookup in onBindViewHolder.
        this.dataSourceNotifications = new DataSourceNotification(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.adapter_notifications, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Open and close wrap each single lookup, so every bind, including rebinding recycled rows
        // while scrolling, makes its own database read.
        dataSourceNotifications.open();
        JSONObject jsonObject = dataSourceNotifications.getNotificationDataFromID(notificationIds.get(position));
        dataSourceNotifications.close();

        // If either key is absent, getString throws; the stack trace is printed and any field not
        // yet set keeps the text the recycled row already showed.
        try {
            holder.textViewDate.setText(jsonObject.getString("NOTIFICATION_DATE"));
            holder.textViewMessageText.setText(jsonObject.getString("NOTIFICATION_DESCRIPTION"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return notificationIds.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewDate;
        private TextView textViewMessageText;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewDate = (TextView) itemView.findViewById(R.id.tvAdapterNotificationDate);
            textViewMessageText = (TextView) itemView.findViewById(R.id.tvAdapterNotificationText);
        }
    }
}

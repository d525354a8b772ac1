/*
 * Shows the details of the event held in Event.getOurInstance() and lets the user add it to the
 * device calendar. A tap on the calendar icon takes one of two paths: on Android M and later it
 * goes through checkPermissions and possibly a runtime request answered in
 * onRequestPermissionsResult; on older versions it goes straight to alertDialogAddToCalender.
 * Every path ends in that confirmation dialog. On Yes, the dialog parses the start time and date
 * into milliseconds and queries calendar instances in a ten-minute window for an entry with the
 * same title. Only when none is found does it call addToCalendar, which inserts the event and,
 * after a delay, a reminder.
 */
package com.quaratix.jdf.dashboard.general.events;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.R;
import com.quaratix.jdf.beans.Event;
import com.quaratix.jdf.constants.IConstants;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class EventsDescriptionFragment extends Fragment {

    private ImageView imageViewEventImage,
            imageViewAddToCalendar;

    private TextView textViewEventName,
            textViewEventDescription,
            textViewEventVenue,
            textViewEventDate,
            textViewEventStartTime,
            textViewEventEndTime,
            textViewRegistrationType,
            textViewFees;

    /**
     * Columns read from calendar instances; only TITLE is examined by the duplicate check.
     */
    private String[] queryProjection = new String[]{
            CalendarContract.Instances._ID,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.TITLE
    };

    /**
     * eventTime holds the trimmed start time captured in onViewCreated, which is later joined with
     * the date text to build the timestamp; eventFullDateLong holds the parsed result in epoch
     * milliseconds.
     */
    private String eventTime, eventDate;
    private Long eventFullDateLong;

    private LinearLayout linearLayoutFees;
    private Button buttonRegisterAndPay;

    private AlertDialog alertDialog;
    private AlertDialog.Builder builder;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_events_description, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        imageViewEventImage = (ImageView) view.findViewById(R.id.ivEventDescriptionImage);
        textViewEventName = (TextView) view.findViewById(R.id.tvEventDescriptionName);
        textViewEventDescription = (TextView) view.findViewById(R.id.tvEventDescriptionDesc);
        textViewEventVenue = (TextView) view.findViewById(R.id.tvEventDescriptionVenue);
        textViewEventDate = (TextView) view.findViewById(R.id.tvEventDescriptionDate);
        textViewEventStartTime = (TextView) view.findViewById(R.id.tvEventDescriptionStartTime);
        textViewEventEndTime = (TextView) view.findViewById(R.id.tvEventDescriptionEndTime);
        textViewRegistrationType = (TextView) view.findViewById(R.id.tvEventDescriptionRegistrationType);
        textViewFees = (TextView) view.findViewById(R.id.tvEventDescriptionRegistrationFees);
        imageViewAddToCalendar = (ImageView) view.findViewById(R.id.ivEventDescriptionAddToCalendar);
        buttonRegisterAndPay = (Button) view.findViewById(R.id.btEventDescriptionPay);
        linearLayoutFees = (LinearLayout) view.findViewById(R.id.llEventDescriptionFees);
        // Clearing this flag makes the events list, when its view is next created, read stored
        // rows instead of fetching from the network, unless something sets it again.
        EventsFragment.isFirstTime = false;

        Picasso.with(getActivity())
                .load(Event.getOurInstance().getImage())
                .placeholder(R.drawable.loading_spinner)
                .error(R.drawable.failed)
                .into(imageViewEventImage);

        textViewEventName.setText(Event.getOurInstance().getName());
        textViewEventVenue.setText(Event.getOurInstance().getVenue());
        textViewEventDescription.setText(Event.getOurInstance().getDescription());
        textViewEventStartTime.setText(Event.getOurInstance().getStartTime());
        textViewEventEndTime.setText(Event.getOurInstance().getEndTime());
        textViewEventDate.setText(Event.getOurInstance().getDate());

        eventTime=Event.getOurInstance().getStartTime().trim();
        eventDate=Event.getOurInstance().getDate().trim();

        // The paid flag arrives as a string and is parsed as an integer, so a non-numeric value
        // throws here. A number matching neither EVENT_FREE nor EVENT_PAID leaves the registration
        // views as the layout defines them.
        if(Integer.parseInt(Event.getOurInstance().getEventPaid())==IConstants.EVENT_FREE){

            textViewRegistrationType.setText(getActivity().getResources().getString(R.string.txt_free));
            textViewFees.setVisibility(View.GONE);
            linearLayoutFees.setVisibility(View.GONE);
            buttonRegisterAndPay.setVisibility(View.GONE);
        }else if(Integer.parseInt(Event.getOurInstance().getEventPaid())==IConstants.EVENT_PAID){

            textViewRegistrationType.setText(getActivity().getResources().getString(R.string.txt_paid));
            textViewFees.setText(Event.getOurInstance().getFees());
            buttonRegisterAndPay.setVisibility(View.VISIBLE);
        }

        imageViewAddToCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runtime calendar permissions exist only from Android M, so older versions go
                // directly to the confirmation dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions();
                }
                else {

                    alertDialogAddToCalender();
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Sets up the shared activity chrome each time this screen returns; getActivity() must be
        // a MainActivity.
        super.onResume();
        ((MainActivity) getActivity()).showActionBar();
        ((MainActivity) getActivity()).hideFab();
        ((MainActivity) getActivity()).hideToolBar();
        ((MainActivity) getActivity()).hideKeyBoard();
        ((MainActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.title_events));
    }

    /**
     * Called only from the confirmation dialog after the duplicate check finds nothing; startDate
     * is in epoch milliseconds, parsed in the default time zone.
     */
    private void addToCalendar(long startDate, String eventName, String eventLocation, String eventDescription) {

        final Uri uriEvents = Uri.parse("content://com.android.calendar/events");

        final TimeZone timeZone = TimeZone.getDefault();

        final ContentResolver contentResolverMainEvent = getActivity().getContentResolver();
        // The reminder follows even when the screen is left within the delay.
        final MainActivity mainActivity = (MainActivity) getActivity();

        String eventDesc = "It's time to get ready for the " + eventName + "." + "\n" + eventDescription;
        final ContentValues values = new ContentValues();
        // Writes into the calendar whose id is 1, timed in the device's default time zone. The
        // entry lasts ten minutes (10 * 60000 = 600000 ms), the same span the duplicate check
        // queries.
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.TITLE, eventName);
        values.put(CalendarContract.Events.ALL_DAY, 0);
        values.put(CalendarContract.Events.DTSTART, startDate);
        values.put(CalendarContract.Events.DTEND, startDate + (10 * 60000));
        values.put(CalendarContract.Events.DESCRIPTION, eventDesc);
        values.put(CalendarContract.Events.EVENT_LOCATION, eventLocation);
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
        // The returned Uri ends with the new event's row id, which the reminder below parses as a
        // long.
        final Uri uriEventInsert = contentResolverMainEvent.insert(uriEvents, values);
        // Adds the reminder 800 ms later through a Handler on the current thread's looper. The
        // reminder alerts 30 minutes before the start, and it is inserted, together with the
        // confirmation message, only if WRITE_CALENDAR is still granted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ContentValues contentValuesReminder = new ContentValues();
                contentValuesReminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(uriEventInsert.getLastPathSegment()));
                contentValuesReminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                contentValuesReminder.put(CalendarContract.Reminders.MINUTES, 30);

                if (ActivityCompat.checkSelfPermission(mainActivity, android.Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                    contentResolverMainEvent.insert(CalendarContract.Reminders.CONTENT_URI, contentValuesReminder);
                    mainActivity.showMessage("Event Added to Calendar");
                }
            }
        }, 800);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions() {

        // permissionsList collects every calendar permission not yet granted, all of which will be
        // requested. permissionsNeeded collects a name only where addPermission returned false,
        // and only a non-empty permissionsNeeded makes the explanatory dialog appear first.
        List<String> permissionsNeeded = new ArrayList<String>();

        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, android.Manifest.permission.READ_CALENDAR)) {
            permissionsNeeded.add("Read Calender");
        }
        if (!addPermission(permissionsList, android.Manifest.permission.WRITE_CALENDAR)) {
            permissionsNeeded.add("Write Calender");
        }
        if (permissionsList.size() > 0) {

            // With both names listed, the message reads "You need to grant access to Read
            // Calender, Write Calender", and the request is made only if the user taps OK.
            if (permissionsNeeded.size() > 0) {
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++) {
                    message = message + ", " + permissionsNeeded.get(i);
                }
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.M)
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                        IConstants.MY_PERMISSIONS_REQUEST_READ_CALENDER);
                            }
                        });
                return;
            }
            // Missing permissions with no entry in permissionsNeeded are requested at once; the
            // answer arrives in onRequestPermissionsResult under the same request code.
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    IConstants.MY_PERMISSIONS_REQUEST_READ_CALENDER);
            return;
        }

        // Reached only when both calendar permissions are already granted.
        alertDialogAddToCalender();

    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case IConstants.MY_PERMISSIONS_REQUEST_READ_CALENDER: {
                // Both permissions start as denied, so one missing from the result arrays counts
                // as refused.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(android.Manifest.permission.READ_CALENDAR, PackageManager.PERMISSION_DENIED);
                perms.put(android.Manifest.permission.WRITE_CALENDAR, PackageManager.PERMISSION_DENIED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // The confirmation dialog opens only when both read and write are granted; any
                // refusal shows a toast instead.
                if (perms.get(android.Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {

                    alertDialogAddToCalender();

                } else {
                    Toast.makeText(getActivity(), "Some Permission is Denied !!" + "\nPlease allow all permissions", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private void alertDialogAddToCalender() {

        builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Confirm Adding Event to Calendar");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                try {
                    // The pattern expects the start time as hh:mm with an AM/PM marker, then the
                    // day, full month name and four-digit year, joined by one space. The date is
                    // taken from the displayed text that onViewCreated set from the event.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a dd MMMM yyyy");
                    dateFormat.setTimeZone(TimeZone.getDefault());
                    String eventDate=eventTime + " " + textViewEventDate.getText().toString().trim();
                    eventFullDateLong = dateFormat.parse(eventDate).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                    ((MainActivity) getActivity()).showMessage("Some error occurred");
                    dialog.cancel();
                    return;
                }

                // Looks for calendar instances overlapping the ten minutes from the parsed start,
                // the same span addToCalendar gives an inserted event, so an event added earlier
                // from this screen is found.
                Cursor cursor = CalendarContract.Instances.query(getActivity().getContentResolver(), queryProjection, eventFullDateLong, eventFullDateLong + 600000);
                // Only an entry of this event's title in its window is this event.
                boolean alreadyAdded = false;
                while (cursor.moveToNext()) {
                    // The flag is OR-ed, so one matching title anywhere in the cursor is enough,
                    // though the loop still reads every row.
                    alreadyAdded |= Event.getOurInstance().getName().equals(cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.TITLE)));
                }
                // Closed before branching so that both outcomes release the cursor.
                cursor.close();
                if (alreadyAdded) {
                    ((MainActivity) getActivity()).showMessage("Event already added to calendar");
                } else {
                    addToCalendar(eventFullDateLong, Event.getOurInstance().getName(), Event.getOurInstance().getVenue(), Event.getOurInstance().getDescription());
                }

                // Reached on both outcomes, after the insert has started but before its delayed
                // reminder runs.
                dialog.cancel();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {

                dialog.cancel();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }
}

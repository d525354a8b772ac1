/*
 * Shared constants used across the app: permission and activity request codes, preference and
 * intent-extra keys, calendar column names, date patterns, image folder paths, menu contents and
 * share texts. The doctor and patient codes are plain strings compared with equals, for example by
 * the verification screen. Each menu is defined as two parallel arrays, and the entry at index i
 * of the icon array belongs to the entry at index i of the name array.
 */
package com.quaratix.jdf.constants;

import com.quaratix.jdf.R;

public interface IConstants {

    /**
     * App Name JDF
     * */
    String APP_NAME = "JDF";

    /**
     * Permission code for Read Contacts
     */
    int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    /**
     * Permission code for Write Contacts
     */
    int MY_PERMISSIONS_REQUEST_WRITE_CONTACTS = 2;
    /**
     * Permission code for Read Calender
     */
    int MY_PERMISSIONS_REQUEST_READ_CALENDER = 3;

    /**
     * Permission code for Locations
     */
    int MY_PERMISSIONS_REQUEST_LOCATIONS = 4;

    /**
     * This is the request code passed with the SMS permission request and matched in the
     * permission result callback.
     */
    int MY_PERMISSIONS_REQUEST_SMS = 5;
    /**
     * Permission code for multiple permission :)
     */
    int MULTIPLE_PERMISSION_ALLOW = 1;

    /**
     * LOGIN_STATUS
     */
    String LOGIN_STATUS = "LOGIN_STATUS";

    /**
     * REMEMBER_ME
     */
    String REMEMBER_ME = "REMEMBER_ME";

    /**
     * Keys used as flags in preferences or as intent extras, so that different screens read and
     * write the same name.
     */
    String ACTIVITY_RECREATED = "ACTIVITY_RECREATED";

    String FIRST_TIME_LOCATE_DOCTORS_OPENED = "FIRST_TIME_LOCATE_DOCTORS_OPENED";

    /**
     * SENDBIRD APP ID
     * */
    String SENDBIRD_APP_ID = "SENDBIRD_APP_ID_PLACEHOLDER";
    /**
     * SENDBIRD_GROUP_COVER_IMAGE_URL
     * */
    String SENDBIRD_GROUP_COVER_IMAGE_URL = "http://www.jdf-server.example/JDF/uploads/multiple-users.jpg";

    /**
     * Content URI for calendar events
     */
    String URI_EVENT = "content://com.android.calendar/events";

    /**
     * These values match the column names of the platform calendar provider's events table, and
     * are used with the URI_EVENT content URI when writing calendar events.
     */
    String CALENDAR_ID = "calendar_id";
    String EVENT_START_DATE = "dtstart";
    String EVENT_ALL_DAY = "allDay";
    String EVENT_HAS_ALARM = "hasAlarm";
    String EVENT_TIME_ZONE = "eventTimezone";
    String EVENT_END_DATE = "dtend";
    String EVENT_DESCRIPTION = "description";
    String EVENT_TITLE = "title";
    String EVENT_LOCATION = "eventLocation";
    int EVENT_PAID = 1;
    int EVENT_FREE = 0;

    /**
     * Gender Constants
     */
    String MALE = "1";
    /**
     * Gender is stored as the string codes "1" and "2", not as an int or enum, so comparisons must
     * use string equality.
     */
    String FEMALE = "2";

    String EVENT_TYPE_GENERAL = "1";
    String EVENT_TYPE_DOCTOR = "2";

    /**
     * Notification Types
     */

    String NOTIFICATION_TYPE_D2D = "1";
    String NOTIFICATION_TYPE_GENERAL = "2";

    /**
     * User Types
     * */
    String USER_TYPE = "USER_TYPE";
    /**
     * USER_TYPE is the key of the intent extra, and these are its values. The selector screen
     * writes them and the verification screen matches them with equals.
     */
    String USER_TYPE_DOCTOR = "1";
    String USER_TYPE_PATIENT = "2";

    /**
     * Splash Time
     */
    int SPLASH_TIME = 4000;

    /**
     * DATE_FORMAT FOR FORMATTING DATE EXCEPT NOTIFICATIONS
     */
    String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * SimpleDateFormat pattern with a two-digit day and month, a four-digit year and a 12-hour
     * hour (hh) followed by an AM/PM marker (a).
     */
    String NOTIFICATION_DATE_FORMAT = "dd/MM/yyyy hh:mm a";

    /**
     * Codes for Activity's
     */
    int REQUEST_CODE_FROM_GALLERY = 1;
    /**
     * Request codes that tell apart the results of the gallery, camera and place-picker activities
     * in onActivityResult.
     */
    int REQUEST_CODE_CLICK_IMAGE = 2;
    int REQUEST_CODE_PLACES = 3;

    /**
     * Folder Path for saving Images
     */
    String IMAGE_FOLDER = "/JDF_Images/";
    /**
     * Relative subfolder names that end in a slash, so that a file name can be added straight
     * after them.
     */
    String IMAGE_GALLERY_FOLDER = "Gallery/";
    String IMAGE_TEMP_FOLDER = "Temp/";

    /**
     * There are 6 icons, matching the 6 names below. Adding or removing an entry in only one of
     * the two arrays would pair the wrong icon with a name.
     */
    int[] HOME_MENU_ICONS = {R.drawable.ic_menu_about_jdf, R.drawable.ic_menu_services_by_jdf, R.drawable.ic_menu_locate_doctors,
            R.drawable.ic_menu_jdf_members, R.drawable.ic_menu_jobs, R.drawable.ic_menu_jdf_events};

    String HOME_MENU_NAMES[] = {"About JDF", "Service by JDF", "Locate Doctors", "List of Members", "Jobs", "JDF Events"};

    /**
     * There are 10 doctor icons for 10 names, and 8 patient icons for 8 names below. Each array
     * must keep the same order as its name array.
     */
    int DOCTOR_MENU_ICONS[] = {R.drawable.ic_menu_committee, R.drawable.ic_menu_jdf_members,
            R.drawable.ic_menu_jdf_events, R.drawable.ic_menu_id_card_certificate,
            R.drawable.ic_menu_chat, R.drawable.ic_menu_my_patients,
            R.drawable.ic_menu_matrimony, R.drawable.ic_menu_jobs,
            R.drawable.ic_menu_my_profile, R.drawable.ic_menu_logout};

    String DOCTOR_MENU_NAMES[] = {"Committee Members", "List of JDF Members", "JDF Events",
            "ID Card & Certificate", "Chat", "My Patients", "Matrimony", " Jobs",
            "My Profile", "Logout"};

    int PATIENT_MENU_ICONS[] = {R.drawable.ic_menu_about_jdf, R.drawable.ic_menu_services_by_jdf,
            R.drawable.ic_menu_locate_doctors, R.drawable.ic_menu_jdf_members,
            R.drawable.ic_menu_appointment,R.drawable.ic_menu_appointment,
            R.drawable.ic_menu_my_profile, R.drawable.ic_menu_logout};

    String PATIENT_MENU_NAMES[] = {"About JDF", "Service by JDF",
            "Locate Doctors", "List of JDF Members",
            "My Appointment Requests","Emergency Contacts", "My Profile", "Logout"};

    String SHARE_APP_VIA = "Share App via";
    String SHARE_PROFILE_VIA = "Share App via";

    /**
     * The share text ends with a store link placed after a blank line.
     */
    String SHARE_APP_TEXT = "Hey, let me recommend you this Android Application for Jain Doctors Federation available on play store! Click on link below \n\n" +
            "https://play.google.com/store/apps/details?id=com.quaratix.jdf";

    /**
     * Unlike the app text, this one ends with two line breaks and has no link of its own.
     */
    String SHARE_PROFILE_TEXT = "Hey, check out my profile on the Jain Doctors Federation platform! Click on link below \n\n";

    String MY_JOBS = "MY_JOBS";

}

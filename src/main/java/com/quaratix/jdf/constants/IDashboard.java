/*
 * Integer ids for every screen the app can show, passed to MainActivity.switchFragments, as in
 * IDashboard.LOGIN in the selector and verification screens.
 */
package com.quaratix.jdf.constants;

public interface IDashboard {

    /**
     * The ids run without gaps from 101 to 138 and are all distinct. A new screen needs an id that
     * no other entry uses.
     */
    int SPLASH = 101;
    int LOGIN = 102;
    int DOCTOR_REGISTRATION = 103;
    int PATIENT_REGISTRATION = 104;
    int VERIFICATION = 105;
    int FORGOT_PASSWORD = 106;
    int MAIN_MENU = 107;
    int ABOUT_US = 108;
    int SERVICES = 109;
    int COMMITTEE_LIST = 110;
    int MEMBERS_LIST = 111;
    int MEMBER_DESCRIPTION = 112;
    int EVENT = 113;
    int EVENT_DESCRIPTION = 114;
    int LOCATE_DOCTORS = 115;
    int SELECTOR = 116;
    int DOCTOR_PROFILE = 117;
    int ADD_CLINIC = 118;
    int ADD_FAMILY_MEMBER = 119;
    int ID_CARD_CERTIFICATE = 120;
    int MESSAGES = 121;
    int SEND_MESSAGES = 122;
    int NOTIFICATIONS = 123;
    int MY_PATIENTS = 124;
    int MY_PATIENT_DESCRIPTION = 125;
    int ADD_PATIENT = 126;
    int SEARCH_MATRIMONY = 127;
    int MATRIMONY_LIST = 128;
    int MATRIMONY_PERSONAL_DETAILS = 129;
    int SEARCH_JOB = 130;
    int JOB_LISTING = 131;
    int JOB_DESCRIPTION = 132;
    int ADD_JOB = 133;
    int PATIENT_PROFILE = 134;
    int EMERGENCY_CONTACTS = 135;
    int MY_APPOINTMENT_REQUESTS = 136;
    int LOCATE_CLINIC = 137;
    int DISCLAIMER = 138;
}

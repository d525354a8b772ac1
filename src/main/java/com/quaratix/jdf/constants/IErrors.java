/*
 * Collects user-facing message strings for validation failures, empty results and runtime errors
 * as compile-time constants that callers reference by name. Several fields have more than one
 * message, such as the blank and invalid cases for email, mobile and contact number, so the
 * constant chosen decides which text the user sees. Changing a value changes every screen that
 * uses it once callers are recompiled.
 */
package com.quaratix.jdf.constants;

public interface IErrors {

    /**
     * INVALID_EMAIL and EMAIL_INVLAID cover the same condition in different words; choose the
     * constant by the wording wanted.
     */
    String INVALID_EMAIL = "Invalid Email!";
    /**
     * Its text names both email and mobile, while the constant says user name, so it fits an input
     * that accepts either.
     */
    String INVALID_USER_NAME = "Invalid Email or Mobile!";
    String NO_RECORDS_FOUND = "No records found matching your criteria!";
    String PASSWORD_NOT_MATCHING = "The passwords are not matching!";



    String PLEASE_SELECT_AGE ="Please select age!";
    String FEES_BLANK = "Hey, Please enter fees!";
    String PLEASE_SELECT_CORRECT_AGE = "Please select proper age slot!";
    String AGE_BLANK = "Hey, Please enter age!";
    String PLEASE_SELECT_LOOKING_FOR = "Please select what you are looking for!";
    String EDUCATION_BLANK = "Hey, Please enter education!";
    String PLEASE_SELECT_RELATION = "Please select a Relation with member..!";
    String PLEASE_SELECT_CITY = "Please select city!";
    String CITY_BLANK = "Hey, Please select a City!";
    String PLEASE_SELECT_ONE_REGION = "Please select a Region..!";
    String PLEASE_SELECT_ONE_SPECIALITY = "Please select at least one Speciality..!";
    String PLEASE_SELECT_ONE_DAY = "Please select a day you are available in Clinic!";
    String PLEASE_ALLOW_ALL_PERMISSIONS = "Some Permission is Denied !!Please allow all permissions";
    String ERROR_OCCURRED = "Some error occurred";
    String CHECK_INTERNET_CONNECTION = "Check Internet Connection";
    String SPECIALITY_BLANK = "Hey, Please enter your Speciality!";
    String DOB_BLANK = "Hey, Please enter date of birth!";
    String MOBILE_BLANK = "Hey, We need your Mobile Number!";
    String OCCUPATION_BLANK = "Hey, Please enter occupation!";
    String EMAIL_BLANK = "Hey, We need your Email!";
    /**
     * Used for missing clinic coordinates, and its text asks for a retry rather than for user
     * input.
     */
    String LAT_LONG_BLANK = "Unable to find Clinic location! Please retry..";
    String GOOGLE_MAPS_ERROR = "Some error occurred in creating map";
    String MCR_BLANK = "Hey, Please enter your MCR Number!";
    String MIDDLE_NAME_BLANK = "Hey, We need your Middle name!";
    String FIRST_NAME_BLANK = "Hey, We need your First name!";
    String PASSWORD_BLANK = "Hey, Please enter your password!";
    String LAST_NAME_BLANK = "Hey, We need your Last name!";
    /**
     * For a mobile number that was entered but rejected; MOBILE_BLANK covers the empty case.
     */
    String MOBILE_INVLAID = "Please enter a valid Mobile Number!";
    String EMAIL_INVLAID = "Please enter a valid Email!";
    String SERVICES_OFFERED_BLANK = "Hey, Please enter Services offered!";
    String ADDRESS_BLANK = "Hey, We need your Clinic Address!";
    String PINCODE_BLANK = "Hey, We need Pincode!";
    String CLINIC_NAME_BLANK = "Hey, We need your Clinic Name!";
    String IMAGE_BLANK = "Hey, Please upload your photo!";
    String NO_PATIENTS_FOUND = "No patients found!";
    String JOB_TITLE_BLANK = "Please enter a job title!";
    String JOB_DESC_BLANK = "Please enter job description!";
    String QUALIFICATION_BLANK = "Please enter required qualification!";
    String SALARY_OFFERED_BLANK = "Please enter salary offered!";
    String JOB_LOCATION_BLANK = "Please enter job location!";
    String NAME_BLANK = "Hey, Please enter a name!";
    String CONTACT_NUMBER_BLANK= "Hey, Please enter contact number!";
    String CONTACT_NUMBER_INVALID= "Please enter a valid contact number!";
    String NO_COMMITTEE_MEMBERS = "No Committee members";
    String NO_DATA_AVAILABLE_FOR_SELECTED_CRITERIA= "No data available for selected criteria..";
    String NO_DOCTORS= "No Doctors available for selected criteria";
    String NO_EVENTS_AVAILABLE= "No Events available right now";
    String WHATSAPP_ERROR= "WhatsApp not installed!";
    /**
     * Names no field, unlike the *_BLANK messages above, so it reads correctly beside any input.
     */
    String ERROR_BLANK= "Cannot be Blank..!";
    String EVENT_ALREADY_ADDED= "Event already added to calendar";

}

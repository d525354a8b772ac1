/*
 * Holds fixed user-facing message and button texts as interface constants, each an implicitly
 * public static final String literal.
 */
package com.quaratix.jdf.constants;

public interface IToasts {

    /**
     * The embedded \n splits this text over two lines wherever the showing view honours line
     * breaks.
     */
    String LOADING_FAILED="Cannot load image\nInvalid Path.!";
    String SYNCING_DATA = "Synchronizing data in background..";
    String CONFIRM_ADD_CALENDAR = "Confirm Adding Event to Calendar";
    /**
     * The text ends in the word in with no trailing space, so code that appends a city or other
     * value must add the separating space itself.
     */
    String SHOWING_ALL_DOCTORS_IN = "Showing all doctors in";
    String RETRY="Retry";
    String CANCEL="Cancel";
    String EVENT_ADDED="Event Added to Calendar";
    String CONTACT_ADDED="Contact added to your Phonebook!";
    String CONTACT_ALREADY_PRESENT="Contact already present in phonebook!";
    String PATIENT_ADDED="Patient added to you Patient List!";
    String JOB_ADDED = "Job posted successfully!";
    String JOB_DELETED = "Job deleted successfully!";
    String CLINIC_ADDED = "Clinic added successfully!";
    String CLINIC_UPDATED = "Clinic updated successfully!";
    String FAMILY_MEMBER_ADDED = "Family member added successfully!";
    String FAMILY_MEMBER_UPDATED = "Family member updated successfully!";
    String LOGOUT_SUCCESS = "You are successfully Logged out!";
    String APPOINTMENT_REQUEST_SENT = "Your request for appointment is sent to the doctor!";
    String JOB_INTEREST_SENT = "Your interest in this job is sent to the doctor!";
}

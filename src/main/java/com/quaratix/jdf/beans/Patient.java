/*
 * Holds one patient row as strings that default to empty, and a static instance that hands the
 * tapped patient from the list to the description screen. The list passes the same object it
 * displays, not a copy. Any later change made through these setters therefore also alters that
 * list entry until the list is rebuilt.
 */
package com.quaratix.jdf.beans;

/**
 * A patient of the logged-in doctor (MY_PATIENTS table). The singleton is the patient shown on the
 * patient-description screen; the list screen sets it before opening that screen.
 */
public class Patient {

    /**
     * Holds a reference, not a copy: getOurInstance returns exactly the object given to
     * setOurInstance.
     */
    private static Patient ourInstance;

    private String id = "";
    private String uniqueId = "";
    private String firstName = "";
    private String city = "";
    /**
     * Stored as the flag text and never converted here, so a value other than the two listed ones
     * passes through as is.
     */
    private String gender = "";
    private String dob = "";
    private String emailId = "";
    /**
     * The patient list inserts this value unmodified into its tel: and smsto: URIs.
     */
    private String mobileNumber = "";
    private String image = "";

    /**
     * Never null: the instance is created on first use.
     */
    public static Patient getOurInstance() {
        if (ourInstance == null) {
            ourInstance = new Patient();
        }
        return ourInstance;
    }

    public static void setOurInstance(Patient ourInstance) {
        Patient.ourInstance = ourInstance;
    }

    public Patient() {
    }

    // PATIENT_ID
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    // PATIENT_UNIQUE_ID
    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    // PATIENT_NAME
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    // PATIENT_CITY
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    // PATIENT_GENDER: "1" male, "2" female
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    // PATIENT_DOB
    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    // PATIENT_EMAIL
    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    // PATIENT_MOBILE
    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    // PATIENT_IMAGE, the full URL (IMAGE_PATH + file)
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}

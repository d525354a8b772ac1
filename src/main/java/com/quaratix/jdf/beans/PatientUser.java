/*
 * Holds the logged-in patient's columns, including the password, as strings that default to empty
 * in one static instance. Because getOurInstance creates the object on first use, code that loads
 * a patient can write fields into it in place without a null check. setOurInstance swaps in a
 * whole object instead. Clearing it with setOurInstance(null) makes the next read return a new
 * all-blank user.
 */
package com.quaratix.jdf.beans;

/**
 * The logged-in patient (PATIENT_USER table, login JSON), held as a singleton.
 */
public class PatientUser {

    /**
     * One per process: every getOurInstance caller shares and changes this same object.
     */
    private static PatientUser ourInstance;

    /**
     * Fields start empty rather than null, so screens built from a new instance show blanks.
     */
    private String id = "";
    private String uniqueId = "";
    private String firstName = "";
    private String city = "";
    private String gender = "";
    private String dob = "";
    private String emailId = "";
    private String mobileNumber = "";
    private String password = "";
    private String image = "";

    /**
     * Never null: the instance is created on first use, so DAOs can fill it in place.
     */
    public static PatientUser getOurInstance() {
        if (ourInstance == null) {
            ourInstance = new PatientUser();
        }
        return ourInstance;
    }

    public static void setOurInstance(PatientUser ourInstance) {
        PatientUser.ourInstance = ourInstance;
    }

    public PatientUser() {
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

    // PATIENT_PASSWORD
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    // PATIENT_IMAGE, the full URL (IMAGE_PATH + file)
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}

/*
 * Holds one doctor's profile as strings that start empty, plus a shared static instance that
 * screens read and write in place. Registration writes the server's id into the shared instance,
 * and other screens can install a whole new object through setOurInstance. Fields are plain
 * get/set pairs with no checks, so any value stored, null included, comes back unchanged.
 */
package com.quaratix.jdf.beans;

/**
 * The logged-in doctor (DOCTOR_USER table, login JSON), held as a singleton.
 */
public class DoctorUser {

    /**
     * Null until the first getOurInstance call, and again after setOurInstance(null).
     */
    private static DoctorUser ourInstance;

    /**
     * Registration fills this from the server's DOCTOR_ID before the verification screen opens,
     * while the other fields stay empty until something else sets them.
     */
    private String id = "";
    private String uniqueId = "";
    private String firstName = "";
    private String middleName = "";
    private String lastName = "";
    private String city = "";
    private String gender = "";
    private String dob = "";
    private String emailId = "";
    private String mobileNumber = "";
    private String password = "";
    private String graduation = "";
    private String postGraduation = "";
    private String speciality = "";
    private String medicalCounselRegistrationNumber = "";
    private String image = "";
    private String isMobileHide = "";
    private String servicesOffered = "";
    private String appointmentMobile = "";

    /**
     * Never null: the instance is created on first use, so DAOs can fill it in place.
     */
    public static DoctorUser getOurInstance() {
        // Creation happens on the first call, so after the instance is cleared with null the next
        // caller gets a fresh one with every field empty.
        if (ourInstance == null) {
            ourInstance = new DoctorUser();
        }
        return ourInstance;
    }

    /**
     * Replaces the shared object wholesale; values held by the old instance are not copied over.
     */
    public static void setOurInstance(DoctorUser ourInstance) {
        DoctorUser.ourInstance = ourInstance;
    }

    /**
     * Public, so separate DoctorUser objects can also be built, for example to fill first and then
     * install with setOurInstance.
     */
    public DoctorUser() {
    }

    // DOCTOR_ID
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    // DOCTOR_UNIQUE_ID
    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    // DOCTOR_FIRST_NAME
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    // DOCTOR_MIDDLE_NAME
    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    // DOCTOR_LAST_NAME
    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    // DOCTOR_CITY
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    // DOCTOR_GENDER: "1" male, "2" female
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    // DOCTOR_BIRTH_DATE
    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    // DOCTOR_EMAIL
    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    // DOCTOR_MOBILE
    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    // DOCTOR_PASSWORD
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    // DOCTOR_GRADUATION
    public String getGraduation() {
        return graduation;
    }

    public void setGraduation(String graduation) {
        this.graduation = graduation;
    }

    // DOCTOR_POST_GRADUATION
    public String getPostGraduation() {
        return postGraduation;
    }

    public void setPostGraduation(String postGraduation) {
        this.postGraduation = postGraduation;
    }

    // DOCTOR_SPECIALITY
    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    // DOCTOR_MCR_NUMBER
    public String getMedicalCounselRegistrationNumber() {
        return medicalCounselRegistrationNumber;
    }

    public void setMedicalCounselRegistrationNumber(String medicalCounselRegistrationNumber) {
        this.medicalCounselRegistrationNumber = medicalCounselRegistrationNumber;
    }

    // DOCTOR_IMAGE, the full URL (IMAGE_PATH + file)
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    // IS_MOBILE_HIDE: "1" hides the mobile number
    public String getIsMobileHide() {
        return isMobileHide;
    }

    public void setIsMobileHide(String isMobileHide) {
        this.isMobileHide = isMobileHide;
    }

    // DOCTOR_SERVICES_OFFERED
    public String getServicesOffered() {
        return servicesOffered;
    }

    public void setServicesOffered(String servicesOffered) {
        this.servicesOffered = servicesOffered;
    }

    // APPOINTMENT_MOBILE
    public String getAppointmentMobile() {
        return appointmentMobile;
    }

    public void setAppointmentMobile(String appointmentMobile) {
        this.appointmentMobile = appointmentMobile;
    }
}

/*
 * Builds endpoint addresses by appending a path segment to one of three base addresses (general,
 * doctor and patient), each ending in a slash so the segment joins cleanly. Every operand is a
 * constant, so the joins are constant expressions evaluated at compile time. Changing a base
 * changes every endpoint built from it, but only in classes recompiled afterwards.
 */
package com.quaratix.jdf.constants;

public interface IUrls {

    /**
     * The bases must stay declared before the fields that use them, because an interface field
     * initializer cannot use the simple name of a field declared later.
     */
    String BASE_URL = "https://backend.example/JDF/mobile/JDFMobile/";
    String BASE_URL_DOCTOR = "https://backend.example/JDF/mobile/DoctorMobile/";
    String BASE_URL_PATIENT = "https://backend.example/JDF/mobile/PatientMobile/";

    String SPECIALITY_AND_EDUCATION_LIST = BASE_URL_DOCTOR + "SpecialityList";
    String CITIES_LIST = BASE_URL_DOCTOR + "City_List";
    String REGISTER_DOCTOR = BASE_URL_DOCTOR + "DoctorsRegister";
    String VERIFY_OTP = BASE_URL_DOCTOR + "VerifyUser";
    /**
     * For example LOGIN becomes the doctor base followed by login; each segment keeps the exact
     * case written here, as with City_List and forgotpass.
     */
    String LOGIN = BASE_URL_DOCTOR + "login";
    String FORGOT_PASSWORD = BASE_URL_DOCTOR + "forgotpass";
    String ADD_CLINIC = BASE_URL_DOCTOR + "AddClinic";
    String EDIT_CLINIC = BASE_URL_DOCTOR + "EditClinic";
    String DELETE_CLINIC = BASE_URL_DOCTOR + "DeleteClinic";
    String DOCTOR_CLINIC_LIST = BASE_URL_DOCTOR + "ClinicList";
    /**
     * Built on the general base, as are EVENTS_LIST, COMMITTEE_LIST and the terms and disclaimer
     * endpoints.
     */
    String ALL_CLINIC_LIST = BASE_URL + "AllClinicList";
    String DOCTOR_FAMILY_LIST = BASE_URL_DOCTOR + "DoctorsFamilyMember";
    String GET_QUALIFICATIONS = BASE_URL_DOCTOR + "Qualification";
    String ADD_FAMILY_MEMBER = BASE_URL_DOCTOR + "AddFamilyMember";
    String DELETE_FAMILY_MEMBER = BASE_URL_DOCTOR + "DeleteFamilyMember";
    String EDIT_FAMILY_MEMBER = BASE_URL_DOCTOR + "EditFamilyMember";
    String DOCTOR_UPDATE_PROFILE = BASE_URL_DOCTOR + "EditDoctorProfile";
    String PATIENT_UPDATE_PROFILE = BASE_URL_PATIENT + "EditPatientProfile";
    String SEARCH_PATIENT = BASE_URL_DOCTOR + "PatientCheck";
    String MEMBERS_LIST = BASE_URL_DOCTOR + "DoctorListNew";
    String MEMBERS_LIST_BY_NAME = BASE_URL_DOCTOR + "DoctorNameSearch";
    String EVENTS_LIST = BASE_URL + "event_list";
    String ADD_NEW_PATIENT = BASE_URL_DOCTOR + "AddPatient";
    String ADD_EXISTING_PATIENT = BASE_URL_DOCTOR + "AssignPatient";
    String COMMITTEE_LIST = BASE_URL + "member_list";
    String ADD_JOB = BASE_URL_DOCTOR + "AddJob";
    String DELETE_JOB = BASE_URL_DOCTOR + "DeleteJob";
    String GET_EMERGENCY_CONTACTS_DATA = BASE_URL_DOCTOR + "EmergencyList";
    String GET_MATRIMONY_DATA = BASE_URL_DOCTOR + "FamilyMemberList";
    String GET_JOBS_DATA = BASE_URL_DOCTOR + "JobList";
    String SEND_MESSAGE = BASE_URL_DOCTOR + "notification";
    String GET_MY_PATIENTS = BASE_URL_DOCTOR + "DoctorPatient";
    String RESEND_OTP_REQUEST = BASE_URL_DOCTOR + "ReSendOTP";
    String REGISTER_PATIENT = BASE_URL_PATIENT + "PatientRegistration";


    String GET_TERMS_AND_CONDITIONS = BASE_URL + "Terms_Conditions";

    String MEMBERS_DESCRIPTION = BASE_URL_DOCTOR + "DoctorDescList";

    /**
     * Adds no segment, so this value is exactly BASE_URL.
     */
    String GET_DOCTOR_WEBPAGE = BASE_URL;
    String GET_DISCLAIMER = BASE_URL + "Disclaimer";
    String SEND_APPOINTMENT_REQUEST = BASE_URL_PATIENT + "MakeAppointment";
    String GET_APPOINTMENT_REQUESTS = BASE_URL_PATIENT + "PatientAppointment";
    String SEND_JOB_INTEREST = BASE_URL_PATIENT + "JobInterest";
}

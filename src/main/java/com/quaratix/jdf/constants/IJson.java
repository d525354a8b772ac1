/*
 * Declares string constants as fields of an interface, so each is implicitly public, static and
 * final, and callers can use them by qualified name or unqualified by implementing the interface.
 * The names group by prefix into doctor, city, clinic, family member, patient, committee member,
 * job, event, notification, emergency contact, matrimony, education and appointment entries. All
 * but two values repeat their field name exactly; MEMBERS and MATRIMONY are the exceptions.
 * Because these are compile-time constants, other classes get the literal copied in when they are
 * compiled, so a changed value reaches them only after they are recompiled.
 */
package com.quaratix.jdf.constants;

public interface IJson {

    String RESPONSE_STATUS = "RESPONSE_STATUS";
    /**
     * A single full-name entry kept beside the separate first, middle and last name constants
     * below; the two forms are distinct strings and one cannot stand in for the other.
     */
    String DOCTOR_NAME = "DOCTOR_NAME";
    String DOCTOR_ID = "DOCTOR_ID";
    String DOCTOR_FIRST_NAME = "DOCTOR_FIRST_NAME";
    String DOCTOR_MIDDLE_NAME = "DOCTOR_MIDDLE_NAME";
    String DOCTOR_LAST_NAME = "DOCTOR_LAST_NAME";
    String DOCTOR_GENDER = "DOCTOR_GENDER";
    /**
     * CITY, CITY_NAME, DOCTOR_CITY and the later CLINIC_CITY, PATIENT_CITY, MATRIMONY_CITY and
     * NEW_CITY all hold different values, so each names its own entry even though all of them
     * concern a city.
     */
    String CITY = "CITY";
    String CITY_NAME = "CITY_NAME";
    String DOCTOR_CITY = "DOCTOR_CITY";
    String GCM_ID = "GCM_ID";
    String DOCTOR_SPECIALITY = "DOCTOR_SPECIALITY";
    String DOCTOR_GRADUATION = "DOCTOR_GRADUATION";
    String DOCTOR_POST_GRADUATION = "DOCTOR_POST_GRADUATION";
    String DOCTOR_EMAIL = "DOCTOR_EMAIL";
    String DOCTOR_MOBILE = "DOCTOR_MOBILE";
    String DOCTOR_PASSWORD = "DOCTOR_PASSWORD";
    String DOCTOR_IMAGE = "DOCTOR_IMAGE";
    String DOCTOR_MCR_NUMBER = "DOCTOR_MCR_NUMBER";
    String DOCTOR_BIRTH_DATE = "DOCTOR_BIRTH_DATE";
    String USER_OTP = "USER_OTP";
    String USER_ID = "USER_ID";
    String USER_TYPE = "USER_TYPE";
    String IS_SELECTED = "IS_SELECTED";
    String SPECIALITY_ID = "SPECIALITY_ID";
    String SPECIALITY_TITLE = "SPECIALITY_TITLE";
    String QUALIFICATION_NAME = "QUALIFICATION_NAME";
    String CLINIC_ID = "CLINIC_ID";
    String CLINIC_NAME = "CLINIC_NAME";
    String CLINIC_ADDRESS = "CLINIC_ADDRESS";
    String CLINIC_PHONE = "CLINIC_PHONE";
    String CLINIC_FEES = "CLINIC_FEES";
    String CLINIC_LATITUDE = "CLINIC_LATITUDE";
    String CLINIC_LONGITUDE = "CLINIC_LONGITUDE";
    String CLINIC_CITY = "CLINIC_CITY";
    String CLINIC_PINCODE = "CLINIC_PINCODE";
    /**
     * PASSWORD is distinct from DOCTOR_PASSWORD, USER_PASSWORD and PATIENT_PASSWORD, so picking
     * one of them selects a different string.
     */
    String PASSWORD = "PASSWORD";
    String FAMILY_MEMBER_ID = "FAMILY_MEMBER_ID";
    String FAMILY_MEMBER_NAME = "FAMILY_MEMBER_NAME";
    String FAMILY_MEMBER_RELATION = "FAMILY_MEMBER_RELATION";
    String FAMILY_MEMBER_AGE = "FAMILY_MEMBER_AGE";
    String FAMILY_MEMBER_DOB = "FAMILY_MEMBER_DOB";
    String FAMILY_MEMBER_IMAGE = "FAMILY_MEMBER_IMAGE";
    String FAMILY_MEMBER_OCCUPATION = "FAMILY_MEMBER_OCCUPATION";
    String FAMILY_MEMBER_EDUCATION = "FAMILY_MEMBER_EDUCATION";
    String FAMILY_MEMBER_LIST = "FAMILY_MEMBER_LIST";
    String USER_NAME = "USER_NAME";
    String USER_PASSWORD = "USER_PASSWORD";
    String USER_EMAIL = "USER_EMAIL";
    String PATIENT_NAME = "PATIENT_NAME";
    String PATIENT_MOBILE = "PATIENT_MOBILE";
    String PATIENT_ID = "PATIENT_ID";
    String PATIENT_DOB = "PATIENT_DOB";
    String PATIENT_GENDER = "PATIENT_GENDER";
    String PATIENT_CITY = "PATIENT_CITY";
    String PATIENT_EMAIL = "PATIENT_EMAIL";
    String PATIENT_PASSWORD = "PATIENT_PASSWORD";
    String PATIENT_IMAGE = "PATIENT_IMAGE";
    String PATIENT_UNIQUE_ID = "PATIENT_UNIQUE_ID";
    String MESSAGE="MESSAGE";
    String PATIENT = "PATIENT";
    String PURPOSE = "PURPOSE";
    String DESCRIPTION = "DESCRIPTION";
    String IMAGE_PATH = "IMAGE_PATH";
    /**
     * Unlike its neighbours the value is mixed case, Members, and does not repeat the field name;
     * a case-sensitive comparison such as String.equals against an upper-case MEMBERS will not
     * match it.
     */
    String MEMBERS = "Members";
    String COMMITTEE_MEMBER_ID = "COMMITTEE_MEMBER_ID";
    String COMMITTEE_MEMBER_NAME = "COMMITTEE_MEMBER_NAME";
    String COMMITTEE_MEMBER_DESIGNATION = "COMMITTEE_MEMBER_DESIGNATION";
    String COMMITTEE_MEMBER_MOBILE = "COMMITTEE_MEMBER_MOBILE";
    String COMMITTEE_MEMBER_IMAGE = "COMMITTEE_MEMBER_IMAGE";
    String JOB_ID = "JOB_ID";
    String JOB_NAME = "JOB_NAME";
    String JOB_DESCRIPTION = "JOB_DESCRIPTION";
    String JOB_QUALIFICATION = "JOB_QUALIFICATION";
    String JOB_LOCATION = "JOB_LOCATION";
    String JOB_SALARY = "JOB_SALARY";
    String JOB_LIST = "JOB_LIST";
    String NEW_CITY = "NEW_CITY";
    String EVENT_ID = "EVENT_ID";
    String EVENTS = "EVENTS";
    String EVENT_TITLE = "EVENT_TITLE";
    String EVENT_DATE = "EVENT_DATE";
    String EVENT_TYPE = "EVENT_TYPE";
    String EVENT_VENUE = "EVENT_VENUE";
    String EVENT_DESCRIPTION = "EVENT_DESCRIPTION";
    String EVENT_FEES = "EVENT_FEES";
    String EVENT_IMAGE = "EVENT_IMAGE";
    String EVENT_PAID = "EVENT_PAID";
    String EVENT_START_TIME = "EVENT_START_TIME";
    String EVENT_END_TIME = "EVENT_END_TIME";
    String NOTIFICATION_ID = "NOTIFICATION_ID";
    String NOTIFICATION_FOR = "NOTIFICATION_FOR";
    String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
    String NOTIFICATION_DESCRIPTION = "NOTIFICATION_DESCRIPTION";
    String NOTIFICATION_DATE = "NOTIFICATION_DATE";
    String CLINICS = "CLINICS";
    String DOCTOR_UNIQUE_ID = "DOCTOR_UNIQUE_ID";
    String DOCTOR_SERVICES_OFFERED="DOCTOR_SERVICES_OFFERED";
    String EMERGENCY = "EMERGENCY";
    String EMERGENCY_CONTACT_ID = "EMERGENCY_CONTACT_ID";
    String EMERGENCY_CONTACT_NUMBER = "EMERGENCY_CONTACT_NUMBER";
    String EMERGENCY_CONTACT_NAME = "EMERGENCY_CONTACT_NAME";
    String MATRIMONY_ID = "MATRIMONY_ID";
    /**
     * The value is MATRIMONEY_LIST, spelled differently from the field name and from the other
     * MATRIMONY_ values, so any string compared with it must use that exact spelling.
     */
    String MATRIMONY = "MATRIMONEY_LIST";
    String MATRIMONY_NAME = "MATRIMONY_NAME";
    String MATRIMONY_DOB = "MATRIMONY_DOB";
    String MATRIMONY_EDUCATION = "MATRIMONY_EDUCATION";
    String MATRIMONY_OCCUPATION = "MATRIMONY_OCCUPATION";
    String MATRIMONY_CITY = "MATRIMONY_CITY";
    String MATRIMONY_AGE = "MATRIMONY_AGE";
    String MATRIMONY_GENDER = "MATRIMONY_GENDER";
    String MATRIMONY_IMAGE = "MATRIMONY_IMAGE";
    String MATRIMONY_AVAILABLE = "MATRIMONY_AVAILABLE";
    String SPECIALITY = "SPECIALITY";
    String EDUCATION = "EDUCATION";
    String EDUCATION_ID = "EDUCATION_ID";
    String EDUCATION_TITLE = "EDUCATION_TITLE";
    String EDUCATION_TYPE = "EDUCATION_TYPE";
    /**
     * Plural names such as DOCTORS, CLINICS, EVENTS and APPOINTMENTS are separate strings from the
     * singular prefixed fields beside them.
     */
    String DOCTORS = "DOCTORS";
    String APPOINTMENT_REQUEST_DATE = "APPOINTMENT_REQUEST_DATE";
    String APPOINTMENT_REQUEST_ID = "APPOINTMENT_REQUEST_ID";
    String APPOINTMENTS="APPOINTMENTS";
    String IS_MOBILE_HIDE="IS_MOBILE_HIDE";
}

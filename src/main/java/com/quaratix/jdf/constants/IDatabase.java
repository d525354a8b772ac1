/*
 * Defines the database schema as compile-time constants: the database file name and version, table
 * names, column names, and one CREATE TABLE string per table built by joining those names. Column
 * constants sit under a table heading but are reused across tables, so DOCTOR_ID, DOCTOR_NAME and
 * FAMILY_MEMBER_RELATION appear in several schemas, and renaming one renames that column
 * everywhere it is used. Every column is declared TEXT NOT NULL, with no primary key or uniqueness
 * constraint, so inserting the same ID twice adds a second row. As interface fields, all values
 * are implicitly public static final.
 */
package com.quaratix.jdf.constants;

public interface IDatabase {

    //DATABASE
    int DATABASE_VERSION = 1;
    /**
     * These are compile-time constants, so code compiled against an old value keeps that value
     * until it is recompiled.
     */
    String DATABASE_NAME = "jdf.db";

    //TABLES
    String TABLE_CLINIC = "CLINIC";
    String TABLE_MY_CLINIC = "MY_CLINIC";
    String TABLE_JOB = "JOB";
    String TABLE_EVENT = "EVENT";
    String TABLE_MY_PATIENTS = "MY_PATIENTS";
    String TABLE_MEMBER = "MEMBER";
    String TABLE_MEMBERS_FAMILY = "MEMBERS_FAMILY";
    String TABLE_DOCTOR_USER = "DOCTOR_USER";
    String TABLE_PATIENT_USER = "PATIENT_USER";
    String TABLE_MATRIMONY = "MATRIMONY";
    String TABLE_MY_FAMILY = "MY_FAMILY";
    String TABLE_SPECIALITY = "SPECIALITY";
    String TABLE_COMMITTEE_MEMBER = "COMMITTEE_MEMBER";
    /**
     * The table is actually named EMERGENCY, not after the constant, so SQL written by hand with
     * the constant's name would target a table that CREATE_TABLE_EMERGENCY_CONTACT never creates.
     */
    String TABLE_EMERGENCY_CONTACT = "EMERGENCY";
    String TABLE_NOTIFICATION = "NOTIFICATION";
    String TABLE_APPOINTMENT_REQUEST = "APPOINTMENT_REQUEST";

    //COLUMNS

    //MEMBERS TABLE
    String DOCTOR_ID = "DOCTOR_ID";
    /**
     * Despite the heading above, most of this DOCTOR_* group feeds CREATE_TABLE_DOCTOR_USER, while
     * CREATE_TABLE_MEMBERS takes only DOCTOR_ID, first name, image, city and speciality.
     */
    String DOCTOR_UNIQUE_ID = "DOCTOR_UNIQUE_ID";
    String DOCTOR_FIRST_NAME = "DOCTOR_FIRST_NAME";
    String DOCTOR_MIDDLE_NAME = "DOCTOR_MIDDLE_NAME";
    String DOCTOR_LAST_NAME = "DOCTOR_LAST_NAME";
    String DOCTOR_CITY = "DOCTOR_CITY";
    String DOCTOR_GENDER = "DOCTOR_GENDER";
    String DOCTOR_BIRTH_DATE = "DOCTOR_BIRTH_DATE";
    String DOCTOR_MOBILE = "DOCTOR_MOBILE";
    String DOCTOR_EMAIL = "DOCTOR_EMAIL";
    String DOCTOR_PASSWORD = "DOCTOR_PASSWORD";
    String DOCTOR_GRADUATION = "DOCTOR_GRADUATION";
    String DOCTOR_POST_GRADUATION = "DOCTOR_POST_GRADUATION";
    String DOCTOR_SPECIALITY = "DOCTOR_SPECIALITY";
    String DOCTOR_IMAGE = "DOCTOR_IMAGE";
    String DOCTOR_SERVICES_OFFERED = "DOCTOR_SERVICES_OFFERED";
    String DOCTOR_MCR_NUMBER = "DOCTOR_MCR_NUMBER";
    String APPOINTMENT_MOBILE = "APPOINTMENT_MOBILE";
    String IS_MOBILE_HIDE = "IS_MOBILE_HIDE";
    String DOCTOR_WEBPAGE_LINK = "DOCTOR_WEBPAGE_LINK";

    //SPECIALITY TABLE
    String SPECIALITY_ID = "SPECIALITY_ID";
    String SPECIALITY_TITLE = "SPECIALITY_TITLE";

    //EVENTS TABLE
    String EVENT_ID = "EVENT_ID";
    String EVENT_TITLE = "EVENT_TITLE";
    String EVENT_DESCRIPTION = "EVENT_DESCRIPTION";
    String EVENT_DATE = "EVENT_DATE";
    String EVENT_START_TIME = "EVENT_START_TIME";
    String EVENT_END_TIME = "EVENT_END_TIME";
    String EVENT_VENUE = "EVENT_VENUE";
    String EVENT_IMAGE = "EVENT_IMAGE";
    String EVENT_TYPE = "EVENT_TYPE";
    String EVENT_PAID = "EVENT_PAID";
    String EVENT_FEES = "EVENT_FEES";

    //MATRIMONY TABLE
    String MATRIMONY_ID = "MATRIMONY_ID";
    String MATRIMONY_NAME = "MATRIMONY_NAME";
    String MATRIMONY_GENDER = "MATRIMONY_GENDER";
    String MATRIMONY_IMAGE = "MATRIMONY_IMAGE";
    String MATRIMONY_DOB = "MATRIMONY_DOB";
    String MATRIMONY_AGE = "MATRIMONY_AGE";
    String MATRIMONY_CITY = "MATRIMONY_CITY";
    String MATRIMONY_EDUCATION = "MATRIMONY_EDUCATION";
    String MATRIMONY_OCCUPATION = "MATRIMONY_OCCUPATION";

    //FAMILY TABLE
    String FAMILY_MEMBER_ID = "FAMILY_MEMBER_ID";
    String FAMILY_MEMBER_NAME = "FAMILY_MEMBER_NAME";
    String FAMILY_MEMBER_AGE = "FAMILY_MEMBER_AGE";
    /**
     * Also a column of MATRIMONY, which reuses this name rather than a MATRIMONY_* one.
     */
    String FAMILY_MEMBER_RELATION = "FAMILY_MEMBER_RELATION";
    String FAMILY_MEMBER_IMAGE = "FAMILY_MEMBER_IMAGE";
    /**
     * Named like a matrimony field, but it is created only as a column of MEMBERS_FAMILY and
     * MY_FAMILY.
     */
    String MATRIMONY_AVAILABLE = "MATRIMONY_AVAILABLE";
    String FAMILY_MEMBER_DOB = "FAMILY_MEMBER_DOB";
    String FAMILY_MEMBER_EDUCATION = "FAMILY_MEMBER_EDUCATION";
    String FAMILY_MEMBER_OCCUPATION = "FAMILY_MEMBER_OCCUPATION";

    //JOB TABLE
    String JOB_ID = "JOB_ID";
    String JOB_NAME = "JOB_NAME";
    String JOB_DESCRIPTION = "JOB_DESCRIPTION";
    String JOB_QUALIFICATION = "JOB_QUALIFICATION";
    String JOB_SALARY = "JOB_SALARY";
    String JOB_LOCATION = "JOB_LOCATION";
    /**
     * Shared by JOB, APPOINTMENT_REQUEST, MATRIMONY and NOTIFICATION, so it is not specific to the
     * job table.
     */
    String DOCTOR_NAME = "DOCTOR_NAME";

    //CLINIC TABLE
    String CLINIC_ID = "CLINIC_ID";
    String CLINIC_NAME = "CLINIC_NAME";
    String CLINIC_ADDRESS = "CLINIC_ADDRESS";
    String CLINIC_CITY = "CLINIC_CITY";
    /**
     * Only MY_CLINIC has this column; CLINIC puts DOCTOR_SPECIALITY in its place and adds
     * DOCTOR_ID at the end.
     */
    String CLINIC_PINCODE = "CLINIC_PINCODE";
    String CLINIC_PHONE = "CLINIC_PHONE";
    String CLINIC_FEES = "CLINIC_FEES";
    /**
     * Coordinates and fees are stored as TEXT, so any SQL ordering or comparison on them is by
     * string, e.g. "9" sorts after "10"; convert them to numbers in code before comparing.
     */
    String CLINIC_LATITUDE = "CLINIC_LATITUDE";
    String CLINIC_LONGITUDE = "CLINIC_LONGITUDE";

    //PATIENTS TABLE
    String PATIENT_ID = "PATIENT_ID";
    String PATIENT_UNIQUE_ID = "PATIENT_UNIQUE_ID";
    String PATIENT_NAME = "PATIENT_NAME";
    String PATIENT_DOB = "PATIENT_DOB";
    String PATIENT_GENDER = "PATIENT_GENDER";
    String PATIENT_CITY = "PATIENT_CITY";
    String PATIENT_MOBILE = "PATIENT_MOBILE";
    String PATIENT_EMAIL = "PATIENT_EMAIL";
    /**
     * Only PATIENT_USER stores a password; MY_PATIENTS declares the same other columns in the same
     * order without it.
     */
    String PATIENT_PASSWORD = "PATIENT_PASSWORD";
    String PATIENT_IMAGE = "PATIENT_IMAGE";

    //COMMITTEE MEMBER TABLE
    String COMMITTEE_MEMBER_ID = "COMMITTEE_MEMBER_ID";
    String COMMITTEE_MEMBER_NAME = "COMMITTEE_MEMBER_NAME";
    String COMMITTEE_MEMBER_DESIGNATION = "COMMITTEE_MEMBER_DESIGNATION";
    String COMMITTEE_MEMBER_IMAGE = "COMMITTEE_MEMBER_IMAGE";
    String COMMITTEE_MEMBER_MOBILE = "COMMITTEE_MEMBER_MOBILE";

    //EMERGENCY CONTACT TABLE
    String EMERGENCY_CONTACT_ID = "EMERGENCY_CONTACT_ID";
    String EMERGENCY_CONTACT_NAME = "EMERGENCY_CONTACT_NAME";
    String EMERGENCY_CONTACT_NUMBER = "EMERGENCY_CONTACT_NUMBER";

    //NOTIFICATION TABLE
    String NOTIFICATION_ID = "NOTIFICATION_ID";
    String NOTIFICATION_DATE = "NOTIFICATION_DATE";
    String NOTIFICATION_DESCRIPTION = "NOTIFICATION_DESCRIPTION";
    String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";

    //APPOINTMENT REQUESTS TABLE
    String APPOINTMENT_REQUEST_ID = "APPOINTMENT_REQUEST_ID";
    String APPOINTMENT_REQUEST_DATE = "APPOINTMENT_REQUEST_DATE";

    //QUERIES

    String CREATE_TABLE_EVENT = "CREATE TABLE " + TABLE_EVENT + " ( "
            + EVENT_ID + " TEXT NOT NULL, " + EVENT_TITLE + " TEXT NOT NULL, " + EVENT_DESCRIPTION
            + " TEXT NOT NULL, " + EVENT_DATE + " TEXT NOT NULL, "
            + EVENT_START_TIME + " TEXT NOT NULL, " + EVENT_END_TIME
            + " TEXT NOT NULL, " + EVENT_VENUE + " TEXT NOT NULL, "
            + EVENT_IMAGE + " TEXT NOT NULL, " + EVENT_TYPE
            + " TEXT NOT NULL, " + EVENT_PAID + " TEXT NOT NULL, " + EVENT_FEES
            + " TEXT NOT NULL )";

    /**
     * Eight columns: the six JOB_* fields plus a doctor's ID and name, held as plain values with
     * no foreign key.
     */
    String CREATE_TABLE_JOB = "CREATE TABLE " + TABLE_JOB + " ( "
            + JOB_ID + " TEXT NOT NULL, " + JOB_NAME + " TEXT NOT NULL, " + JOB_DESCRIPTION
            + " TEXT NOT NULL, " + JOB_QUALIFICATION + " TEXT NOT NULL, "
            + JOB_SALARY + " TEXT NOT NULL, " + JOB_LOCATION
            + " TEXT NOT NULL, " + DOCTOR_ID + " TEXT NOT NULL, "
            + DOCTOR_NAME + " TEXT NOT NULL)";

    /**
     * Four columns: request ID, request date, and the doctor's ID and name.
     */
    String CREATE_TABLE_APPOINTMENT_REQUEST = "CREATE TABLE " + TABLE_APPOINTMENT_REQUEST + " ( "
            + APPOINTMENT_REQUEST_ID + " TEXT NOT NULL, " + APPOINTMENT_REQUEST_DATE + " TEXT NOT NULL, " + DOCTOR_ID
            + " TEXT NOT NULL, " + DOCTOR_NAME + " TEXT NOT NULL)";

    /**
     * Twelve columns: the nine MATRIMONY_* values plus FAMILY_MEMBER_RELATION, DOCTOR_ID and
     * DOCTOR_NAME, with age and date of birth both kept as text.
     */
    String CREATE_TABLE_MATRIMONY = "CREATE TABLE " + TABLE_MATRIMONY + " ( "
            + MATRIMONY_ID + " TEXT NOT NULL, " + MATRIMONY_NAME + " TEXT NOT NULL, " + MATRIMONY_GENDER
            + " TEXT NOT NULL, " + MATRIMONY_IMAGE + " TEXT NOT NULL, "
            + MATRIMONY_DOB + " TEXT NOT NULL, " + MATRIMONY_AGE
            + " TEXT NOT NULL, " + MATRIMONY_CITY + " TEXT NOT NULL, "
            + MATRIMONY_EDUCATION + " TEXT NOT NULL, " + MATRIMONY_OCCUPATION
            + " TEXT NOT NULL, " + FAMILY_MEMBER_RELATION + " TEXT NOT NULL, " + DOCTOR_ID
            + " TEXT NOT NULL, " + DOCTOR_NAME + " TEXT NOT NULL)";

    /**
     * MEMBERS_FAMILY and MY_FAMILY share an identical eight-column layout, so the same row values
     * fit either table; editing one statement alone breaks that match.
     */
    String CREATE_TABLE_MEMBERS_FAMILY = "CREATE TABLE " + TABLE_MEMBERS_FAMILY + " ( "
            + FAMILY_MEMBER_ID + " TEXT NOT NULL, " + FAMILY_MEMBER_NAME + " TEXT NOT NULL, " + FAMILY_MEMBER_IMAGE
            + " TEXT NOT NULL, " + FAMILY_MEMBER_RELATION + " TEXT NOT NULL, "
            + MATRIMONY_AVAILABLE + " TEXT NOT NULL, " + FAMILY_MEMBER_DOB
            + " TEXT NOT NULL, " + FAMILY_MEMBER_EDUCATION + " TEXT NOT NULL, "
            + FAMILY_MEMBER_OCCUPATION + " TEXT NOT NULL)";

    /**
     * Same columns in the same order as CREATE_TABLE_MEMBERS_FAMILY, under the MY_FAMILY table
     * name.
     */
    String CREATE_TABLE_MY_FAMILY = "CREATE TABLE " + TABLE_MY_FAMILY + " ( "
            + FAMILY_MEMBER_ID + " TEXT NOT NULL, " + FAMILY_MEMBER_NAME + " TEXT NOT NULL, " + FAMILY_MEMBER_IMAGE
            + " TEXT NOT NULL, " + FAMILY_MEMBER_RELATION + " TEXT NOT NULL, "
            + MATRIMONY_AVAILABLE + " TEXT NOT NULL, " + FAMILY_MEMBER_DOB
            + " TEXT NOT NULL, " + FAMILY_MEMBER_EDUCATION + " TEXT NOT NULL, "
            + FAMILY_MEMBER_OCCUPATION + " TEXT NOT NULL)";

    /**
     * Five columns, a subset of the DOCTOR_USER layout; SQL ignores the trailing space after the
     * closing parenthesis.
     */
    String CREATE_TABLE_MEMBERS = "CREATE TABLE " + TABLE_MEMBER + " ( "
            + DOCTOR_ID + " TEXT NOT NULL, " + DOCTOR_FIRST_NAME + " TEXT NOT NULL, " + DOCTOR_IMAGE
            + " TEXT NOT NULL, " + DOCTOR_CITY + " TEXT NOT NULL, "
            + DOCTOR_SPECIALITY + " TEXT NOT NULL ) ";

    String CREATE_TABLE_COMMITTEE_MEMBER = "CREATE TABLE " + TABLE_COMMITTEE_MEMBER + " ( "
            + COMMITTEE_MEMBER_ID + " TEXT NOT NULL, " + COMMITTEE_MEMBER_NAME + " TEXT NOT NULL, " + COMMITTEE_MEMBER_DESIGNATION
            + " TEXT NOT NULL, " + COMMITTEE_MEMBER_IMAGE + " TEXT NOT NULL, "
            + COMMITTEE_MEMBER_MOBILE + " TEXT NOT NULL)";

    /**
     * Ten columns; the final DOCTOR_ID links each clinic row to a doctor by value only, since no
     * foreign key is declared.
     */
    String CREATE_TABLE_CLINICS = "CREATE TABLE " + TABLE_CLINIC + " ( "
            + CLINIC_ID + " TEXT NOT NULL, " + CLINIC_NAME + " TEXT NOT NULL, " + CLINIC_ADDRESS
            + " TEXT NOT NULL, " + CLINIC_CITY + " TEXT NOT NULL, "
            + DOCTOR_SPECIALITY + " TEXT NOT NULL, " + CLINIC_PHONE
            + " TEXT NOT NULL, " + CLINIC_FEES + " TEXT NOT NULL, "
            + CLINIC_LATITUDE + " TEXT NOT NULL, " + CLINIC_LONGITUDE
            + " TEXT NOT NULL, " + DOCTOR_ID + " TEXT NOT NULL ) ";

    /**
     * Nine columns, with CLINIC_PINCODE and no doctor columns, so a row taken from CLINIC needs a
     * pincode supplied and DOCTOR_SPECIALITY and DOCTOR_ID dropped.
     */
    String CREATE_TABLE_MY_CLINICS = "CREATE TABLE " + TABLE_MY_CLINIC + " ( "
            + CLINIC_ID + " TEXT NOT NULL, " + CLINIC_NAME + " TEXT NOT NULL, " + CLINIC_ADDRESS
            + " TEXT NOT NULL, " + CLINIC_CITY + " TEXT NOT NULL, "
            + CLINIC_PINCODE + " TEXT NOT NULL, " + CLINIC_PHONE
            + " TEXT NOT NULL, " + CLINIC_FEES + " TEXT NOT NULL, "
            + CLINIC_LATITUDE + " TEXT NOT NULL, " + CLINIC_LONGITUDE
            + " TEXT NOT NULL ) ";

    /**
     * Evaluates to "CREATE TABLE SPECIALITY ( SPECIALITY_ID TEXT NOT NULL, SPECIALITY_TITLE TEXT
     * NOT NULL ) "; the spaces inside each literal separate names from types, and removing one
     * fuses tokens, as in SPECIALITY_IDTEXT.
     */
    String CREATE_TABLE_SPECIALITY = "CREATE TABLE " + TABLE_SPECIALITY + " ( "
            + SPECIALITY_ID + " TEXT NOT NULL, " + SPECIALITY_TITLE + " TEXT NOT NULL ) ";

    /**
     * Nine columns, all NOT NULL, so an insert that omits any of them, such as a patient's email,
     * fails unless a non-null value is supplied.
     */
    String CREATE_TABLE_MY_PATIENTS = "CREATE TABLE " + TABLE_MY_PATIENTS + " ( "
            + PATIENT_ID + " TEXT NOT NULL, " + PATIENT_UNIQUE_ID + " TEXT NOT NULL, " + PATIENT_NAME + " TEXT NOT NULL, "
            + PATIENT_DOB + " TEXT NOT NULL, " + PATIENT_GENDER
            + " TEXT NOT NULL, " + PATIENT_CITY + " TEXT NOT NULL, "
            + PATIENT_MOBILE + " TEXT NOT NULL, " + PATIENT_EMAIL + " TEXT NOT NULL, "
            + PATIENT_IMAGE + " TEXT NOT NULL ) ";

    /**
     * Three columns: ID, name and number, with the number held as text.
     */
    String CREATE_TABLE_EMERGENCY_CONTACT = "CREATE TABLE " + TABLE_EMERGENCY_CONTACT + " ( "
            + EMERGENCY_CONTACT_ID + " TEXT NOT NULL, " + EMERGENCY_CONTACT_NAME + " TEXT NOT NULL, "
            + EMERGENCY_CONTACT_NUMBER + " TEXT NOT NULL)";

    /**
     * Six columns; besides its four NOTIFICATION_* fields, each row stores DOCTOR_NAME and
     * DOCTOR_IMAGE directly rather than a DOCTOR_ID reference.
     */
    String CREATE_TABLE_NOTIFICATION = "CREATE TABLE " + TABLE_NOTIFICATION + " ( "
            + NOTIFICATION_ID + " TEXT NOT NULL, " + NOTIFICATION_DATE + " TEXT NOT NULL, "
            + NOTIFICATION_DESCRIPTION + " TEXT NOT NULL, " + NOTIFICATION_TYPE + " TEXT NOT NULL, "
            + DOCTOR_NAME + " TEXT NOT NULL, " + DOCTOR_IMAGE
            + " TEXT NOT NULL)";

    /**
     * Nineteen columns, with IS_MOBILE_HIDE placed before APPOINTMENT_MOBILE, the reverse of their
     * declaration order; any insert that binds values by position must follow this order.
     */
    String CREATE_TABLE_DOCTOR_USER = "CREATE TABLE " + TABLE_DOCTOR_USER + " ( "
            + DOCTOR_ID + " TEXT NOT NULL, " + DOCTOR_UNIQUE_ID + " TEXT NOT NULL, " + DOCTOR_FIRST_NAME + " TEXT NOT NULL, "
            + DOCTOR_MIDDLE_NAME + " TEXT NOT NULL, " + DOCTOR_LAST_NAME
            + " TEXT NOT NULL, " + DOCTOR_CITY + " TEXT NOT NULL, "
            + DOCTOR_GENDER + " TEXT NOT NULL, " + DOCTOR_BIRTH_DATE
            + " TEXT NOT NULL, " + DOCTOR_MOBILE + " TEXT NOT NULL, "
            + DOCTOR_EMAIL + " TEXT NOT NULL, " + DOCTOR_PASSWORD
            + " TEXT NOT NULL, " + DOCTOR_GRADUATION + " TEXT NOT NULL, "
            + DOCTOR_POST_GRADUATION + " TEXT NOT NULL, " + DOCTOR_SPECIALITY
            + " TEXT NOT NULL, " + DOCTOR_IMAGE + " TEXT NOT NULL, "
            + DOCTOR_SERVICES_OFFERED + " TEXT NOT NULL, " + DOCTOR_MCR_NUMBER
            + " TEXT NOT NULL, " + IS_MOBILE_HIDE + " TEXT NOT NULL, "
            + APPOINTMENT_MOBILE + " TEXT NOT NULL ) ";

    /**
     * Ten columns: the MY_PATIENTS set plus PATIENT_PASSWORD, placed just before PATIENT_IMAGE.
     */
    String CREATE_TABLE_PATIENT_USER = "CREATE TABLE " + TABLE_PATIENT_USER + " ( "
            + PATIENT_ID + " TEXT NOT NULL, " + PATIENT_UNIQUE_ID + " TEXT NOT NULL, " + PATIENT_NAME + " TEXT NOT NULL, "
            + PATIENT_DOB + " TEXT NOT NULL, " + PATIENT_GENDER
            + " TEXT NOT NULL, " + PATIENT_CITY + " TEXT NOT NULL, "
            + PATIENT_MOBILE + " TEXT NOT NULL, " + PATIENT_EMAIL + " TEXT NOT NULL, "
            + PATIENT_PASSWORD + " TEXT NOT NULL, " + PATIENT_IMAGE
            + " TEXT NOT NULL ) ";
}

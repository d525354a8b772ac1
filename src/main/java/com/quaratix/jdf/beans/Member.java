/*
 * Carries one member doctor's columns as strings that default to empty, plus a static instance
 * that passes the selected doctor to the description screen. getOurInstance never returns null: it
 * builds an empty Member when nothing was set, so a screen opened without a prior setOurInstance
 * shows blanks.
 */
package com.quaratix.jdf.beans;

/**
 * A JDF member doctor (MEMBER table). The singleton is the doctor shown on the member-description
 * screen; callers set it before opening that screen.
 */
public class Member {

    /**
     * Null until it is first read or set; setOurInstance(null) resets it, so the next read makes a
     * new empty Member.
     */
    private static Member ourInstance;

    private String id = "";
    private String name = "";
    private String image = "";
    private String city = "";
    private String speciality = "";

    /**
     * Never null: the instance is created on first use.
     */
    public static Member getOurInstance() {
        if (ourInstance == null) {
            ourInstance = new Member();
        }
        return ourInstance;
    }

    public static void setOurInstance(Member ourInstance) {
        Member.ourInstance = ourInstance;
    }

    public Member() {
    }

    // DOCTOR_ID
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    // DOCTOR_FIRST_NAME column, the display name
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // DOCTOR_IMAGE
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    // DOCTOR_CITY
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    // DOCTOR_SPECIALITY
    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }
}

/*
 * Holds one committee member's text fields, each starting as an empty string, so a getter returns
 * null only if its setter was given null.
 */
package com.quaratix.jdf.beans;

/**
 * A committee member (COMMITTEE_MEMBER table).
 */
public class Committee {

    /**
     * Setters store whatever they are given with no checks, so an id stays empty until it is set.
     */
    private String id = "";
    private String name = "";
    private String designation = "";
    private String image = "";
    private String mobile = "";

    /**
     * Empty constructor, so callers build a member first and then fill it through the setters.
     */
    public Committee() {
    }

    // COMMITTEE_MEMBER_ID
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    // COMMITTEE_MEMBER_NAME
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // COMMITTEE_MEMBER_DESIGNATION
    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    // COMMITTEE_MEMBER_IMAGE, the full URL (IMAGE_PATH + file)
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    // COMMITTEE_MEMBER_MOBILE
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}

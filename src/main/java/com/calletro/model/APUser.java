/*
 * Serializable holder of a social network user's id, display name, first and last name, e-mail and
 * profile picture URL, filled through its setters and read back by id, name and picture URL; it
 * does no checking, so any field may be null.
 */
package com.calletro.model;

import java.io.Serializable;

/**
 * A social network user: id, names, e-mail and profile picture.
 */
public class APUser implements Serializable {

    protected String id;
    protected String name;
    protected String first_name;
    protected String last_name;
    protected String email;
    protected String profile_picture_url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Null when no picture URL was set.
     */
    public String getProfile_picture_url() {
        return profile_picture_url;
    }

    public void setProfile_picture_url(String profile_picture_url) {
        this.profile_picture_url = profile_picture_url;
    }
}

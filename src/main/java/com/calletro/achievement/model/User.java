package com.calletro.achievement.model;

import com.calletro.achievement.commons.UserData;
import com.calletro.siren.components.Entity;

/**
 * The achievement center's user: a Siren entity whose properties hold the id, name and profile
 * picture, and whose actions update the user. The score of one challenge can be set on it (not
 * kept with the saved user).
 */
public class User extends Entity {

    private transient UserData userData;

    public String getId() {
        Object id = getProperties().get("id");
        return id != null ? String.valueOf(id) : null;
    }

    public String getName() {
        return (String) getProperties().get("name");
    }

    public String getProfile_picture_url() {
        return (String) getProperties().get("profile_picture_url");
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }
}

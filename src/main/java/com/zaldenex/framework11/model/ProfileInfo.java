package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Represents a user profile information.
 */
public class ProfileInfo extends JsonModel {
    /**
     * Construct a ProfileInfo from the given Hashtable
     *
     * @param data
     */
    public ProfileInfo(Hashtable data) {
        super(data);
    }

    public String[] getActivities() {
        // Returns the string list stored under "activities".
        return getStringArray("activities");
    }

    /**
     * Get the jobs list.
     *
     * @return
     */
    public Jobs getJobs() {
        // Passes this object itself, so the lists are looked up at the top level of this profile
        // info.
        return Jobs.cast(this);
    }

    /**
     * Get the schools list.
     *
     * @return
     */
    public Schools getSchools() {
        // Schools reads its "schools" list directly from this profile info's data.
        return Schools.cast(this);
    }

    public String getAboutMe() {
        return getString("aboutMe");
    }

    public String getAssociations() {
        return getString("associations");
    }

    public String getdateOfBirth() {
        return getString("dateOfBirth");
    }

    public String getGender() {
        return getString("gender");
    }

    public String getIndustry() {
        return getString("industry");
    }

    public String getScreenName() {
        return getString("screenName");
    }

    public String getSpecialties() {
        return getString("specialties");
    }
}

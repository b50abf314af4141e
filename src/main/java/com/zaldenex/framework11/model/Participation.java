package com.zaldenex.framework11.model;

/**
 * Represents a participation.
 */
public class Participation extends JsonModel {
    /**
     * Cast the given IModel to a Participation
     *
     * @param data
     * @return
     */
    public static Participation cast(IModel data) {
        // Any JsonModel is wrapped. Null or another model gives null.
        if (data instanceof JsonModel) {
            return new Participation((JsonModel) data);
        } else {
            return null;
        }
    }

    /**
     * Construct a Participation from the given JsonModel
     *
     * @param data
     */
    public Participation(JsonModel data) {
        super(data);
    }

    /**
     * Get the membership join date.
     *
     * @return
     */
    public String getMemberSinceDate() {
        return getString("memberSinceDate");
    }

    /**
     * Get the membership list.
     *
     * @return
     */
    public Memberships getMembershipList() {
        // These list getters pass this participation itself, so each list is looked up in the same
        // data, not in a nested object.
        return Memberships.cast(this);
    }

    /**
     * Get the past committee list.
     *
     * @return
     */
    public PastCommittees getPastCommitteeList() {
        // PastCommittees reads "pastCommitteeList" from this participation's top level.
        return PastCommittees.cast(this);
    }

    /**
     * Get the current committee list.
     *
     * @return
     */
    public Committees getCommitteeList() {
        return Committees.cast(this);
    }
}

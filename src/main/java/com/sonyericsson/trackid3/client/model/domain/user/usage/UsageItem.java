package com.sonyericsson.trackid3.client.model.domain.user.usage;

/**
 * Data container classifying usage of the application
 */
public class UsageItem {

    /**
     * The class does not enforce these values: setAction stores any string, including null.
     */
    public static final String ACTION_DOWNLOAD_EMPTY = "download_empty";
    public static final String ACTION_DOWNLOAD_CANCEL = "download_cancel";
    public static final String ACTION_DOWNLOAD = "download";

    /**
     * Every field starts null and no accessor rejects null, so each field may be null at any time.
     */
    private String mcc = null;
    private String mnc = null;
    private String trackid = null;
    private String action = null;
    private String actionDetails = null;
    private String timestamp = null;
    private String bearer = null; // The connection type used.

    /**
     * 
     * @return the The Mobile Country Code as a string.
     */
    public final String getMcc() {
        return mcc;
    }

    /**
     * 
     * @param mcc
     *            the Mobile Country Code as a string.
     */
    public final void setMcc(String mcc) {
        this.mcc = mcc;
    }

    /**
     * 
     * @return the mnc the Mobile Network Code as a string
     */
    public final String getMnc() {
        return mnc;
    }

    /**
     * 
     * @param mnc
     *            the Mobile Network Code as a string.
     */
    public final void setMnc(String mnc) {
        this.mnc = mnc;
    }

    /**
     * 
     * @return The unique track identifier as a string
     */
    public final String getTrackid() {
        return trackid;
    }

    /**
     * 
     * @param trackid
     *            The unique track identifier as a string
     */
    public final void setTrackid(String trackid) {
        this.trackid = trackid;
    }

    /**
     * 
     * @return The type of action string, one of the ACTION types
     */
    public final String getAction() {
        return action;
    }

    /**
     * 
     * @param action
     *            the type of action string, one of the ACTION types
     */
    public final void setAction(String action) {
        this.action = action;
    }

    /**
     * 
     * @return the details of the action
     */
    public final String getActionDetails() {
        return actionDetails;
    }

    /**
     * 
     * @param actionDetails
     *            the details of the action
     */
    public final void setActionDetails(String actionDetails) {
        this.actionDetails = actionDetails;
    }

    /**
     * 
     * @return The timestamp of when the usage of the application was performed
     */
    public final String getTimestamp() {
        return timestamp;
    }

    /**
     * 
     * @param timestamp
     *            The timestamp of when the usage of the application was
     *            performed
     */
    public final void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 
     * @return the connection type used
     */
    public final String getBearer() {
        return bearer;
    }

    /**
     * 
     * @param bearer
     *            the connection type used
     */
    public final void setBearer(String bearer) {
        this.bearer = bearer;
    }

    /**
     * The output starts with a newline and a tab, lists the seven fields in declaration order, and
     * prints null fields as the text null.
     */
    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("\n\tUsageItemItem");
        sb.append("{");
        sb.append(this.mcc);
        sb.append(", ");
        sb.append(this.mnc);
        sb.append(", ");
        sb.append(this.trackid);
        sb.append(", ");
        sb.append(this.action);
        sb.append(", ");
        sb.append(this.actionDetails);
        sb.append(", ");
        sb.append(this.timestamp);
        sb.append(", ");
        sb.append(this.bearer);
        sb.append("}");

        return sb.toString();
    }

    /**
     * Covers the same seven fields as equals; change both together or equal items may hash
     * differently. A null field adds 0 and overflow wraps, so an item with all fields null hashes
     * to 31^7 wrapped, 1742810335.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((action == null) ? 0 : action.hashCode());
        result = prime * result + ((actionDetails == null) ? 0 : actionDetails.hashCode());
        result = prime * result + ((bearer == null) ? 0 : bearer.hashCode());
        result = prime * result + ((mcc == null) ? 0 : mcc.hashCode());
        result = prime * result + ((mnc == null) ? 0 : mnc.hashCode());
        result = prime * result + ((timestamp == null) ? 0 : timestamp.hashCode());
        result = prime * result + ((trackid == null) ? 0 : trackid.hashCode());
        return result;
    }

    /**
     * Equality is field by field. Two usages of the same track with identical timestamp and
     * details count as one in a Set.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class match is required, so an instance of a subclass never equals a plain
        // UsageItem.
        if (getClass() != obj.getClass()) {
            return false;
        }
        UsageItem other = (UsageItem)obj;
        if (action == null) {
            if (other.action != null) {
                return false;
            }
        } else if (!action.equals(other.action)) {
            return false;
        }
        if (actionDetails == null) {
            if (other.actionDetails != null) {
                return false;
            }
        } else if (!actionDetails.equals(other.actionDetails)) {
            return false;
        }
        if (bearer == null) {
            if (other.bearer != null) {
                return false;
            }
        } else if (!bearer.equals(other.bearer)) {
            return false;
        }
        if (mcc == null) {
            if (other.mcc != null) {
                return false;
            }
        } else if (!mcc.equals(other.mcc)) {
            return false;
        }
        if (mnc == null) {
            if (other.mnc != null) {
                return false;
            }
        } else if (!mnc.equals(other.mnc)) {
            return false;
        }
        if (timestamp == null) {
            if (other.timestamp != null) {
                return false;
            }
        } else if (!timestamp.equals(other.timestamp)) {
            return false;
        }
        if (trackid == null) {
            if (other.trackid != null) {
                return false;
            }
        } else if (!trackid.equals(other.trackid)) {
            return false;
        }
        return true;
    }

}

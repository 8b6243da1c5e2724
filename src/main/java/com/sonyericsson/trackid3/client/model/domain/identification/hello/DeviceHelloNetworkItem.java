package com.sonyericsson.trackid3.client.model.domain.identification.hello;

/**
 * DeviceHelloNetworkItem class which holds network-based information (bearer, cmcc and cmnc).
 */
public class DeviceHelloNetworkItem {
    private String bearer = null;
    private String cmcc = null;
    private String cmnc = null;


    /**
     * @return Current mobile-country-code
     */
    public final String getCmcc() {
        return cmcc;
    }

    /**
     * @param cmcc Sets the mobile-country-code
     */
    public final void setCmcc(final String cmcc) {
        this.cmcc = cmcc;
    }

    /**
     * @return the cmnc
     */
    public final String getCmnc() {
        return cmnc;
    }

    /**
     * @param cmnc Sets the cmnc
     */
    public final void setCmnc(final String cmnc) {
        this.cmnc = cmnc;
    }

    /**
     * @return the bearer
     */
    public final String getBearer() {
        return bearer;
    }

    /**
     * @param bearer the bearer to set
     */
    public final void setBearer(final String bearer) {
        this.bearer = bearer;
    }

    /**
     * @return Generates a network header
     */
    public final String getNetworkHeader() {
        // Unset fields print as "null". For bearer "wifi", cmcc "240" and cmnc "01" this gives
        // "Network bearer-wifi, cmcc-240, cmnc-01".
        return "Network " + "bearer-" + bearer + ", cmcc-" + cmcc + ", cmnc-" + cmnc;
    }

    /**
     * Method to write the network object to string.
     * @return the toString object.
     */
    public final String toString() {
        // The leading newline and tab indent this item when an enclosing object's toString appends
        // it.
        return "\n\tNetworkItem{" + bearer + ", " + cmcc + ", " + cmnc +  "}";
    }


    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Null fields hash as 0, matching equals, which treats two nulls as equal. All three
        // fields count.
        result = prime * result + ((bearer == null) ? 0 : bearer.hashCode());
        result = prime * result + ((cmcc == null) ? 0 : cmcc.hashCode());
        result = prime * result + ((cmnc == null) ? 0 : cmnc.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DeviceHelloNetworkItem other = (DeviceHelloNetworkItem) obj;
        // Each field is compared null-safely, and all three must match for the items to be equal.
        if (bearer == null) {
            if (other.bearer != null)
                return false;
        } else if (!bearer.equals(other.bearer))
            return false;
        if (cmcc == null) {
            if (other.cmcc != null)
                return false;
        } else if (!cmcc.equals(other.cmcc))
            return false;
        if (cmnc == null) {
            if (other.cmnc != null)
                return false;
        } else if (!cmnc.equals(other.cmnc))
            return false;
        return true;
    }

}

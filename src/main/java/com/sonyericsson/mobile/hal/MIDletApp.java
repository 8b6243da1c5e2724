package com.sonyericsson.mobile.hal;

/**
 * Container class to transport an application info object
 * from one known platform to another.
 */
public class MIDletApp {
    
    private String aSuiteName;
    private String aVendor;
    private String aVersion;
    
    /**
     * Creates a app with suite name, vendor, and version parameters.
     * @param pSuiteName The name of the app.
     * @param pVendor The vendor of the app.
     * @param pVersion The version of the app.
     */
    protected MIDletApp(String pSuiteName, String pVendor, String pVersion) {
        // Values are stored as given, with no null check.
        aSuiteName = pSuiteName;
        aVendor = pVendor;
        aVersion = pVersion;
    }
    
    /**
     * Creates a MIDlet app.
     */
    public MIDletApp() {
    }

    /**
     * Get suite name.
     * 
     * @return Suite name
     */
    public String getSuiteName() {
        return aSuiteName;
    }
    
    /**
     * Set suite name.
     * 
     * @param pSuiteName Suite name
     */
    public void setSuiteName(String pSuiteName) {
        aSuiteName = pSuiteName;
    }
    
    /**
     * Get vendor.
     * 
     * @return Vendor
     */
    public String getVendor() {
        return aVendor;
    }
    
    /**
     * Set vendor.
     * 
     * @param pVendor Vendor
     */
    public void setVendor(String pVendor) {
        aVendor = pVendor;
    }
    
    /**
     * Get version.
     * 
     * @return The version
     */
    public String getVersion() {
        return aVersion;
    }
    
    /**
     * Set version.
     * 
     * @param pVersion The version
     */
    public void setVersion(String pVersion) {
        aVersion = pVersion;
    }

    /**
     * Get the desired informations of the app in string format.
     * @return application info.
     */
    public String toString() {
        // The format is vendor:suite:version, e.g. "V:S:1.0". A null field appears as the text
        // "null".
        return new StringBuffer().append(aVendor).append(':').append(aSuiteName).append(':').append(aVersion).toString();
    }
    
    /**
     * Compute the hash key of Application info object.
     * 
     * @param pMIDletApp MIDletApp object used as reference
     * @return Hash key
     */
    public static String getKey(MIDletApp pMIDletApp) {
        // Throws NullPointerException when pMIDletApp is null.
        return getKey(pMIDletApp.aSuiteName, pMIDletApp.aVendor);
    }
    
    /**
     * Compute the hash key of Application info object.
     * 
     * @param pSuiteName Suite name
     * @param pVendor Vendor
     * @return Hash key
     */
    public static String getKey(String pSuiteName, String pVendor) {
        // The key leaves out the version, so different versions of one suite share a key. Vendor
        // "V" and suite "S" give "V:S", and a null part is appended as "null".
        return new StringBuffer().append(pVendor).append(':').append(pSuiteName).toString();
    }
    
    /**
     * Returns the hash key of this Application info object.
     * 
     * @return hash key
     */
    public String getKey() {
        return MIDletApp.getKey(aSuiteName, aVendor);
    }
}

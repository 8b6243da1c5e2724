package com.sonyericsson.mobile.records;

/**
 * Interface for storage of key value pairs in storage.
 */
public interface Settings {

    /**
     * Get the boolean value of the setting with the name pKey.
     * If there is no boolean setting, return the default value false.
     *
     * @param pKey
     *            the key with which the value is associated
     * @return the value associated with pKey
     */
    boolean getBooleanSetting(String pKey);

    /**
     * Get the boolean value of the setting with the name pKey.
     * If there is no boolean setting, return the value of default value pDefaultValue.
     *
     * @param pKey
     *            the key with which the value is associated
     * @param pDefaultValue
     *            default value
     * @return the value associated with pKey
     */
    boolean getBooleanSetting(String pKey, boolean pDefaultValue);

    /**
     * Get the integer value of the setting with the name pKey.
     * If there is no integer setting, return the default value 0.
     *
     * @param pKey
     *            the key with which the value is associated
     * @return the value associated with pKey
     */
    int getIntSetting(String pKey);

    /**
     * Get the integer value of the setting with the name pKey.
     * If there is no integer setting, return the value of default value pDefaultValue.
     *
     * @param pKey
     *            the key with which the value is associated
     * @param pDefaultValue
     *            default value
     * @return the value associated with pKey
     */
    int getIntSetting(String pKey, int pDefaultValue);

    /**
     * Get the String value of the setting. If there is no setting with the name pKey,
     * null should be returned.
     *
     * @param pKey
     *            the name of the setting
     * @return the value of the setting
     */
    String getSetting(String pKey);

    /**
     * Get the String value of the setting with the name pKey. If there is no setting with the
     * name pKey returns the pDefaultValue instead.
     *
     * @param pKey
     *            name of the setting
     * @param pDefaultValue
     *            default value
     * @return the value of the setting
     */
    String getSetting(String pKey, String pDefaultValue);

    /**
     * Removes the setting pKey if it exists in the settings.
     *
     * @param pKey
     *            the name of the setting that should be removed
     */
    void removeSetting(String pKey);

    /**
     * Saves the settings, will always commit all changed settings.
     */
    void save();

    /**
     * Creates a new setting with the name pKey and the value pValue.
     *
     * @param pKey
     *            the name of the setting
     * @param pValue
     *            the value of the setting
     */
    void setSetting(String pKey, int pValue);

    /**
     * Creates a new setting with the name pKey and the value pValue.
     *
     * @param pKey
     *            the name of the setting
     * @param pValue
     *            the value of the setting
     */
    void setSetting(String pKey, String pValue);

    /**
     * Creates a new setting with the name pKey and the value pValue.
     *
     * @param pKey
     *            the name of the setting
     * @param pValue
     *            the value of the setting
     */
    void setSetting(String pKey, boolean pValue);
}

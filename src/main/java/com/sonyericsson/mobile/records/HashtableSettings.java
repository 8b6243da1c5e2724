package com.sonyericsson.mobile.records;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class provides methods for storing text data loaded on first record of
 * record store.
 */
public class HashtableSettings implements Settings {

    private final Storage aStorage;
    private final Hashtable aSettings;

    /**
     * Constructs new HashtableSettings and connects them with record store name
     * pRecordStoreName.
     */
    public HashtableSettings(final String pRecordStoreName) {
        // Names are rejected here with IllegalArgumentException. Storage would reject the same
        // null or empty names with NullPointerException instead.
        if (pRecordStoreName == null || pRecordStoreName.length() == 0) {
            throw new IllegalArgumentException("Record store name must not "
                + "be null or empty.");
        }
        aStorage = new Storage(pRecordStoreName);
        aSettings = new Hashtable();
    }

    /**
     * Reads settings from storage and puts them into hashtable settings.
     * Overwrites current values if they exist.
     */
    public void load() {
        // Settings live only in record 1. A store with no records, more than one record, or a
        // failed count of -1 leaves the table unchanged.
        if (aStorage.getNumRecords() == 1) {
            final byte[] vDataBytes = aStorage.getRecord(1);
            parseBytes(vDataBytes);
        }
    }

    /**
     * Parses inputbytes and puts all contained key-value pairs into
     * hashtable. Overwrites current values if they exist.
     */
    protected void parseBytes(final byte[] pBytes) {
        final ByteArrayInputStream vByteIn = new ByteArrayInputStream(pBytes);
        final DataInputStream vDataIn = new DataInputStream(vByteIn);

        try {
            // The record is a flat run of key-value pairs, each string in writeUTF form: a 2-byte
            // length, then modified UTF-8. Keys already in the table but absent from the record
            // keep their current values.
            while (vDataIn.available() > 0) {
                final String vKey = vDataIn.readUTF();
                final String vValue = vDataIn.readUTF();
                aSettings.put(vKey, vValue);
            }
        } catch (IOException pException) {
            pException.printStackTrace();
        }
    }

    /**
     * Saves current settings to first record of records store.
     * <b>Note:</b> If the first record does not exist yet,
     * the settings are added as a new record.
     */
    public void save() {
        // Always targets record 1. If that record does not exist, Storage adds a new one, and the
        // store assigns its ID.
        aStorage.setRecord(toBytes(), 1);
    }

    /**
     * Converts settings to byte representation and returns it.
     */
    protected byte[] toBytes() {
        final ByteArrayOutputStream vByteOut = new ByteArrayOutputStream();
        final DataOutputStream vDataOut = new DataOutputStream(vByteOut);

        // Hashtable enumeration order is unspecified, so the bytes may differ between calls for
        // the same settings. parseBytes does not depend on pair order.
        final Enumeration vKeys = aSettings.keys();
        while (vKeys.hasMoreElements()) {
            final String vKey = (String) vKeys.nextElement();
            final String vValue = (String) aSettings.get(vKey);

            try {
                vDataOut.writeUTF(vKey);
                vDataOut.writeUTF(vValue);
            } catch (IOException pException) {
                pException.printStackTrace();
            }
        }

        try {
            vDataOut.flush();
            vDataOut.close();
        } catch (IOException pException) {
            pException.printStackTrace();
        }

        return vByteOut.toByteArray();
    }

    /** {@inheritDoc} */
    public boolean getBooleanSetting(final String pKey) {
        return getBooleanSetting(pKey, false);
    }

    /** {@inheritDoc} */
    public boolean getBooleanSetting(final String pKey,
        final boolean pDefaultValue) {
        final String vValue = getSetting(pKey);
        if (vValue != null) {
            // Only the exact string "true" reads as true. Any other stored text, such as "TRUE",
            // gives false rather than the default.
            return "true".equals(vValue);
        }
        return pDefaultValue;
    }

    /** {@inheritDoc} */
    public int getIntSetting(final String pKey) {
        return getIntSetting(pKey, 0);
    }

    /** {@inheritDoc} */
    public int getIntSetting(final String pKey, final int pDefaultValue) {
        final String vValue = getSetting(pKey);
        if (vValue != null) {
            try {
                // Text that does not parse, such as "abc" or "2147483648", falls back to the
                // default.
                return Integer.parseInt(vValue);
            } catch (NumberFormatException pException) {
                return pDefaultValue;
            }
        }
        return pDefaultValue;
    }

    /** {@inheritDoc} */
    public String getSetting(final String pKey) {
        return (String) aSettings.get(pKey);
    }

    /** {@inheritDoc} */
    public String getSetting(final String pKey, final String pDefaultValue) {
        String vValue = (String) aSettings.get(pKey);

        if (vValue == null) {
            vValue = pDefaultValue;
        }

        return vValue;
    }

    /** {@inheritDoc} */
    public void removeSetting(final String pKey) {
        aSettings.remove(pKey);
    }

    /** {@inheritDoc} */
    public void setSetting(final String pKey, final String pValue) {
        aSettings.put(pKey, pValue);
    }

    /** {@inheritDoc} */
    public void setSetting(final String pKey, final int pValue) {
        aSettings.put(pKey, Integer.toString(pValue));
    }

    /** {@inheritDoc} */
    public void setSetting(final String pKey, final boolean pValue) {
        // Stores "true" or "false", the only two forms getBooleanSetting tells apart.
        aSettings.put(pKey, new StringBuffer().append("").append(pValue).toString());
    }
}

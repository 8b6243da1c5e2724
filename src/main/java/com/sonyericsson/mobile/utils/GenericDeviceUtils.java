package com.sonyericsson.mobile.utils;

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;

/**
 * Handles device support for roots and features.
 */
public final class GenericDeviceUtils {

    /** SEMC manufacturer string. */
    public static final String MANUFACTURER_SONYERICSSON = "SonyEricsson";

    /** SEMC phone memory file system root. */
    public static final String FS_PHONE_SEMC = "c:/";

    /** SEMC phone memory root URL. */
    public static final String ROOT_PHONE_SEMC = "file:///c:/";

    /** SEMC memory card file system root. */
    public static final String FS_MC_SEMC = "e:/";

    /** SEMC memory card root URL. */
    public static final String ROOT_MC_SEMC = "file:///e:/";

    /** File protocol identifier string. */
    public static final String PROTO_FILE = "file:///";

    /** Audio folder identifier. */
    public static final int FOLDER_AUDIO = 0x00;

    /** Image folder identifier. */
    public static final int FOLDER_IMAGE = 0x01;

    /** Video folder identifier. */
    public static final int FOLDER_VIDEO = 0x02;

    /** SEMC property prefix. */
    public static final String PROPERTY_PREFIX_SEMC = "filconn.dir.";

    /** SEMC property for audio folder. */
    public static final String PROPERTY_AUDIO_SEMC = "music";

    /** SEMC property for image folder. */
    public static final String PROPERTY_IMAGE_SEMC = "graphics";

    /** SEMC property for video folder. */
    public static final String PROPERTY_VIDEO_SEMC = "videos";

    /**
     * Cached Root of the applications' tree, such as firmwares, updates and logfiles.
     */
    private static String cApplicationsRoot = null;

    /**
     * Private constructor.
     */
    private GenericDeviceUtils() {
    }

    /**
     * Returns the phone folder for applications' use.
     * 
     * @return node string (phone root + "other/") always with trailing slash.
     * @see #getRoot(boolean)
     */
    public static String getApplicationsRoot() {
        if (cApplicationsRoot == null) {
            cApplicationsRoot = new StringBuffer()
                .append(getRoot(false))
                .append("other/")
                .toString();
        }
        return cApplicationsRoot;
    }

    /**
     * Returns root of either phone or Memory Card depending on parameter and the manufacturer of the device.
     * 
     * @param pIsMemoryCard true if root of the Memory card, else false
     * @return root for phone or Memory Card of the device, or null if none found.
     * @see #MANUFACTURER_SONYERICSSON
     */
    public static String getRoot(final boolean pIsMemoryCard) {
        // Sony Ericsson phone memory is fixed at ROOT_PHONE_SEMC without consulting the registry.
        String vManufacturer = GenericDeviceUtils.getManufacturer();
        String vRoot = null;

        // SEMC is special
        if (MANUFACTURER_SONYERICSSON.equals(vManufacturer) && !pIsMemoryCard) {
            vRoot = ROOT_PHONE_SEMC;

        } else {
            // Walk the roots: SEMC memory card is e:/, for others the first root is the phone
            // and the second one the memory card.
            String vFirst = null;
            Enumeration e = FileSystemRegistry.listRoots();
            while (vRoot == null && e.hasMoreElements()) {
                String vName = (String) e.nextElement();

                if (MANUFACTURER_SONYERICSSON.equals(vManufacturer)) {
                    if (FS_MC_SEMC.equals(vName)) {
                        vRoot = ROOT_MC_SEMC;
                    }

                } else {
                    if (pIsMemoryCard) {
                        // OTHER MC
                        if (vFirst != null) {
                            // The second, if any
                            vRoot = new StringBuffer()
                                .append(PROTO_FILE)
                                .append(vName)
                                .toString();
                        }
                        // Remembers that one root has been seen, so the next one becomes the card.
                        vFirst = vName;

                    } else {
                        // OTHER PHONE
                        vRoot = new StringBuffer()
                                .append(PROTO_FILE)
                                .append(vName)
                                .toString();
                    }
                }
            }
        }

        return vRoot;
    }

    /**
     * Returns the current Locale, accordingly to the microedition.locale property. If the microedition.locale
     * property is not set. null will be returned.
     * 
     * @return current Locale.
     */
    public static String getSelectedLocale() {
        return System.getProperty("microedition.locale");
    }

    /**
     * @return Manufacturer or null if unknown.
     */
    public static String getManufacturer() {
        String vReturnValue = System.getProperty("microedition.platform");
        // A platform string starting with "SonyEricsson" is reduced to that constant whatever
        // model follows. Otherwise the text before the first '/' is kept, so "Vendor/1.0" gives
        // "Vendor". A '/' at position 0 leaves the string unchanged.
        if (vReturnValue != null) {
            // SEMC startswith fix
            if (vReturnValue.startsWith(MANUFACTURER_SONYERICSSON)) {
                vReturnValue = MANUFACTURER_SONYERICSSON;

            } else {
                int vEndPos = vReturnValue.indexOf('/');
                if (vEndPos > 0) {
                    vReturnValue = vReturnValue.substring(0, vEndPos);
                }
            }
        }
        return vReturnValue;
    }

    /**
     * Returns a filename from a URL. The last path segment of the URL is made unique by inserting the
     * URL's hash code (base 36) before the extension, if any.
     * 
     * @param pURL to use
     * @return filename always
     */
    public static String getFilename(final String pURL) {
        // With no '/', lastIndexOf gives -1, plus 1 is 0, so the whole string is used. Everything
        // from the first '?' onward is dropped from the name, but the hash below still covers the
        // full URL, query included.
        int endIndex = pURL.indexOf('?');
        int beginIndex = (-1 == endIndex ? pURL.lastIndexOf('/') : pURL.lastIndexOf('/', endIndex)) + 1;
        String vFilename;
        if (-1 == endIndex) {
            vFilename = pURL.substring(beginIndex);

        } else {
            vFilename = pURL.substring(beginIndex, endIndex);
        }

        // For unique caching
        String vUnique = Integer.toString(pURL.hashCode(), 36);

        // The hash can be negative, so the suffix may start with '-'. Only the last '.' splits the
        // name, so "a.tar.gz" becomes "a.tar_<hash>.gz". A name without a dot gets the suffix at
        // the end.
        endIndex = vFilename.lastIndexOf('.');
        if (-1 == endIndex) {
            vFilename = new StringBuffer().append(vFilename).append('_').append(vUnique).toString();

        } else {
            vFilename = new StringBuffer()
                .append(vFilename.substring(0, endIndex))
                .append('_').append(vUnique).append(vFilename.substring(endIndex))
                .toString();
        }

        return vFilename;
    }
}

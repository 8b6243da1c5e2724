package com.sonyericsson.trackid3.client.model.android.cache;

import android.content.Context;

import com.sonyericsson.mobile.xml.XmlHandler;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.utils.FeedDateParser;
import com.sonyericsson.trackid3.client.model.xml.FeedSerializer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.xml.sax.Attributes;

/**
 * The MultiFileCache is used to cache multiple xml files. It is all done automatically. You just
 * call it when needed and the data will be returned. The class is thread safe and optimized for
 * many small files, but may be utilized for bigger also.
 */
public class MultiFileCache {

    /**
     * The Debug log tag.
     */
    private static final String LOG_TAG = "MultiFileCache";

    /**
     * The default value of the file ending.
     */
    private static final String DEFAULT_FILE_ENDING = "xml";

    /**
     * The entry id xml tag name. Also used in parsing.
     */
    private static final String XML_TAG_ID = "id";

    /**
     * The entry filename xml tag name. Used in parsing.
     */
    private static final String XML_TAG_FILENAME = "filename";

    /**
     * The metadata xml tag name. Used in parsing.
     */
    private static final String XML_TAG_METADATA = "metadata";

    /**
     * The entry xml tag name. Used in parsing.
     */
    private static final String XML_TAG_ENTRY = "entry";

    /**
     * The entry updated xml tag name. Used in parsing.
     */
    private static final String XML_TAG_UPDATED = "updated";

    /**
     * The entry expires xml tag name. Used in parsing.
     */
    private static final String XML_TAG_EXPIRES = "expires";

    /**
     * The maximum number of files this cache may store. When reaching this limit, the oldest cached
     * file will be replaced.
     */
    private int maxCount;

    /**
     * The object used to cache any type of file data.
     */
    private Cache cache;

    /**
     * Will be used to name all cached files, e.g., image_345.jpg.
     */
    private String baseName;

    /**
     * The file ending used for all files.
     */
    private String fileEnding;

    /**
     * id of the entry that should not be overwritten in the cache.
     */
    private String sacredId;

    /**
     * Metadata needed for keeping track of the files in cache.
     */
    private CacheMetadata metadata;

    /**
     * Creates a MultiFileCache object with default file ending ("xml").
     * 
     * @param context The application context.
     * @param baseName Name of the files that will be cached.
     * @param maxCount Max number of files in this cache.
     */
    public MultiFileCache(final Context context, final String baseName, final int maxCount) {
        this(context, baseName, maxCount, DEFAULT_FILE_ENDING);
    }

    /**
     * Creates a MultiFileCache object with specified file ending.
     * 
     * @param context The application context.
     * @param baseName Name of the files that will be cached.
     * @param maxCount Max number of files in this cache.
     * @param fileEnding The file ending that kan be set when needed.
     */
    public MultiFileCache(final Context context, final String baseName, final int maxCount,
            final String fileEnding) {
        // The base name forms both the index file name and every data file name, so it must be
        // non-empty.
        if (baseName == null || baseName.length() == 0) {
            throw new IllegalArgumentException("Base name cannot be null or empty");
        }
        // A limit below one would leave no slot for any entry.
        if (maxCount < 1) {
            throw new IllegalArgumentException("Max count must be at least 1");
        }
        this.cache = new Cache(context);
        this.baseName = baseName;
        this.maxCount = maxCount;
        this.fileEnding = fileEnding;
        // readMetadata needs cache and baseName already set, and checkCacheSize needs the loaded
        // metadata.
        this.metadata = readMetadata();
        // Trims an index saved earlier with a larger limit. No sacred id can be set yet, so every
        // entry may be removed here.
        checkCacheSize();
    }

    /**
     * Sets the id of the entry that should not be overwritten.
     * 
     * @param sacredId Id of the sacred entry.
     */
    public void setSacredId(final String sacredId) {
        this.sacredId = sacredId;
    }

    /**
     * Writes a new file to the cache.
     * 
     * @param id The id that the data to cache has.
     * @param expiration The date when this should expire, in milliseconds. (
     *            {@link System#currentTimeMillis()})
     * @param data The InputStream that contains the data to cache.
     */
    public synchronized void writeFile(final String id, final long expiration,
            final InputStream data) {
        log("writeFile:: id: " + id);
        // An entry with a null id also counts as a match here, so its slot is reused for this id.
        CacheMetadataEntry entry = findEntryWithSameId(id);
        // An existing slot is reused only when the index is exactly full; otherwise a new file is
        // created.
        if (entry == null && metadata != null && metadata.entries.size() >= maxCount) {
            entry = findEntryToOverwrite(id);
        }
        // The old file is deleted first; the new data then goes to the same filename.
        if (entry != null) {
            // Entry found, overwrite
            cache.removeFile(entry.filename);
        } else {
            // No entry found, create new
            entry = createNewEntry();
            if (metadata != null) {
                metadata.entries.add(entry);
            }
        }
        // The data is written first, then the entry fields, then the index. The current time goes
        // into updated, so least-recently-updated eviction sees this write as the newest.
        cache.saveFile(data, entry.filename);
        entry.id = id;
        entry.expires = expiration;
        entry.updated = System.currentTimeMillis();
        saveMetadata(metadata);
        log("Writing data to cache file. Id=" + id + ", filename=" + entry.filename + ", expires="
                + FeedDateParser.formatDate(expiration));
    }

    /**
     * Update the expiration date of the cached file. The file will NOT be reread or rewritten, only
     * this afterwards will expiration be set to passed expires value.
     * 
     * @param id The id of the file to update.
     * @param expires The new expiration date of the cache.
     */
    public synchronized void updateExpires(final String id, final long expires) {
        // Only the index changes; the data file is left as it is, and an unknown id is ignored.
        CacheMetadataEntry entry = findEntryWithSameId(id);
        if (entry != null) {
            entry.expires = expires;
            saveMetadata(metadata);
        }
    }

    /**
     * Reads a cached file.
     * 
     * @param id The id of the file to read, as specified when calling
     *            MultiFileCache.writeFile().
     * @return The cached data. If the specified {@code id} is not present in the cache, this method
     *         will return null.
     */
    public synchronized FileInputStream readFile(final String id) {
        CacheMetadataEntry entry = null;
        // Null-id entries are collected and removed after the loop, because removing from the list
        // while iterating it would throw ConcurrentModificationException.
        Set<CacheMetadataEntry> removableItems = new HashSet<CacheMetadataEntry>();
        if (metadata != null && metadata.entries != null) {
            for (CacheMetadataEntry me : metadata.entries) {
                if (me.id == null) {
                    log("readFile:: entry id is null.");
                    removableItems.add(me);
                } else {
                    if (me.id != null && me.id.equals(id)) {
                        entry = me;
                    }
                }
            }
        }
        for (CacheMetadataEntry toRemove : removableItems) {
            log("readFile:: removing entry from metadata entries.");
            if (toRemove.filename != null) {
                log("readFile:: removing entry from cache, file name: " + toRemove.filename);
                cache.removeFile(toRemove.filename);
            }
            // These removals reach the index file only if a later saveMetadata call runs.
            metadata.entries.remove(toRemove);
        }
        FileInputStream fis = null;
        if (entry != null) {
            // Entry exists in cache, read file
            fis = cache.getFile(entry.filename);
            // A missing data file drops the entry and rewrites the index, so later reads miss
            // cleanly instead of failing again.
            if (fis == null && metadata != null && metadata.entries != null) {
                metadata.entries.remove(entry);
                saveMetadata(metadata);
            }
            log("Reading data from cache file. Id=" + id + ", filename=" + entry.filename
                    + ", expires=" + FeedDateParser.formatDate(entry.expires));
        } else {
            // Not found in cache
            log("Failed to read data from cache file. Not found in cache. Id=" + id);
        }
        return fis;
    }

    /**
     * Removes cached files until cache size equals {@link MultiFileCache#maxCount}. The files that
     * are first to be overwritten are files with expired tags. If there are no files with an
     * expired tag, they will be overwritten based on a Least Recently Updated basis.
     */
    private void checkCacheSize() {
        boolean changed = false;
        if (metadata != null && metadata.entries != null) {
            // This is called only from the constructor, where sacredId is still null. Every entry
            // is eligible there, so a victim is always found.
            while (metadata.entries.size() > maxCount) {
                changed = true;
                CacheMetadataEntry toOverwrite = findEntryToOverwrite(null);
                cache.removeFile(toOverwrite.filename);
                metadata.entries.remove(toOverwrite);
            }
            if (changed) {
                saveMetadata(metadata);
            }
        }
    }

    /**
     * Tries to find the cache entry that is expired. Otherwise finds the one that was least
     * recently updated.
     * 
     * @return The entry that is most suitable to overwrite.
     */
    private CacheMetadataEntry findEntryToOverwrite(final String idToSkip) {
        // All entries are compared against this one instant, so an entry whose expires equals now
        // is not yet expired.
        long now = System.currentTimeMillis();
        CacheMetadataEntry toOverwrite = null;
        if (metadata != null && metadata.entries != null) {
            // Look for entry with expired tag or id null.
            for (CacheMetadataEntry me : metadata.entries) {
                // In this first pass, the first null-id entry or the first expired entry in list
                // order wins, not the most expired one.
                if (me.id == null) {
                    toOverwrite = me;
                    log("findEntryToOverwrite:: The entry id is null.");
                    break;
                }
                // The sacred entry is skipped in both passes. equals(null) is false, so nothing is
                // skipped while no sacred id is set.
                if (!me.id.equals(sacredId)) {
                    if (me.expires < now) {
                        // Entry is expired
                        toOverwrite = me;
                        break;
                    }
                }
            }
        }
        if (toOverwrite == null && metadata != null && metadata.entries != null) {
            // Look for least recently updated entry and return it.
            for (CacheMetadataEntry me : metadata.entries) {
                // A null-id entry replaces the current candidate, but a later entry with a smaller
                // updated time can still replace it.
                if (me.id == null) {
                    toOverwrite = me;
                    log("findEntryToOverwrite:: While trying to find the oldest cache item an "
                            + "entry id that was null was found.");
                } else if (!me.id.equals(sacredId)
                        && (toOverwrite == null || me.updated < toOverwrite.updated)) {
                    toOverwrite = me;
                }
            }
        }
        // Returns null when the list is empty or every entry has the sacred id, for example a
        // one-slot cache holding only the sacred entry.
        return toOverwrite;
    }

    /**
     * Finds the cache entry where the id is the same as specified by the argument.
     * 
     * @param id The id to look for.
     * @return The cache entry having an ID that is the same as the ID specified in the method
     *         argument. If not found, this method will return null.
     */
    private CacheMetadataEntry findEntryWithSameId(final String id) {
        if (metadata != null && metadata.entries != null) {
            for (CacheMetadataEntry me : metadata.entries) {
                // A null-id entry is returned for any requested id, ahead of any later exact
                // match.
                if (me.id == null) {
                    log("findEntryWithSameId:: The entry id is null.");
                    return me;
                }
                if (me.id.equals(id)) {
                    return me;
                }
            }
        }
        return null;
    }

    /**
     * Creates a new CacheMetadataEntry that will be written to cache, in a unique filename.
     * 
     * @return The newly created cache entry.
     */
    private CacheMetadataEntry createNewEntry() {
        CacheMetadataEntry entry = new CacheMetadataEntry();
        Random random = new Random();
        while (entry.filename == null) {
            // Create 4-digit pseudo-random number, hopefully reducing need for retry-loop...
            int randomDigits = random.nextInt(8000 - 1) + 1000;
            randomDigits += random.nextInt(999);
            String candFileName = baseName + "_" + randomDigits + "." + fileEnding;
            // A name already on disk is rejected, even one from another cache, and a new number is
            // drawn.
            if (!cache.fileExists(candFileName)) {
                entry.filename = candFileName;
            }
            // If filename already in use, loop again, i.e., try a new random filename
        }
        return entry;
    }

    /**
     * Reads the metadata xml file, the Metadata Xml with instructions for the base file. If no such
     * file exists, a new instance of the CacheMetadata object is returned.
     * 
     * @return The metadata belonging to this cache.
     */
    private CacheMetadata readMetadata() {
        CacheMetadata metadata = null;
        // The index is always baseName + ".xml", whatever fileEnding is, for example chart.xml
        // beside chart_1234.xml.
        if (cache.fileExists(baseName + ".xml")) {
            CacheMetadataXmlParser parser = new CacheMetadataXmlParser();
            try {
                // A non-numeric updated or expires value makes Long.parseLong throw
                // NumberFormatException, which lands here and clears the cache.
                parser.parse(cache.getFile(baseName + ".xml"));
            } catch (Exception e) {
                // If exception is thrown, output it as an exception and clear the whole cache.
                e.printStackTrace();
                clearCache();
                return new CacheMetadata();
            }
            // No metadata element means the file held no index, so the cache is cleared as if the
            // file were corrupt.
            if (parser.getMetadata() == null) {
                clearCache();
                metadata = new CacheMetadata();
            } else {
                metadata = parser.getMetadata();
            }
        } else {
            metadata = new CacheMetadata();
        }
        return metadata;
    }

    /**
     * Clears the cache for this instance.
     */
    public void clearCache() {
        cache.removeFile(baseName + ".xml");
        // Only the base names images and chart remove data files. For any other name only the
        // index is deleted, and the data files stay on disk.
        if (baseName.equals("images")) {
            clearImages();
        } else if (baseName.equals("chart")) {
            clearCharts();
        }
    }

    /**
     * Clears the image part of the cache.
     */
    private void clearImages() {
        String[] fileNames = cache.getFiles();
        if (fileNames != null) {
            for (int i = 0; i < fileNames.length; i++) {
                // Removes every .jpg in the application's file directory, not only files listed in
                // this index.
                if (fileNames[i] != null && fileNames[i].endsWith(".jpg")) {
                    cache.removeFile(fileNames[i]);
                }
            }
        }
    }

    /**
     * Clears the charts' part of the cache.
     */
    private void clearCharts() {
        String[] fileNames = cache.getFiles();
        if (fileNames != null) {
            for (int i = 0; i < fileNames.length; i++) {
                // Matches any file name containing chart, including the index and files of other
                // caches whose names contain it.
                if (fileNames[i] != null && fileNames[i].contains("chart")) {
                    cache.removeFile(fileNames[i]);
                }
            }
        }
    }

    /**
     * Saves the metadata object as an xml and stores it as a file defined by the baseName
     * variable+".xml".
     * 
     * @param metadata The metadata to write to cache.
     */
    private void saveMetadata(final CacheMetadata metadata) {
        if (metadata != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(
                    formatMetadataXML(metadata).getBytes());
            cache.saveFile(bais, baseName + ".xml");
        }
    }

    /**
     * Creates formated xml from the metadata.
     * 
     * @param metadata The metadata that should be stored in cache.
     */
    private String formatMetadataXML(final CacheMetadata metadata) {
        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append("<metadata>");
        Set<CacheMetadataEntry> removableItems = new HashSet<CacheMetadataEntry>();
        for (CacheMetadataEntry entry : metadata.entries) {
            // Null-id entries are left out of the XML and dropped from the list after the loop, so
            // the saved index and the one in memory match.
            if (entry.id == null) {
                removableItems.add(entry);
            } else {

                xml.append("<entry>");
                xml.append("<id>");
                xml.append(FeedSerializer.fixStringForXml(entry.id));
                xml.append("</id>");
                xml.append("<filename>");
                xml.append(entry.filename);
                xml.append("</filename>");
                xml.append("<updated>");
                xml.append(entry.updated);
                xml.append("</updated>");
                xml.append("<expires>");
                xml.append(entry.expires);
                xml.append("</expires>");
                xml.append("</entry>");
            }
        }
        for (CacheMetadataEntry removable : removableItems) {
            log("formatMetadataXML:: Removing an entry with id that was null.");
            metadata.entries.remove(removable);
        }
        xml.append("</metadata>");
        return xml.toString();
    }

    /**
     * Same log method used by all model objects.
     * 
     * @param s The message.
     */
    protected void log(final String s) {
        ModelImpl.log(LOG_TAG, s);
    }

    /**
     * The CacheMetadata class i used to store the index of our cache. In this object all the
     * entries are stored. This is written to the cache as the base filename + ".xml" when all the
     * data is stored.
     */
    private class CacheMetadata {

        /**
         * All entries.
         */
        List<CacheMetadataEntry> entries = new ArrayList<CacheMetadataEntry>();

        /**
         * Default constructor.
         */
        public CacheMetadata() {
        }

    }

    /**
     * The CacheMetadataEntry class holds the data for each file that is stored in our cache.
     */
    private class CacheMetadataEntry {

        /**
         * The id of the entry.
         */
        String id;

        /**
         * The cache filename.
         */
        String filename;

        /**
         * The time for last update.
         */
        long updated;

        /**
         * The expire date in milliseconds.
         */
        long expires;
    }

    /**
     * The XmlParserCallback used by the XmlHandler to parse the meta data of the current cache.
     */
    private class CacheMetadataXmlParser extends XmlHandler {
        /**
         * The current metadata.
         */
        private CacheMetadata metadata;

        /**
         * The current entry.
         */
        private CacheMetadataEntry entry;

        /**
         * Gets the current metadata.
         * 
         * @return metadata The metadata.
         */
        CacheMetadata getMetadata() {
            return metadata;
        }

        /*
         * (non-Javadoc)
         * @see com.sonyericsson.mobile.xml.XmlHandler#endElement(java.lang.String,
         * java.lang.String)
         */
        @Override
        protected void endElement(final String name, final String value) {
            if (name.equals(XML_TAG_ID)) {
                entry.id = value;
            } else if (name.equals(XML_TAG_FILENAME)) {
                entry.filename = value;
            } else if (name.equals(XML_TAG_UPDATED)) {
                entry.updated = Long.parseLong(value);
            } else if (name.equals(XML_TAG_EXPIRES)) {
                entry.expires = Long.parseLong(value);
            }
        }

        /*
         * (non-Javadoc)
         * @see com.sonyericsson.mobile.xml.XmlHandler#startElement(java.lang.String
         * , org.xml.sax.Attributes)
         */
        @Override
        protected void startElement(final String name, final Attributes attributes) {
            // An entry element is handled only after a metadata element has created the list; its
            // fields are then filled from the child end tags.
            if (name.equals(XML_TAG_METADATA)) {
                metadata = new CacheMetadata();
            } else if (name.equals(XML_TAG_ENTRY)) {
                entry = new CacheMetadataEntry();
                metadata.entries.add(entry);
            }
        }

    }
}

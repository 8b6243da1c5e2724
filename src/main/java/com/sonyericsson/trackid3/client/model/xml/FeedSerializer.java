package com.sonyericsson.trackid3.client.model.xml;

import com.sonyericsson.mobile.utils.StringUtils;
import com.sonyericsson.trackid3.client.model.domain.AlbumItem;
import com.sonyericsson.trackid3.client.model.domain.ArtistItem;
import com.sonyericsson.trackid3.client.model.domain.ArtworkItem;
import com.sonyericsson.trackid3.client.model.domain.ContentProviderItem;
import com.sonyericsson.trackid3.client.model.domain.Feed;
import com.sonyericsson.trackid3.client.model.domain.MediaItem;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;

/**
 * Utility for serializing XML.
 *
 */
public class FeedSerializer {

    /**
     * Feeds start element.
     * 
     * @return the feed start element as a string.
     */
    public String feedStart() {
        // Output order is feedStart, feedHead, any number of entryMediaNode, then feedEnd. The
        // caller joins the pieces.
        StringBuffer s = new StringBuffer();
        
        s.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        s.append("<feed ");
        s.append("xmlns=\"http://www.w3.org/2005/Atom\" ");
        // The age prefix is declared here because feedHead may write an age:expires element.
        s.append("xmlns:age=\"http://purl.org/atompub/age/1.0\">");        
        
        return s.toString();
    }
    

    /**
     * Feeds header. I.e feed node info.
     * 
     * @param feed The feed instance
     * @return the feed head element as a string.
     */
    public String feedHead(Feed feed) {
        // Null fields are left out, except author, which is always written, even as an empty
        // "<author></author>".
        StringBuffer s = new StringBuffer();

        if (feed.getTitle() != null) {
            s.append(getFeedTitle(feed.getTitle()));
        }
        if (feed.getId() != null) {
            s.append(getFeedId(feed.getId()));
        }
        s.append("<author>");
        if (feed.getAuthorName() != null) {
            s.append(getAuthorName(feed.getAuthorName()));
        }
        if (feed.getAuthorUri() != null) {
            s.append(getAuthorUri(feed.getAuthorUri()));
        }
        s.append("</author>");
        if (feed.getUpdated() != null) {
            s.append(getFeedUpdated(feed.getUpdated()));
        }
        if (feed.getAgeExpires() != null) {
            s.append(getFeedAgeExpires(feed.getAgeExpires()));
        }
        if (feed.getLinkSelf() != null) {
            s.append(getLinkSelf(feed.getLinkSelf()));
        }
        if (feed.getLinkPrev() != null) {
            s.append(getLinkPrev(feed.getLinkPrev()));
        }
        if (feed.getLinkNext() != null) {
            s.append(getLinkNext(feed.getLinkNext()));
        }
        
        return s.toString();
    }

    /**
     * Get an XML element for an entry with MediaItem data.
     * 
     * @param title the title
     * @param id the id
     * @param mediaItem the media item
     * @return the XML as a string.
     */
    public String entryMediaNode(String title, String id, MediaItem mediaItem) {
        // Requires a non-null TrackItem and ArtistItem. Only the artist's title is null-checked.
        StringBuffer s = new StringBuffer();

        s.append("<entry>");
        if (title != null) {
            s.append(getEntryTitle(title));
        }
        if (id != null) {
            s.append(getEntryId(id));
        }
        
        s.append("<category ");
        s.append("term=\"");
        s.append("track\" />");
        
        s.append("<content ");
        s.append("type=\"");
        s.append("application/xml\" >");
     
        s.append("<item ");
        s.append("id=\"");
        // fixStringForXml returns null for null, so a missing id or timestamp is written as the
        // text "null".
        s.append(fixStringForXml(mediaItem.getId()) + "\" ");
        s.append("timestamp=\"");
        s.append(fixStringForXml(mediaItem.getTrackItem().getTimestamp()) + "\" >");
        
        s.append(getEntryTrack(mediaItem.getTrackItem()));
        // The artist is left out when its title is null, even if it has an id.
        if (mediaItem.getTrackItem().getArtistItem().getTitle() != null) {
            s.append(getEntryArtist(mediaItem.getTrackItem().getArtistItem()));
        }
        if (mediaItem.getTrackItem().getAlbumItem() != null) {
            s.append(getEntryAlbum(mediaItem.getTrackItem().getAlbumItem()));
        }
        if (mediaItem.getTrackItem().getContentProviderItem() != null) {
            s.append(getEntryContentProvider(mediaItem.getTrackItem().getContentProviderItem()));
        }
        if (mediaItem.getTrackItem().getArtworkItem() != null) {
            s.append(getEntryArtwork(mediaItem.getTrackItem().getArtworkItem()));
        }
        // Only values above 0 are written, matching getIntValue's 0 for a missing or bad value.
        if (mediaItem.getTrackItem().getUserRating() > 0) {
            s.append(getEntryRating(mediaItem.getTrackItem().getUserRating()));
        }
        if (mediaItem.getTrackItem().getRank() > 0) {
            s.append(getEntryRank(mediaItem.getTrackItem().getRank()));
        }
        
        s.append("</item>");
        s.append("</content>");
        s.append("</entry>");

        return s.toString();
    }

    /**
     * Feed ending element.
     * 
     * @return the XML as a string.
     */
    public String feedEnd() {
        // Closes the element opened by feedStart.
        return "</feed>";
    }

    /**
     * Utility for creating an XML of the title for a feed.
     * 
     * @param str the title.
     * @return the XML as a string.
     */
    protected String getFeedTitle(String str) {
        StringBuffer s = new StringBuffer();
        s.append("<title>");
        s.append(fixStringForXml(str));
        s.append("</title>");
        return s.toString();
    }

    /**
     * Utility for creating an XML of an id for a feed.
     * 
     * @param str the id.
     * @return the XML as a string.
     */
    protected String getFeedId(String str) {
        StringBuffer s = new StringBuffer();
        s.append("<id>");
        s.append(fixStringForXml(str));
        s.append("</id>");
        return s.toString();
    }

    /**
     * Utility for creating an XML of the updated date for a feed.
     * 
     * @param str the date.
     * @return the XML as a string.
     */
    protected String getFeedUpdated(String str) {
        StringBuffer s = new StringBuffer();
        s.append("<updated>");
        s.append(fixStringForXml(str));
        s.append("</updated>");
        return s.toString();
    }

    /**
     * Utility for creating an XML of the expires date for a feed.
     * 
     * @param str the date.
     * @return the XML as a string.
     */
    protected String getFeedAgeExpires(String str) {
        StringBuffer s = new StringBuffer();
        s.append("<age:expires>");
        s.append(fixStringForXml(str));
        s.append("</age:expires>");
        return s.toString();
    }

    /**
     * Utility for creating an XML of the title for an author for a feed.
     * 
     * @param str the title.
     * @return the XML as a string.
     */
    protected String getAuthorName(String str) {
        StringBuffer s = new StringBuffer();
        s.append("<name>");
        s.append(fixStringForXml(str));
        s.append("</name>");
        return s.toString();
    }

    /**
     * Utility for creating an XML of the uri for an author for a feed.
     * 
     * @param str the uri.
     * @return the XML as a string.
     */
    protected String getAuthorUri(String str) {
        StringBuffer s = new StringBuffer();
        s.append("<uri>");
        s.append(fixStringForXml(str));
        s.append("</uri>");
        return s.toString();
    }
    
    /**
     * Utility for creating an XML of a
     * link for 'self'.
     * 
     * @param str the link.
     * @return the XML as a string.
     */
    protected String getLinkSelf(String str) {
        StringBuffer s = new StringBuffer();
        s.append("<link ");
        s.append("rel=\"");
        s.append("self\" ");
        // The href is entity-escaped, and the parser entity-decodes it when
        // reading it back.
        s.append("href=\"" + fixStringForXml(str) + "\" />");
        return s.toString();
    }

    /**
     * Utility for creating an XML of a
     * link for 'previous'.
     * 
     * @param str the link.
     * @return the XML as a string.
     */
    protected String getLinkPrev(String str) {
        StringBuffer s = new StringBuffer();
        s.append("<link ");
        s.append("rel=\"");
        s.append("prev\" ");
        s.append("href=\"" + fixStringForXml(str) + "\" />");
        return s.toString();
    }

    /**
     * Utility for creating an XML of a
     * link for 'next'.
     * 
     * @param str the link.
     * @return the XML as a string.
     */
    protected String getLinkNext(String str) {
        StringBuffer s = new StringBuffer();
        s.append("<link ");
        s.append("rel=\"");
        s.append("next\" ");
        s.append("href=\"" + fixStringForXml(str) + "\" />");
        return s.toString();
    }

    /**
     * Utility for creating an XML of the title for an entry.
     * 
     * @param str the title.
     * @return the XML as a string.
     */
    protected String getEntryTitle(String str) {
        StringBuffer s = new StringBuffer();
        s.append("<title>");
        s.append(fixStringForXml(str));
        s.append("</title>");
        return s.toString();
    }

    /**
     * Utility for creating an XML of an id for an entry.
     * 
     * @param str the id.
     * @return the XML as a string.
     */
    protected String getEntryId(String str) {
        StringBuffer s = new StringBuffer();
        s.append("<id>");
        s.append(fixStringForXml(str));
        s.append("</id>");
        return s.toString();
    }
    
    /**
     * Utility for creating an XML for user rating.
     * 
     * @param rating the rating.
     * @return the XML as a string.
     */
    protected String getEntryRating(int rating) {
        StringBuffer s = new StringBuffer();
        s.append("<rating>");
        s.append(rating);
        s.append("</rating>");
        return s.toString();
    }
    
    /**
     * Utility for creating an XML for charts rank.
     * 
     * @param rank the position.
     * @return the XML as a string.
     */
    protected String getEntryRank(int rank) {
        StringBuffer s = new StringBuffer();
        s.append("<rank>");
        s.append(rank);
        s.append("</rank>");
        return s.toString();
    }
    
    /**
     * Utility for creating an XML for track data.
     * 
     * @param track the track instance.
     * @return the XML as a string.
     */
    protected String getEntryTrack(TrackItem track) {
        StringBuffer s = new StringBuffer();
        s.append("<track ");
        s.append("id=\"");
        s.append(fixStringForXml(track.getId()) + "\" ");
        s.append("trackNo=\"");
        s.append(fixStringForXml(track.getTrackNo()) + "\" ");
        s.append("rating=\"");
        s.append(track.getCommunityRating() + "\" ");
        s.append("isrc=\"");
        // isrc, mbid and pnid are not escaped, and null values are written as "null".
        s.append(track.getIsrc() + "\" ");
        s.append("mbid=\"");
        // The Spotify id goes out under "mbid", which EntryMediaParser reads first when parsing.
        s.append(track.getSpotifyID() + "\" ");
        s.append("pnid=\"");
        s.append(track.getPnid() + "\" ");
        // A null public id leaves out the attribute, so a re-parsed track gets null again.
        if (track.getPublicId() != null) {
            s.append("publicid=\"");
            s.append(track.getPublicId() + "\" >");
        } else {
            // No publicid attribute when the track has no public id.
            s.append(">");
        }
        
        s.append(fixStringForXml(track.getTitle()));
        s.append("</track>");
        return s.toString();
    }    

    /**
     * Utility for creating an XML for artist data.
     * 
     * @param artist the artist instance.
     * @return the XML as a string.
     */
    protected String getEntryArtist(ArtistItem artist) {
        StringBuffer s = new StringBuffer();
        s.append("<artist ");
        s.append("id=\"");
        s.append(fixStringForXml(artist.getId()) + "\" >");
        s.append(fixStringForXml(artist.getTitle()));
        s.append("</artist>");
        return s.toString();
    }
    
    /**
     * Utility for creating an XML for album data.
     * 
     * @param album the album instance.
     * @return the XML as a string.
     */
    protected String getEntryAlbum(AlbumItem album) {
        StringBuffer s = new StringBuffer();
        s.append("<album ");
        s.append("id=\"");
        s.append(fixStringForXml(album.getId()) + "\" ");
        s.append("year=\"");
        s.append(fixStringForXml(album.getYear()) + "\" ");
        s.append("label=\"");
        s.append(fixStringForXml(album.getLabel()) + "\" >");
        s.append(fixStringForXml(album.getTitle()));
        s.append("</album>");
        return s.toString();
    }    

    /**
     * Utility for creating an XML for content provider data.
     * 
     * @param contentProvider the content provider instance.
     * @return the XML as a string.
     */
    protected String getEntryContentProvider(ContentProviderItem contentProvider) {
        StringBuffer s = new StringBuffer();
        s.append("<contentprovider ");
        s.append("id=\"");
        s.append(fixStringForXml(contentProvider.getId()) + "\" >");
        s.append(fixStringForXml(contentProvider.getTitle()));
        s.append("</contentprovider>");
        return s.toString();
    }

    /**
     * Utility for creating an XML for coverart data.
     * 
     * @param coverart the coverart instance.
     * @return the XML as a string.
     */
    protected String getEntryArtwork(ArtworkItem coverart) {
        StringBuffer s = new StringBuffer();
        s.append("<coverart ");
        s.append("id=\"");
        s.append(fixStringForXml(coverart.getId()) + "\" ");
        s.append("size=\"");
        s.append(fixStringForXml(coverart.getSize()) + "\" ");
        s.append("type=\"");
        s.append(fixStringForXml(coverart.getType()) + "\" ");
        s.append("href=\"");
        // The href is escaped like the other coverart attributes.
        s.append(fixStringForXml(coverart.getUrl()) + "\" ");
        s.append("/>");
        return s.toString();
    }
    
    /**
     * Utility method for converting String into XML entities.
     * Currently it handles conversion for:
     * &gt;
     * &lt;
     * &amp;
     * &quot;
     * @param str The String.
     * @return The String in XML format.
     */
    public static String fixStringForXml(String str) {
        // Null returns null, and callers that concatenate the result write "null".
        String value = str;
        if (value != null) {
            // do not touch order
            value = StringUtils.replace(value, "&", "&amp;");
            value = StringUtils.replace(value, ">", "&gt;");
            value = StringUtils.replace(value, "<", "&lt;");
            value = StringUtils.replace(value, "\"", "&quot;");
        }
        return value;        
    }    
}

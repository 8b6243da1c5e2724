/*
 * Builds a single MediaItem from the SAX events of a recognition response, by way of the
 * startElement and endElement callbacks that XmlHandler declares. The match, nomatch, silent and
 * error elements set the item's status and their attributes. The item, track, artist, album and
 * coverart elements fill the nested track, artist, album and artwork objects from their
 * attributes. Element text is read in endElement for the titles and the message. Callers read the
 * result through getMediaItem once parsing is done.
 */
package com.sonyericsson.trackid3.client.model.xml.identification.recognition;

import com.sonyericsson.mobile.utils.StringUtils;
import com.sonyericsson.mobile.xml.XmlHandler;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.domain.ArtworkItem;
import com.sonyericsson.trackid3.client.model.domain.MediaItem;

import org.xml.sax.Attributes;

public class RecognitionParser extends XmlHandler {

	public static final String	NODE_MATCH		= "match";
	
		public static final String	NODE_MATCH_ATTR_PROVIDER	= "provider";
		public static final String	NODE_MATCH_ATTR_BRANDING	= "branding";
	
	
	public static final String	NODE_NO_MATCH	= "nomatch";
	
		public static final String	NODE_NO_MATCH_ATTR_PROVIDER	= "provider";
	
	
	public static final String	NODE_SILENT		= "silent";
	
	
	protected static final String	NODE_ERROR		= "error";
	
		protected static final String NODE_ERROR_ATTR_ID			= "id";
		protected static final String NODE_ERROR_ATTR_DESCRIPTION	= "description";
		
	protected static final String	NODE_MESSAGE	= "message";
	
		protected static final String	NODE_MESSAGE_ATTR_ID	= "id";
	
	public static final String	NODE_ITEM		= "item";
	
		public static final String	NODE_ITEM_ATTR_ID			= "id";
		public static final String	NODE_ITEM_ATTR_TIMESTAMP	= "timestamp";
	
	
	public static final String NODE_TRACK		= "track";
	
		public static final String 	NODE_TRACK_ATTR_ID				= "id";
		public static final String 	NODE_TRACK_ATTR_PUBLIC_ID		= "publicid";
		public static final String 	NODE_TRACK_ATTR_TRACK_NO		= "trackNo";
		public static final String 	NODE_TRACK_ATTR_SPOTIFY_ID		= "spotify";
		public static final String	NODE_TRACK_ATTR_PNID			= "pnid";
		public static final String	NODE_TRACK_ATTR_ISRC			= "isrc";
		public static final String 	NODE_TRACK_ATTR_RATING			= "rating";
	
	public static final String	NODE_ARTIST		= "artist";
	
		public static final String	NODE_ARTIST_ATTR_ID		= "id";
	
	
	public static final String NODE_ALBUM		= "album";
	
		public static final String	NODE_ALBUM_ATTR_ID		= "id";
		public static final String	NODE_ALBUM_ATTR_LABEL	= "label";
		public static final String	NODE_ALBUM_ATTR_YEAR	= "year";
	
	
	public static final String NODE_ARTWORK 	= "coverart";
		
		public static final String	NODE_ARTWORK_ATTR_ID	= "id";
		public static final String	NODE_ARTWORK_ATTR_SIZE	= "size";
		public static final String	NODE_ARTWORK_ATTR_TYPE	= "type";
		public static final String	NODE_ARTWORK_ATTR_URL	= "href";
		
	
	private static final String LOG_TAG = "RecognitionParser";
	
	/**
	 * The one result object, created in the constructor and changed in place by every element. A
	 * later element with the same name overwrites what an earlier one set, and a parser instance
	 * never resets it.
	 */
	protected MediaItem 			mediaItem 				= null;
	
	
	/**
	 * Creates the MediaItem up front, so the callbacks can reach its nested track, artist and
	 * album items without null checks here.
	 */
	public RecognitionParser() {
		super();
		this.mediaItem = new MediaItem();
	}
	
	/**
	 * Reads attributes only. Attributes.getValue returns null for an attribute that is absent, so
	 * a missing attribute stores null in the matching field rather than keeping an older value.
	 */
	@Override
	protected void startElement(String name, Attributes attributes) {

		log("<"+name+">");
		
		// The status string written is the same as the element name, so a consumer can compare the
		// status against the NODE_ constants.
		if (name.equals(NODE_MATCH)) {
			this.mediaItem.setStatus("match");
			this.mediaItem.setProvider(attributes.getValue(NODE_MATCH_ATTR_PROVIDER));
			this.mediaItem.setBranding(attributes.getValue(NODE_MATCH_ATTR_BRANDING));
		} else if (name.equals(NODE_NO_MATCH)) {
			this.mediaItem.setStatus("nomatch");
			this.mediaItem.setProvider(attributes.getValue(NODE_NO_MATCH_ATTR_PROVIDER));
		} else if (name.equals(NODE_SILENT)) {
			this.mediaItem.setStatus("silent");
		} else if (name.equals(NODE_ERROR)) {
			this.mediaItem.setStatus("error");
			this.mediaItem.setErrorId(attributes.getValue(NODE_ERROR_ATTR_ID));
			this.mediaItem.setErrorDescription(attributes.getValue(NODE_ERROR_ATTR_DESCRIPTION));
		} else if (name.equals(NODE_ITEM)) {
			this.mediaItem.setId(attributes.getValue(NODE_ITEM_ATTR_ID));
			this.mediaItem.getTrackItem().setTimestamp(attributes.getValue(NODE_ITEM_ATTR_TIMESTAMP));
		} else if (name.equals(NODE_TRACK)) {
			this.mediaItem.getTrackItem().setId(attributes.getValue(NODE_TRACK_ATTR_ID));
			this.mediaItem.getTrackItem().setPublicId(attributes.getValue(NODE_TRACK_ATTR_PUBLIC_ID));
			this.mediaItem.getTrackItem().setTrackNo(attributes.getValue(NODE_TRACK_ATTR_TRACK_NO));
			this.mediaItem.getTrackItem().setSpotifyID(attributes.getValue(NODE_TRACK_ATTR_SPOTIFY_ID));
			this.mediaItem.getTrackItem().setPnid(attributes.getValue(NODE_TRACK_ATTR_PNID));
			this.mediaItem.getTrackItem().setIsrc(attributes.getValue(NODE_TRACK_ATTR_ISRC));
			// A missing or non-numeric rating becomes 0 through getIntValue. For example,
			// rating="abc" or no rating attribute at all both give a community rating of 0.
			this.mediaItem.getTrackItem().setCommunityRating(getIntValue(attributes.getValue(NODE_TRACK_ATTR_RATING)));
		} else if (name.equals(NODE_ARTIST)) {
			this.mediaItem.getTrackItem().getArtistItem().setId(attributes.getValue(NODE_ARTIST_ATTR_ID));
		} else if (name.equals(NODE_ALBUM)) {
			this.mediaItem.getTrackItem().getAlbumItem().setId(attributes.getValue(NODE_ALBUM_ATTR_ID));
			this.mediaItem.getTrackItem().getAlbumItem().setLabel(attributes.getValue(NODE_ALBUM_ATTR_LABEL));
			this.mediaItem.getTrackItem().getAlbumItem().setYear(attributes.getValue(NODE_ALBUM_ATTR_YEAR));
		} else if (name.equals(NODE_ARTWORK)) {
			ArtworkItem artworkItem = new ArtworkItem();
			artworkItem.setId(attributes.getValue(NODE_ARTWORK_ATTR_ID));
			artworkItem.setSize(attributes.getValue(NODE_ARTWORK_ATTR_SIZE));
			artworkItem.setType(attributes.getValue(NODE_ARTWORK_ATTR_TYPE));
			artworkItem.setUrl(attributes.getValue(NODE_ARTWORK_ATTR_URL));
			this.mediaItem.getTrackItem().setArtworkItem(artworkItem);
		} else if (name.equals(NODE_ERROR)) {
			this.mediaItem.setErrorId(attributes.getValue(NODE_ERROR_ATTR_ID));
			this.mediaItem.setErrorDescription(attributes.getValue(NODE_ERROR_ATTR_DESCRIPTION));
		} else if (name.equals(NODE_MESSAGE)) {
			this.mediaItem.setMessageId(attributes.getValue(NODE_MESSAGE_ATTR_ID));
		}
	}
		
	/**
	 * Handles the text content of the elements whose value is their text rather than an attribute:
	 * the track, artist and album titles and the message.
	 */
	@Override
	protected void endElement(String name, String data) {
		
		log(data+"</"+name+">");

		// Removes line feeds, tabs and carriage returns anywhere in the text but keeps spaces. For
		// example, "\n\tMy Song\r\n" becomes "My Song", while " My Song " is stored with its
		// spaces.
		String value = data;
		value = StringUtils.replace(value, "\n", "");
		value = StringUtils.replace(value, "\t", "");
		value = StringUtils.replace(value, "\r", "");
		
		if (name.equals(NODE_TRACK)) {
			this.mediaItem.getTrackItem().setTitle(value);
		} else if (name.equals(NODE_ARTIST)) {
			this.mediaItem.getTrackItem().getArtistItem().setTitle(value);
		} else if (name.equals(NODE_ALBUM)) {
			this.mediaItem.getTrackItem().getAlbumItem().setTitle(value);
		} else if (name.equals(NODE_MESSAGE)) {
			this.mediaItem.setMessage(value);
		}
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for null, empty or non-numeric input, and for
	 * values outside the int range. Each of those cases returns the default 0, so 0 can't be told
	 * apart from a real rating of zero.
	 */
	protected int getIntValue(String stringInt) {

		int intValue = 0;

		try {
			intValue = Integer.parseInt(stringInt);
		} catch (NumberFormatException e) {
			// nothing to do
		}
		
		return intValue;
	}
	
	/**
	 * Returns the same instance that parsing filled, not a copy, so later changes by the caller
	 * are seen by this parser.
	 */
	public MediaItem getMediaItem() {
		return this.mediaItem;
	}
	
	protected void log(String message) {
		ModelImpl.log(LOG_TAG, message);
	}
}

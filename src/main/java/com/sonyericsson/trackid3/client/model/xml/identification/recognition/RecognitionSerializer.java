/*
 * Builds the XML text of a recognition request by appending strings to a buffer. The root element
 * carries the token from the hello item. The root holds either a clip or a fingerprint element,
 * chosen by the recognition item's type, whose body is the Base64 form of the item's buffer. When
 * the platform location manager reports a location, a location element follows. Only the city and
 * the localized city pass through xmlEncode; every other value is inserted as its string form.
 */
package com.sonyericsson.trackid3.client.model.xml.identification.recognition;

import com.sonyericsson.mobile.utils.StringUtils;
import com.sonyericsson.mobile.hal.location.AbstractLocationManager;
import com.sonyericsson.mobile.net.Base64;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.domain.identification.hello.ServiceHelloItem;
import com.sonyericsson.trackid3.client.model.domain.identification.recognition.RecognitionItem;

/**
 * This class builds the XML of a recognition request.
 *
 */
public class RecognitionSerializer {

	private static final String LOG_TAG = "RecognitionSerializer";
	
	/**
	 * Closes an attribute value and adds a space. Every attribute therefore ends with a trailing
	 * space, and the tags come out as, for example, seqNo="3" >.
	 */
	protected static final String QUOTE = "\" ";
	protected static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	
	/**
	 * Opens an attribute value, so NAME + EQUALS + value + QUOTE yields name="value" followed by a
	 * space.
	 */
	protected static final String EQUALS = "=\"";

	protected static final String NODE_RECOGNITION_REQUEST				= "recognitionRequest";
	
		protected static final String NODE_RECOGNITION_REQUEST_ATTR_TOKEN	= "token";
		
	protected static final String NODE_CLIP								= "clip";
		
		protected static final String NODE_CLIP_ATTR_SOURCE 				= "source";
		protected static final String NODE_CLIP_ATTR_CODEC 					= "codec";
		protected static final String NODE_CLIP_ATTR_ENCODER 				= "encoder";
		protected static final String NODE_CLIP_ATTR_SECONDS 				= "seconds";
		protected static final String NODE_CLIP_ATTR_BITRATE 				= "bitrate";	
		protected static final String NODE_CLIP_ATTR_SEQ_NO					= "seqNo";
	
	protected static final String NODE_FINGERPRINT 						= "fingerprint";
	
		protected static final String NODE_FINGERPRINT_ATTR_SOURCE 			= "source";
	
	protected static final String NODE_LOCATION							= "location";
		
		protected static final String NODE_LOCATION_ATTR_LAT				= "lat";
		protected static final String NODE_LOCATION_ATTR_LONG				= "long";
		
		protected static final String NODE_LOCATION_ATTR_CITY				= "city";
		protected static final String NODE_LOCATION_ATTR_LANG				= "lang";
		protected static final String NODE_LOCATION_ATTR_CC					= "cc";
	
	/**
	 * Gets the XML of a recognition request.
	 * 
	 * @param helloItem the hello item holding the token
	 * @param recognitionItem the recognition item to add to message
	 * @return the XML
	 */
	public String getRecognitionXml(
			ServiceHelloItem helloItem, 
			RecognitionItem recognitionItem) {
		
		// helloItem and recognitionItem must not be null, and getType must not return null, or a
		// NullPointerException is thrown.
		StringBuffer xml = new StringBuffer();
		
		// head
		xml.append( XML_HEAD );
		
		xml.append( "<" + NODE_RECOGNITION_REQUEST + " " );
		xml.append( 
				NODE_RECOGNITION_REQUEST_ATTR_TOKEN + EQUALS + helloItem.getToken() + QUOTE +
				">"
		);
		
		// The type string must equal "clip" or "fingerprint" exactly. The comparison is
		// case-sensitive, so "Clip" falls through to the else branch.
		if (recognitionItem.getType().equals(NODE_CLIP)) {
			xml.append( createClipNode(recognitionItem) );
		} else if (recognitionItem.getType().equals(NODE_FINGERPRINT)) {
			xml.append( createFingerprintNode(recognitionItem) );
		} else {
			// The request is still returned in this case, but it holds no clip or fingerprint
			// element, only the optional location.
			log("ERROR - uknown recogtion item type: "+recognitionItem.getType());
		}
	
		// Appended after the clip or fingerprint element, so the location is always the last child
		// of the root.
		String locationNode = createLocationNode();
		xml.append( locationNode );
			
		// tail
		xml.append( "</" + NODE_RECOGNITION_REQUEST + ">" );
		
		return xml.toString();
	}
	
	/**
	 * Returns an empty string when there is no location manager or no location is available, which
	 * leaves the request without a location element.
	 */
	private String createLocationNode() {
		
		StringBuffer locationTag = new StringBuffer();
		
		AbstractLocationManager locationManager = AbstractLocationManager.getLocationManager();
		
		if (locationManager != null && locationManager.isLocationAvailable()) {
			
			Double latitude  	= locationManager.getLatitude();
			Double longitude 	= locationManager.getLongitude();
			String countryCode 	= locationManager.getCountryCode();
			String languageCode = locationManager.getLanguageCode();
			String localizedCity = locationManager.getLocalizedCity();
			String city 		= locationManager.getCity();
				
			// Only the city values are escaped. A null or blank city comes back from xmlEncode
			// unchanged, so a null city skips the city attribute below.
			String xmlEncCity 			= xmlEncode(city);
			String xmlEncLocalizedCity 	= xmlEncode(localizedCity);
			
			locationTag.append( "<" + NODE_LOCATION + " " );
			// Longitude and latitude are always written when a location is available, in that
			// order. Their text is the Double's string form, for example 59.33.
			locationTag.append(
					NODE_LOCATION_ATTR_LONG + EQUALS + longitude + QUOTE );
			locationTag.append(
					NODE_LOCATION_ATTR_LAT + EQUALS + latitude + QUOTE );
			
			if (xmlEncCity != null) {
				locationTag.append(
						NODE_LOCATION_ATTR_CITY + EQUALS + xmlEncCity + QUOTE );
			}
			
			if (countryCode != null) {
				locationTag.append(
						NODE_LOCATION_ATTR_CC + EQUALS + countryCode + QUOTE );
			}
			
			if (languageCode != null) {
				locationTag.append(
					NODE_LOCATION_ATTR_LANG + EQUALS + languageCode + QUOTE );
			}
			
			// The localized city becomes the element's text content rather than an attribute, so
			// with no localized city the element is empty, as in <location ... ></location>.
			locationTag.append(">");
			
			if (xmlEncLocalizedCity != null) {
				locationTag.append(xmlEncLocalizedCity);
			}
			
			locationTag.append("</" + NODE_LOCATION + ">");
		}

		return locationTag.toString();
	}
	
	/**
	 * Escapes the five XML special characters. For example, "R&B <1>" becomes "R&amp;B &lt;1&gt;".
	 */
	private String xmlEncode(String input) {
		
		String retVal = input;
		
		// Null, empty and whitespace-only input is returned as given, so null stays null, and the
		// caller relies on that to leave out the attribute.
		if(input == null || input.trim().equals("")) {
			return input;
		}

		// "&" must be replaced first. Otherwise the "&" inside the entities added later would be
		// escaped again, turning "<" into "&amp;lt;".
		retVal = StringUtils.replace(retVal, "&", "&amp;");
		retVal = StringUtils.replace(retVal, "<", "&lt;");
		retVal = StringUtils.replace(retVal, ">", "&gt;");
		retVal = StringUtils.replace(retVal, "\"", "&quot;");
		retVal = StringUtils.replace(retVal, "'", "&#39;");
		
		return retVal;
	}
	
	/**
	 * Writes only the source attribute, then the Base64 text of the clip buffer, which here holds
	 * fingerprint bytes.
	 */
	private String createFingerprintNode(
			RecognitionItem recognitionItem) {
		
		StringBuffer xml = new StringBuffer();
		
		xml.append( "<" + NODE_FINGERPRINT + " " );
		
		xml.append(
				NODE_FINGERPRINT_ATTR_SOURCE + EQUALS + recognitionItem.getSource() + QUOTE + 
				">" 
		);
		
		// A null buffer yields an element with no body, as in <fingerprint source="x"
		// ></fingerprint>.
		byte[] fingerprint = recognitionItem.getClipBuffer();
		if (fingerprint != null) {
			String encodedBytes = Base64.encodeToString(fingerprint, 0, fingerprint.length);
			xml.append( encodedBytes );
		}
		
		xml.append( "</" + NODE_FINGERPRINT + ">" );
		
		return xml.toString();
	}
	
	private String createClipNode(
			RecognitionItem recognitionItem) {
		
		StringBuffer xml = new StringBuffer();
		
		xml.append( "<" + NODE_CLIP + " " );
		
		xml.append(
				NODE_CLIP_ATTR_SOURCE + EQUALS + recognitionItem.getSource() + QUOTE );
		
		xml.append(
				NODE_CLIP_ATTR_CODEC + EQUALS + recognitionItem.getCodec() + QUOTE );
		
		xml.append(
				NODE_CLIP_ATTR_ENCODER + EQUALS + recognitionItem.getEncoder() + QUOTE );
				
		// The clip length is divided by 1000 as a float, so a length of 8500 is written as
		// seconds="8.5" and 3000 as seconds="3.0".
		xml.append(
				NODE_CLIP_ATTR_SECONDS + EQUALS + (recognitionItem.getClipLength()/1000f) + QUOTE );
		
		xml.append(
				NODE_CLIP_ATTR_BITRATE + EQUALS + recognitionItem.getBitrate() + QUOTE );
		
		xml.append(
				NODE_CLIP_ATTR_SEQ_NO + EQUALS + recognitionItem.getSeqNo() + QUOTE + 
				">"
		);
		
		// The whole buffer is encoded from offset 0 to its length. As with the fingerprint, a null
		// buffer leaves the clip element without a body.
		byte[] clip = recognitionItem.getClipBuffer();
		if (clip != null) {
			String encodedBytes = Base64.encodeToString(clip, 0, clip.length);
			xml.append( encodedBytes );
		}
		
		xml.append( "</" + NODE_CLIP + ">" );
		
		return xml.toString();
	}
	
	protected void log(String message) {
		ModelImpl.log(LOG_TAG, message);
	}
}

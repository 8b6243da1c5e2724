package com.sonyericsson.trackid3.client.model.android.helper;

import android.app.Activity;
import android.content.Context;

import com.rsane.enright.lang.Utils;
import com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager;
import com.sonyericsson.mobile.utils.StringUtils;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.domain.ArtistItem;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;
import com.sonyericsson.trackid3.model.android.util.LocalizationUtil;

/**
 * Handles all requests for Google search
 */
public class GoogleHelper {
	private static final String GOOGLE_TRACKID_SOURCE_VALUE = "trackid";
	private static final String GOOGLE_TRACKID_MODEL_VALUE = "android-sonyericsson";

	private Activity activity;
	private Context context;
	/**
	 * The config value is read once, when the instance is created.
	 */
	private String baseUrl = ApplicationManager.getInstance().getConfigProperty("GoogleSearchURL");

	/**
	 * Constructor.
	 * 
	 * @param activity
	 *            the calling activity
	 * @param context the application context
	 */
	public GoogleHelper(Activity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	/**
	 * Launches a Google search in browser
	 * 
	 * @param track
	 *            The TrackItem that contains the information that should be searched for
	 */
	public void launchSearch(TrackItem track) {
		String url = getSearchUrl(getSearchString((track), null));
		IntentHelper intentHelper = new IntentHelper(activity);
		intentHelper.startBrowser(url);
	}

	/**
	 * Launches a Google search for lyrics in browser
	 * 
	 * @param track
	 *            The TrackItem that contains the information that should be searched for
	 */
	public void launchSearchLyrics(TrackItem track) {
		String url = getSearchUrl(getSearchString((track), "lyrics"));

		IntentHelper intentHelper = new IntentHelper(activity);
		intentHelper.startBrowser(url);
	}

	/**
	 * Creates the whole url to be used when searching
	 * 
	 * @param searchString
	 *            the created search string
	 * @return the whole url
	 */
	private String getSearchUrl(String searchString) {
		String lang = AbstractDeviceInfoManager.getInfoManager().getLang();
		String country = LocalizationUtil.getCcIsoRoaming(context);
		String model = GOOGLE_TRACKID_MODEL_VALUE;
		String source = GOOGLE_TRACKID_SOURCE_VALUE;

		return getSearchUrlWithParameters(lang, country, model, source, searchString);
	}

	private String getSearchUrlWithParameters(String lang, String country, String model, String source,
			String searchString) {
		// The %n$s markers are replaced as literal text, not by String.format. For example,
		// "...?hl=%1$s&gl=%2$s" with "en" and "se" becomes "...?hl=en&gl=se". These values are not
		// URL-encoded.
		String urlWithParameters = StringUtils.replace(baseUrl, "%1$s", lang);
		urlWithParameters = StringUtils.replace(urlWithParameters, "%2$s", country);
		urlWithParameters = StringUtils.replace(urlWithParameters, "%3$s", model);
		urlWithParameters = StringUtils.replace(urlWithParameters, "%4$s", source);

		// The search string is appended at the very end, so the configured URL must end where the
		// query text belongs.
		urlWithParameters += searchString;

		return urlWithParameters;
	}

	/**
	 * Creates the search string. Concatenates the track artist, track title and additional search term, and
	 * URL-encodes the result.
	 * 
	 * @param track
	 *            the track item
	 * @param additionalSearchTerm
	 *            The additional search term to be added the search string
	 * @return the search string
	 */
	private String getSearchString(TrackItem track, String additionalSearchTerm) {
		String string = "";
		// Without a title the search string stays empty, even when an artist is known.
		if (track != null && track.getTitle() != null && !track.getTitle().equals("")) {
			String trackString = track.getTitle();

			// Track artist
			ArtistItem artistObj = track.getArtistItem();
			if (artistObj != null && artistObj.getTitle() != null && !artistObj.getTitle().equals("")) {
				String artistString = artistObj.getTitle();
				// For example, artist "A", title "B" and term "lyrics" give "A B lyrics" before
				// encoding.
				string += artistString + " ";
			}

			string += trackString;

			if (additionalSearchTerm != null) {
				string += " " + additionalSearchTerm;
			}
			// Only the search string is encoded. The other URL parts are inserted exactly as
			// given.
			string = Utils.encode(string);
		}

		return string;
	}
}

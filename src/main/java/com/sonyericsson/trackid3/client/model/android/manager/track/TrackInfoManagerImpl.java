package com.sonyericsson.trackid3.client.model.android.manager.track;

import android.content.Context;

import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.helper.GenericParametersHelper;
import com.sonyericsson.trackid3.client.model.android.task.track.TrackInfoTask;
import com.sonyericsson.trackid3.client.model.domain.artist.TrackInfo;
import com.sonyericsson.trackid3.client.model.handler.config.ConfigurationHandler;
import com.sonyericsson.trackid3.client.model.handler.track.TrackInfoHandler;
import com.sonyericsson.trackid3.client.model.utils.UrlBuilder;

/**
 * Controller for the GUI elements specific for the TrackInfo.
 */
public class TrackInfoManagerImpl implements TrackInfoManager {

    private static final String LOG_PREFIX = TrackInfoManagerImpl.class.getName();
    /** 
     * Query parameter that is used in the request to indicate that a trackid.trackInfo 
     * XML-document should be requested from server */
    private static final String QUERY_PARAM_TYPE = "type";
    private static final String QUERY_PARAM_TYPE_VALUE = "trackid";
    /** 
     * Query parameter that is used in the request to indicate the selected "artist".
     */
    private static final String QUERY_PARAM_ARTIST = "artist";
    /**
     * Query parameter that is used in the request to indicate the selected "album".
     */
    private static final String QUERY_PARAM_ALBUM = "album";
    /**
     * Query parameter that is used in the request to indicate the selected "track".
     */
    private static final String QUERY_PARAM_TRACK = "track";
    /**
     * One helper is shared by all instances of this class.
     */
    private static final GenericParametersHelper parameterHelper =
        new GenericParametersHelper();

    private ApplicationManager applicationManager;
    private TrackInfoUI trackInfoUI;
    private Context context;
    
    /**
     * Constructor. 
     * @param context the context used for the generic request parameters.
     * @param application is the application that instantiates the controller.
     * @param ui the ui that receives the results.
     */
    public TrackInfoManagerImpl(Context context, ApplicationManager application, TrackInfoUI ui) {
        this.applicationManager = application;
        this.trackInfoUI = ui;
        this.context = context;
    }
    
    /**
     * Initialize the info retrieval.
     * @param inputTrack the track that has been chosen for more information.
     */
    public void loadTrackInfo(final TrackInfo inputTrack) {
        // Title, album and artist titles are all sent as query parameters, so a missing one is
        // reported to the UI through error() and no request task is started.
        if (inputTrack == null || inputTrack.getTitle() == null ||
                inputTrack.getAlbumTitle() == null || inputTrack.getArtistTitle() == null) {
            final String code = applicationManager.getErrorsProperty("errorBadApiCallInput");
            String description = applicationManager.getStringsProperty(code);
            // Falls back to fixed text when the strings resource has no entry for the error code,
            // so the UI never receives a null description.
            if (description == null) {
                description = "Track info was incomplete.";
            }
            
            log(description + " Code: " + code);
            
            trackInfoUI.error(code, description);
            return;
        }
              
        final String urlString = getTrackInfoUrl(inputTrack);
        
        log("Requested Track = " + inputTrack);
        // Each call builds its own task and handler; results and errors reach the UI through the
        // same TrackInfoUI held here.
        final TrackInfoTask trackInfoTask = new TrackInfoTask(trackInfoUI, new TrackInfoHandler());
        trackInfoTask.execute(new String[] {urlString});
    }

    /**
     * @return TrackInfoUI model.
     */
    public TrackInfoUI getUi() {
        return trackInfoUI;
    }

    /**
     * @param trackInfo TrackInfo
     * @return Properly formatted URL for track info.
     */
    private String getTrackInfoUrl(final TrackInfo trackInfo) {
        UrlBuilder urlBuilder;
        final StringBuffer urlBuf = new StringBuffer();
        // Both the server URL and the base track-info URL must be non-null, since endsWith is
        // called on each.
        final String serverUrl = ConfigurationHandler.getInstance()
                .getConfigurationItem().getUrl();
        urlBuf.append(serverUrl);
        if (!serverUrl.endsWith("/")) {
        	urlBuf.append("/");
        }
        final String trackInfoBaseUrl = applicationManager
                .getConfigProperty(ApplicationManager.BASE_TRACK_INFO_URL_PROPERTY);
        urlBuf.append(trackInfoBaseUrl);
        if (!trackInfoBaseUrl.endsWith("/")) {
        	urlBuf.append("/");
        }
        urlBuf.append("trackinfo");

        // Track-specific parameters (artist, album, track, then type) are added before the generic
        // device parameters.
        urlBuilder = new UrlBuilder(urlBuf.toString());
        addTrackInfoSpecificParameters(urlBuilder, trackInfo.getArtistTitle(),
                trackInfo.getAlbumTitle(), trackInfo.getTitle());
        parameterHelper.addGenericParameters(urlBuilder, context);
        return urlBuilder.toString();
    }
    
    /**
     * Adds the track information parameters to the supplied
     * {@link UrlBuilder}.
     * @param urlBuilder the UrlBuilder to add the parameters to.
     * @param artist the artist
     * @param album the album
     * @param track the track
     */
    private void addTrackInfoSpecificParameters(final UrlBuilder urlBuilder,
            final String artist, final String album, final String track) {
        urlBuilder.addParameter(QUERY_PARAM_ARTIST, artist);
        urlBuilder.addParameter(QUERY_PARAM_ALBUM, album);
        urlBuilder.addParameter(QUERY_PARAM_TRACK, track);
        urlBuilder.addParameter(QUERY_PARAM_TYPE, QUERY_PARAM_TYPE_VALUE);
    }
    
    /**
     * Log the given message with the class name as tag.
     * @param message the message
     */
    private static void log(final String message) {
        ModelImpl.log(LOG_PREFIX, message);
    }

}

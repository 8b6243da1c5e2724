package com.sonyericsson.trackid3.client.model.domain.tour;

import com.sonyericsson.trackid3.client.model.error.ErrorCodeMessage;

/**
 * Keeps the possible error messages that may occur when fetching tour info.
 * URL based ones, encoders based ones
 * and then some server response error too...
 */
public class TourInfoError {

    //unknown error
    public static final ErrorCodeMessage TOUNRINFORESP_UNKNOWN_ERROR = new ErrorCodeMessage(44666,
            "Tourinfo got un unknown error not accounted for. How horrid.");

    //URL format error
    public static final ErrorCodeMessage TOUNRINFORESP_URL_FORMAT_ERROR = new ErrorCodeMessage(
            4442, "TourInfo URL Format error");

    //encode error for the charset
    public static final ErrorCodeMessage TOUNRINFORESP_URL_ENCODING_ERROR = new ErrorCodeMessage(
            4443, "TourInfo URL UTF-8 encoding error");

    //there is something wrong with the connections
    public static final ErrorCodeMessage TOUNRINFORESP_URL_CONNECTION_ERROR = new ErrorCodeMessage(
            4444, "Error when trying to fetch tour info - connection problem");

    //sanity check of object failed
    public static final ErrorCodeMessage TOUNRINFORESP_IS_NOT_SANE_ERROR = new ErrorCodeMessage(
            4446, "Tourinfo was fetched and parsed yet missing intrincic attribute");

    //errors when parsing the tags of the XML response
    public static final ErrorCodeMessage TOUNRINFORESP_XML_PARSE_DATE_ERROR = new ErrorCodeMessage(
            4447, "Could not parse date tag in recieved XML response");
    /**
     * Codes 4447 to 4453 cover XML parse failures, one per tag, so the code alone names the tag
     * that failed. Code 4445 is not used by any constant in this class.
     */
    public static final ErrorCodeMessage TOUNRINFORESP_XML_PARSE_TIME_ERROR = new ErrorCodeMessage(
            4448, "Could not parse time tag in recieved XML response");
    /**
     * Latitude and longitude each have their own code, so a failure identifies which coordinate
     * could not be read.
     */
    public static final ErrorCodeMessage TOUNRINFORESP_XML_PARSE_LATITUDE_ERROR = new ErrorCodeMessage(
            4449, "Could not parse latitude tag in recieved XML response");
    public static final ErrorCodeMessage TOUNRINFORESP_XML_PARSE_LONGITUDE_ERROR = new ErrorCodeMessage(
            4450, "Could not parse longitude tag in recieved XML response");
    public static final ErrorCodeMessage TOUNRINFORESP_XML_PARSE_TICKET_STATUS_ERROR = new ErrorCodeMessage(
            4451, "Could not parse ticket status tag in recieved XML response");
    public static final ErrorCodeMessage TOUNRINFORESP_XML_PARSE_TICKET_URL_ERROR = new ErrorCodeMessage(
            4452, "Could not parse ticket link tag in recieved XML response");
    /**
     * These are shared static instances. Every response that reports this error holds the same
     * object, so it must not be changed.
     */
    public static final ErrorCodeMessage TOUNRINFORESP_XML_PARSE_PROVIDER_ERROR = new ErrorCodeMessage(
            4453, "Could not parse tour info provider id tag in recieved XML response");

    //general error when fetching and parsing the tour events goes wrong
    public static final ErrorCodeMessage TOUNRINFORESP_GENERAL_UI_ERROR_PARSING = new ErrorCodeMessage(
            4499,
            "Ouch - fetching and parsing the tour events resulted in" +
            " errors, activate the logging to find out what went wrong!");

    //general error when making a connection to fetch the tour events goes wrong
    public static final ErrorCodeMessage TOUNRINFORESP_GENERAL_UI_ERROR_CONNECTION = new ErrorCodeMessage(
            4498,
            "Ouch - getting a connection to fetch the tour events resulted in "
                    + "errors, activate the logging to find out what went wrong!");

}

package com.sonyericsson.trackid3.client.model.xml.user.usage;

import com.sonyericsson.trackid3.client.model.domain.user.usage.UsageItem;
import com.sonyericsson.trackid3.client.model.xml.FeedSerializer;

/**
 * A serializer used for serializing a {@link UsageItem}.
 */
public class UsageSerializer {

    protected static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    protected static final String NODE_USAGE = "usage";

    protected static final String NODE_DOWNLOAD = "download";

    protected static final String NODE_DOWNLOAD_ATTR_MCC = "mcc";

    protected static final String NODE_DOWNLOAD_ATTR_MNC = "mnc";

    protected static final String NODE_DOWNLOAD_ATTR_TRACKID = "trackid";

    protected static final String NODE_DOWNLOAD_ATTR_ACTION = "action";

    protected static final String NODE_DOWNLOAD_ATTR_ACTION_DETAILS = "action_details";

    protected static final String NODE_DOWNLOAD_ATTR_TIMESTAMP = "timestamp";

    protected static final String NODE_DOWNLOAD_ATTR_BEARER = "bearer";

    /**
     * Used for getting an serialized xml representation of the given {@link UsageItem}.
     *
     * @param usageItem - the <code>UsageItem</code> containing all usage information.
     * @return the serialized xml string.
     */
    public String getUsageXML(final UsageItem usageItem) {
        // The document is always the XML head plus one usage element wrapping exactly one download
        // element.
        final StringBuffer _xml = new StringBuffer();
        _xml.append(XML_HEAD);
        _xml.append("<" + NODE_USAGE + ">");
        _xml.append(createDownloadNode(usageItem));
        _xml.append("</" + NODE_USAGE + ">");
        return _xml.toString();
    }

    /**
     * Despite the ATTR names, every value is written as a child element, in this fixed order.
     * Values are converted to text and XML-escaped, so a null object becomes the text null.
     */
    private String createDownloadNode(final UsageItem usageItem) {
        final StringBuffer _xml = new StringBuffer();
        _xml.append("<" + NODE_DOWNLOAD + ">");
        _xml.append("<" + NODE_DOWNLOAD_ATTR_MCC + ">" + FeedSerializer.fixStringForXml(usageItem.getMcc()) + "</"
                + NODE_DOWNLOAD_ATTR_MCC + ">");
        _xml.append("<" + NODE_DOWNLOAD_ATTR_MNC + ">" + FeedSerializer.fixStringForXml(usageItem.getMnc()) + "</"
                + NODE_DOWNLOAD_ATTR_MNC + ">");
        _xml.append("<" + NODE_DOWNLOAD_ATTR_TRACKID + ">" + FeedSerializer.fixStringForXml(usageItem.getTrackid()) + "</"
                + NODE_DOWNLOAD_ATTR_TRACKID + ">");
        _xml.append("<" + NODE_DOWNLOAD_ATTR_ACTION + ">" + FeedSerializer.fixStringForXml(usageItem.getAction()) + "</"
                + NODE_DOWNLOAD_ATTR_ACTION + ">");
        _xml.append("<" + NODE_DOWNLOAD_ATTR_ACTION_DETAILS + ">"
                + FeedSerializer.fixStringForXml(usageItem.getActionDetails())
                + "</" + NODE_DOWNLOAD_ATTR_ACTION_DETAILS + ">");
        _xml.append("<" + NODE_DOWNLOAD_ATTR_TIMESTAMP + ">" + FeedSerializer.fixStringForXml(usageItem.getTimestamp()) + "</"
                + NODE_DOWNLOAD_ATTR_TIMESTAMP + ">");
        _xml.append("<" + NODE_DOWNLOAD_ATTR_BEARER + ">" + FeedSerializer.fixStringForXml(usageItem.getBearer()) + "</"
                + NODE_DOWNLOAD_ATTR_BEARER + ">");
        _xml.append("</" + NODE_DOWNLOAD + ">");
        return _xml.toString();
    }
}

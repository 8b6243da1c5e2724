package com.sonyericsson.trackid3.client.model.domain.charts;

import com.sonyericsson.trackid3.client.model.domain.MediaItem;

/**
 * Holds data regarding an item in a chart list.
 *
 */
public class ChartItem extends MediaItem {
    /**
     * for serialization.
     * */
    private static final long serialVersionUID = 4629319384458508906L;

    /**
     * The title of the item.
     * */
    private String itemTitle = null;

    /**
     * The id of the item.
     * */
    private String itemId = null;

    /**
     * copies values from a MediaItem instance.
     * @param item
     *            The media item to copy values from
     * */
    public final void setMediaItem(final MediaItem item) {
        // Copies nine MediaItem properties one at a time. Item must not be null, and this
        // ChartItem keeps its own itemTitle and itemId.
        setBranding(item.getBranding());
        setErrorDescription(item.getErrorDescription());
        setErrorId(item.getErrorId());
        setId(item.getId());
        setMessage(item.getMessage());
        setMessageId(item.getMessageId());
        setProvider(item.getProvider());
        setStatus(item.getStatus());
        setTrackItem(item.getTrackItem());
    }

    /** @return the itemTitle */
    public final String getItemTitle() {
        return itemTitle;
    }

    /** @param title the itemTitle to set */
    public final void setItemTitle(final String title) {
        this.itemTitle = title;
    }

    /** @return the itemId */
    public final String getItemId() {
        return itemId;
    }

    /** @param id the itemId to set */
    public final void setItemId(final String id) {
        this.itemId = id;
    }

    /**
     * @return String representation.
     */
    public String toString() {
        final StringBuffer item = new StringBuffer();
        item.append(new StringBuffer()
                .append("\n\tChartItem{").append(itemTitle).append(", ").append(itemId).append("}").toString());
        // The ChartItem fields come first, followed by the MediaItem representation.
        item.append(super.toString());
        return item.toString();
    }

    /**
     * @return hashCode
     * */
    public int hashCode() {
        // Starts from MediaItem's hash and adds itemId, then itemTitle. With both null the result
        // is 961 times the MediaItem hash.
        int result = super.hashCode();
        result = 31 * result + (itemId == null ? 0 : itemId.hashCode());
        result = 31 * result + (itemTitle != null ? itemTitle.hashCode() : 0);
        return result;
    }

    /**
     * @param obj
     *            object to compare
     * @return equality
     * */
    public boolean equals(final Object obj) {
        boolean answer = true;
        // MediaItem.equals runs before the class check, so obj reaches the class check only if
        // MediaItem accepts it. After that, itemId and itemTitle must both match, and null matches
        // only null.
        if (this == obj) {
            answer = true;
        } else if (!super.equals(obj)) {
            answer = false;
        } else if (getClass() != obj.getClass()) {
            answer = false;
        } else {
            final ChartItem other = (ChartItem) obj;
            if (itemId == null) {
                if (other.itemId != null) {
                    return false;
                }
            } else if (!itemId.equals(other.itemId)) {
                return false;
            }
            if (itemTitle == null) {
                if (other.itemTitle != null) {
                    answer = false;
                }
            } else if (!itemTitle.equals(other.itemTitle)) {
                answer = false;
            }
        }
        return answer;
    }
}

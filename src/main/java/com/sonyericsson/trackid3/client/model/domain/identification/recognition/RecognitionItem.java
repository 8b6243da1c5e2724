package com.sonyericsson.trackid3.client.model.domain.identification.recognition;

import java.util.Arrays;

/**
 * Recognition item is the identification-relevant data associated with a current
 * recognition attempt.
 */
public class RecognitionItem {

    /**
     * The source is the microphone of the device.
     */
    public static final String SOURCE_MIC = "microphone";

    /**
     * The source is the radio of the device.
     */
    public static final String SOURCE_RADIO = "radio";

    /**
     * Specifies that an actual audio recording is to follow in the ident. request.
     */
    public static final String TYPE_CLIP = "clip";

    /**
     * Specifies that a fingerprint is to follow in the ident. request.
     */
    public static final String TYPE_FINGERPRINT = "fingerprint";

    /**
     * Used for stating the used codec in the "Codec" header parameter.
     */
    public static final String CODEC_AMR = "audio/amr";

    /**
     * The encoder parameter is used to state which encoder was used to encode.
     */
    public static final String ENCODER_AMR_NB = "AMR_NB";

    /**
     * Every field starts null or 0. The setters store values as given, with no checks against the
     * constants above.
     */
    private String source = null;
    private String codec = null;

    private String seqNo = null;
    private String type = null;
    private String encoder = null;
    private String bitrate = null;
    /**
     * Set on its own and not derived from clipBuffer's length.
     */
    private long clipLength = 0L;

    private byte[] clipBuffer = null;

    /**
     * Returns the source of the current recognition item
     * @return String with the source
     */
    public final String getSource() {
        return source;
    }

    /**
     * Sets the source of the current recognition item
     * @param source String with the source
     */
    public final void setSource(final String source) {
        this.source = source;
    }

    /**
     * Returns the codec in the recognition item, e.g.
     *   "audio/amr"
     * @return the codec
     */
    public final String getCodec() {
        return codec;
    }

    /**
     * See getCodec
     * @param codec the codec to set
     */
    public final void setCodec(final String codec) {
        this.codec = codec;
    }

    /**
     * @return number in current sequence of sound clips.
     */
    public final String getSeqNo() {
        return seqNo;
    }

    /**
     * See getSeqNo
     * @param seqNo the seqNo to set
     */
    public final void setSeqNo(final String seqNo) {
        this.seqNo = seqNo;
    }

    /**
     * @return the clipBuffer
     */
    public final byte[] getClipBuffer() {
        // Returns the stored array itself, so writes by the caller change this item.
        return clipBuffer;
    }

    /**
     * See getClipBuffer
     * @param clipBuffer the clipBuffer to set
     */
    public final void setClipBuffer(final byte[] clipBuffer) {
        // Keeps the caller's array reference rather than a copy.
        this.clipBuffer = clipBuffer;
    }

    /**
     * @return the type
     */
    public final String getType() {
        return type;
    }

    /**
     * See getType
     * @param type the type to set
     */
    public final void setType(final String type) {
        this.type = type;
    }

    /**
     * @return the clipLength
     */
    public final long getClipLength() {
        return clipLength;
    }

    /**
     * See getClipLength
     * @param clipLength the clipLength to set
     */
    public final void setClipLength(final long clipLength) {
        this.clipLength = clipLength;
    }

    /**
     * @return the bitrate
     */
    public final String getBitrate() {
        return bitrate;
    }

    /**
     * See getBitrate
     * @param bitrate the bitrate to set
     */
    public final void setBitrate(final String bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * @return the encoder
     */
    public final String getEncoder() {
        return encoder;
    }

    /**
     * See getEncoder
     * @param encoder the encoder to set
     */
    public final void setEncoder(final String encoder) {
        this.encoder = encoder;
    }

    /**
     * Lists every field in declaration-independent order for logging.
     */
    public final String toString() {
        StringBuffer item = new StringBuffer();

        item.append("\n\tRecognitionItem{" + source + ", " + codec + ", ");
        item.append(seqNo + ", " + type + ", " + clipLength + ", ");
        // The buffer is printed as an array reference (type and identity hash), not as its bytes.
        item.append(encoder + ", " + bitrate + ", " + clipBuffer + "}");
        return item.toString();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((bitrate == null) ? 0 : bitrate.hashCode());
        // Gives 0 for a null buffer and 1 for any other, so buffers differing only in content hash
        // the same. This agrees with equals, which compares content.
        result = prime * result + hashCode(clipBuffer);
        // Folds the 64-bit length into 32 bits by XORing its high and low halves. For example,
        // 0x100000001 gives 1 ^ 1 = 0.
        result = prime
                * result
                + (int) (clipLength ^ (clipLength >>> 32));
        result = prime * result + ((codec == null) ? 0 : codec.hashCode());
        result = prime * result + ((encoder == null) ? 0 : encoder.hashCode());
        result = prime * result + ((seqNo == null) ? 0 : seqNo.hashCode());
        result = prime * result + ((source == null) ? 0 : source.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    /**
     * @param a the byte[] array
     * @return 0 for a null array, otherwise 1 (the contents are not hashed)
     */
    private static int hashCode(final byte[] a) {
        if (a == null)
            return 0;

        int result = 1;
        for (int index = 0; index < a.length; index++) {
        }

        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RecognitionItem other = (RecognitionItem) obj;
        if (bitrate == null) {
            if (other.bitrate != null)
                return false;
        } else if (!bitrate.equals(other.bitrate))
            return false;
        // Compares contents byte by byte and treats two null buffers as equal.
        if (!Arrays.equals(clipBuffer, other.clipBuffer))
            return false;
        if (clipLength != other.clipLength)
            return false;
        if (codec == null) {
            if (other.codec != null)
                return false;
        } else if (!codec.equals(other.codec))
            return false;
        if (encoder == null) {
            if (other.encoder != null)
                return false;
        } else if (!encoder.equals(other.encoder))
            return false;
        if (seqNo == null) {
            if (other.seqNo != null)
                return false;
        } else if (!seqNo.equals(other.seqNo))
            return false;
        if (source == null) {
            if (other.source != null)
                return false;
        } else if (!source.equals(other.source))
            return false;
        if (type == null) {
            if (other.type != null)
                return false;
        } else if (!type.equals(other.type))
            return false;
        return true;
    }

}

/*
 * Holds metadata about a media file as a JavaBean that notifies PropertyChangeListeners. Each
 * setter records the old value, assigns the new one, then fires an event named after the property.
 * Listeners see the new state when called. getFileLength derives a total size from three of the
 * stored values.
 */
package quarilix.mms.objects;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

public class MMSFileInfo implements Serializable {
    
    private static final String PROP_SAMPLE_PROPERTY = "SampleProperty";

    /**
     * Created in the constructor, so listeners can be added as soon as the object exists. Every
     * setter fires through it.
     */
    private PropertyChangeSupport propertySupport;
    
    private int bitRate;
    private long endPosition;
    private int headerSize;
    private boolean live;
    private int packetCount;
    private int packetLength;
    private int prerecordedLength;
    private boolean video;
    
    public MMSFileInfo() {
        propertySupport = new PropertyChangeSupport(this);
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertySupport.addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertySupport.removePropertyChangeListener(listener);
    }
    
    public int getBitRate() {
		return bitRate;
	}
    
	/**
	 * PropertyChangeSupport skips the event when the old and new values are equal and non-null, so
	 * setting the same bit rate twice notifies listeners once.
	 */
	public void setBitRate(int bitRate) {
 	   int oldBitRate = this.bitRate;
 	   this.bitRate = bitRate;
 	   propertySupport.firePropertyChange("bitRate", new Integer(oldBitRate), new Integer(bitRate));
	}
	
	public long getEndPosition() {
		return endPosition;
	}
	
	/**
	 * endPosition is a long, unlike the int fields, so its events carry Long values.
	 */
	public void setEndPosition(long endPosition) {
 	   long oldEndPosition = this.endPosition;
 	   this.endPosition = endPosition;
		propertySupport.firePropertyChange("endPosition", new Long(oldEndPosition), new Long(endPosition));
	}
	
	public int getHeaderSize() {
		return headerSize;
	}
	
	public void setHeaderSize(int headerSize) {
 	   int oldHeaderSize = this.headerSize;
 	   this.headerSize = headerSize;
		propertySupport.firePropertyChange("headerSize", new Integer(oldHeaderSize), new Integer(headerSize));
	}
	
	public boolean isLive() {
		return live;
	}
	
	/**
	 * Boolean properties fire with boxed Boolean values. Listeners should compare them with equals
	 * rather than identity.
	 */
	public void setLive(boolean live) {
 	   boolean oldLive = this.live;
 	   this.live = live;
		propertySupport.firePropertyChange("live", new Boolean(oldLive), new Boolean(live));
	}
	
	public int getPacketCount() {
		return packetCount;
	}
	
	public void setPacketCount(int packetCount) {
 	   int oldPacketCount = this.packetCount;
 	   this.packetCount = packetCount;
		propertySupport.firePropertyChange("packetCount", new Integer(oldPacketCount), new Integer(packetCount));
	}
	
	public int getPacketLength() {
		return packetLength;
	}
	
	public void setPacketLength(int packetLength) {
 	   int oldPacketLength = this.packetLength;
 	   this.packetLength = packetLength;
		propertySupport.firePropertyChange("packetLength", new Integer(oldPacketLength), new Integer(packetLength));
	}
	
	public int getPrerecordedLength() {
		return prerecordedLength;
	}
	
	public void setPrerecordedLength(int prerecordedLength) {
 	   int oldPrerecordedLength = this.prerecordedLength;
 	   this.prerecordedLength = prerecordedLength;
		propertySupport.firePropertyChange("prerecordedLength", new Integer(oldPrerecordedLength), new Integer(prerecordedLength));
	}
	
	public boolean isVideo() {
		return video;
	}
	
	public void setVideo(boolean video) {
 	   boolean oldVideo = this.video;
 	   this.video = video;
		propertySupport.firePropertyChange("video", new Boolean(oldVideo), new Boolean(video));
	}

    /**
     * The total is packets times packet length plus header size; 100 packets of 1000 bytes with a
     * 500-byte header give 100500. The product is computed in int, so it wraps past
     * Integer.MAX_VALUE.
     */
    public int getFileLength() {
        return getPacketCount() * getPacketLength() + getHeaderSize();
    }
}

/*
 * Parses and builds a stream selection command (code 0x33) that maps stream indexes to on/off.
 * readData takes the entry count from the superclass flags, and writeData stores that count back
 * before emitting entries. Both writing and toSubString walk the indexes in ascending order
 * through a TreeSet. The WMV flag controls whether a fixed seven-byte trailer follows the entries.
 */
package quarilix.mms.objects;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

public class MMSClientStreamCommand extends MMSClientCommand {

	private boolean WMV;

	private HashMap streams = new HashMap();
	
	public int getCommandCode() {
		return 0x33;
	}

	/**
	 * Each entry is three unsigned shorts: a skipped short, the stream index and a state where 2
	 * means off. WMV becomes true only when no bytes remain after the last entry.
	 */
	protected void readData(LittleEndianDataInputStream in) throws IOException {
		boolean wmv = true;
		int count = getFlags();
		streams = new HashMap();
		for(int i = 0; i < count; i++) {
			ignoreShort(in);
			int idx = in.readUnsignedShort();
			boolean on = in.readUnsignedShort() != 2;
			setStreamValue(idx, new Boolean(on));
		}
		int avail = in.available();
		setWMV(avail != 0?false:wmv);
	}

	/**
	 * For streams {1: on, 2: off} this writes ffff,1,0 then ffff,2,2, and toSubString gives "1:
	 * on, 2: off, WMV".
	 */
	protected void writeData(LittleEndianDataOutputStream out) throws IOException {
		setFlags(getStreamCount());
		for(Iterator i = new TreeSet(streams.keySet()).iterator(); i.hasNext(); ) {
			int idx = ((Integer) i.next()).intValue();
			boolean value = getStreamValue(idx);
			out.writeShort(0xffff);
			out.writeShort(idx);
			out.writeShort(value?0:2);
		}
		// This trailer is written only when WMV is false, which matches readData setting WMV false
		// whenever bytes follow the entries.
		if (!isWMV()) {
			out.writeShort(0);
			out.writeShort(0x2000);
			out.writeShort(0x40ac);
			out.writeByte(0x02);
		}
	}

	public String toSubString() {
		StringBuffer sb = new StringBuffer();
		for(Iterator i = new TreeSet(streams.keySet()).iterator(); i.hasNext(); ) {
			int idx = ((Integer) i.next()).intValue();
			boolean value = getStreamValue(idx);
			sb.append(idx).append(": ").append(value?"on":"off").append(", ");
		}
		if (!isWMV()) {
			sb.append("not ");
		}
		sb.append("WMV");
		return sb.toString();
	}

	public int getStreamCount() {
		return streams.keySet().size();
	}
	
	public HashMap getStreams() {
		return streams;
	}
	
	public void setStreams(HashMap streams) {
		this.streams = streams;
	}
	
	public Boolean getStreamValue(int idx) {
		return (Boolean) streams.get(new Integer(idx));
	}
	
	public void setStreamValue(int idx, Boolean value) {
		streams.put(new Integer(idx), value);
	}

	public boolean isWMV() {
		return WMV;
	}

	public void setWMV(boolean WMV) {
		this.WMV = WMV;
	}
}

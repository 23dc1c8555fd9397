/*
 * Parses a header container: a child count, two skipped bytes, then that many framed children,
 * each read through ASFObjectFactory. Stream properties children accumulate in a list, while each
 * other recognised kind fills a single field, so a repeated kind keeps only its last occurrence.
 * Children of any other kind are parsed and then dropped. Writing is not supported.
 */
package quarilix.mms.asf;

import java.io.IOException;
import java.util.ArrayList;

import quarilix.mms.GUID;
import quarilix.mms.exceptions.MMSUnknownObjectException;
import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

public class ASFHeaderObject extends ASFObject {

	/**
	 * Raw list of ASFStreamPropertiesObject instances in the order they occur; the getter returns
	 * this same list, so changes made through it are seen here.
	 */
	private ArrayList streamPropertiesObjects = new ArrayList();
	private ASFFilePropertiesObject filePropertiesObject;
	private ASFContentDescriptionObject contentDescriptionObject;
	private ASFExtendedContentDescriptionObject extendedContentDescriptionObject;
	private ASFStreamBitratePropertiesObject streamBitratePropertiesObject;
	
	public GUID getGuid() {
		return ASFGuids.ASF_Header_Object;
	}

	protected void readData(LittleEndianDataInputStream in) throws IOException {
		ASFObjectFactory factory = new ASFObjectFactory();
		int objects = in.readInt();
		// The two bytes after the count are discarded so that the factory starts at the first
		// child's GUID.
		in.readByte();
		in.readByte();
		for (int i = 0; i < objects; i++) {
			try {
				// The factory consumes exactly the child's declared length from in, so the next
				// iteration starts at the next child even if the child's readData read fewer
				// bytes.
				ASFObject obj = factory.read(in);
				if (obj instanceof ASFStreamPropertiesObject) {
					getStreamPropertiesObjects().add(obj);
				}
				else if (obj instanceof ASFFilePropertiesObject) {
					setFilePropertiesObject((ASFFilePropertiesObject) obj);
				}
				else if (obj instanceof ASFContentDescriptionObject) {
					setContentDescriptionObject((ASFContentDescriptionObject) obj);
				}
				else if (obj instanceof ASFExtendedContentDescriptionObject) {
					setExtendedContentDescriptionObject((ASFExtendedContentDescriptionObject) obj);
				}
				else if (obj instanceof ASFStreamBitratePropertiesObject) {
					setStreamBitratePropertiesObject((ASFStreamBitratePropertiesObject) obj);
				}
			}
			catch (MMSUnknownObjectException e) {
				// The factory had already consumed the unknown child's body before its lookup
				// failed, so skipping the child keeps the stream aligned; any other IOException
				// ends the whole read.
				System.out.println("Ignoring unknown object " + e.getMessage());
			}
		}
	}

	protected void writeData(LittleEndianDataOutputStream out) throws IOException {
		// ASFObject.write buffers writeData before emitting anything, so this failure leaves the
		// target stream untouched.
		throw new IOException("Cannot write ASF Header Object yet.");
	}

	public ArrayList getStreamPropertiesObjects() {
		return streamPropertiesObjects;
	}

	public void setStreamPropertiesObjects(ArrayList streamPropertiesObjects) {
		this.streamPropertiesObjects = streamPropertiesObjects;
	}

	public ASFFilePropertiesObject getFilePropertiesObject() {
		return filePropertiesObject;
	}

	public void setFilePropertiesObject(
			ASFFilePropertiesObject filePropertiesObject) {
		this.filePropertiesObject = filePropertiesObject;
	}

	public ASFContentDescriptionObject getContentDescriptionObject() {
		return contentDescriptionObject;
	}

	public void setContentDescriptionObject(
			ASFContentDescriptionObject contentDescriptionObject) {
		this.contentDescriptionObject = contentDescriptionObject;
	}

	public ASFExtendedContentDescriptionObject getExtendedContentDescriptionObject() {
		return extendedContentDescriptionObject;
	}

	public void setExtendedContentDescriptionObject(
			ASFExtendedContentDescriptionObject extendedContentDescriptionObject) {
		this.extendedContentDescriptionObject = extendedContentDescriptionObject;
	}

	public ASFStreamBitratePropertiesObject getStreamBitratePropertiesObject() {
		return streamBitratePropertiesObject;
	}

	public void setStreamBitratePropertiesObject(
			ASFStreamBitratePropertiesObject streamBitratePropertiesObject) {
		this.streamBitratePropertiesObject = streamBitratePropertiesObject;
	}
}

/*
 * Turns stream bytes into typed objects. A static initializer builds a map from GUID to class by
 * instantiating each candidate and asking for its getGuid value. read(InputStream) reads a GUID
 * and total length, copies exactly the body bytes into a buffer, instantiates the mapped class,
 * records the length and parses the body from that buffer. Once the body is copied, the caller's
 * stream has advanced by the declared length, whatever the parser consumes. read(GUID, stream)
 * does the same lookup for headerless types but parses straight from the caller's stream.
 */
package quarilix.mms.asf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import quarilix.mms.GUID;
import quarilix.mms.GUIDObject;
import quarilix.mms.exceptions.MMSUnknownObjectException;
import quarilix.mms.io.LittleEndianDataInputStream;

public class ASFObjectFactory 
{
	private static boolean DEBUG = true;
	private static HashMap classMap;
	static Class audioMediaTypeClass;
	static Class audioSpreadTypeClass;
	static Class commandMediaTypeClass;
	static Class contentDescriptionObjectClass;
	static Class extendedContentDescriptionObjectClass;
	static Class filePropertiesObjectClass;
	static Class headerObjectClass;
	static Class headerlessObjectClass;
	static Class noErrorCorrectionTypeClass;
	static Class streamBitratePropertiesObjectClass;
	static Class streamPropertiesObjectClass;
	static Class videoMediaTypeClass;
	
	// Maps the GUID of every instantiable known object class to that class.
	static {
		classMap = new HashMap();
		Class[] objects = {
				audioMediaTypeClass == null ? audioMediaTypeClass = loadClass("quarilix.mms.asf.ASFAudioMediaType") : audioMediaTypeClass,
				audioSpreadTypeClass == null ? audioSpreadTypeClass = loadClass("quarilix.mms.asf.ASFAudioSpreadType") : audioSpreadTypeClass,
				commandMediaTypeClass == null ? commandMediaTypeClass = loadClass("quarilix.mms.asf.ASFCommandMediaType") : commandMediaTypeClass,
				contentDescriptionObjectClass == null ? contentDescriptionObjectClass = loadClass("quarilix.mms.asf.ASFContentDescriptionObject") : contentDescriptionObjectClass,
				extendedContentDescriptionObjectClass == null ? extendedContentDescriptionObjectClass = loadClass("quarilix.mms.asf.ASFExtendedContentDescriptionObject") : extendedContentDescriptionObjectClass,
				filePropertiesObjectClass == null ? filePropertiesObjectClass = loadClass("quarilix.mms.asf.ASFFilePropertiesObject") : filePropertiesObjectClass,
				headerObjectClass == null ? headerObjectClass = loadClass("quarilix.mms.asf.ASFHeaderObject") : headerObjectClass,
				headerlessObjectClass == null ? headerlessObjectClass = loadClass("quarilix.mms.asf.ASFHeaderlessObject") : headerlessObjectClass,
				noErrorCorrectionTypeClass == null ? noErrorCorrectionTypeClass = loadClass("quarilix.mms.asf.ASFNoErrorCorrectionType") : noErrorCorrectionTypeClass,
				streamBitratePropertiesObjectClass == null ? streamBitratePropertiesObjectClass = loadClass("quarilix.mms.asf.ASFStreamBitratePropertiesObject") : streamBitratePropertiesObjectClass,
				streamPropertiesObjectClass == null ? streamPropertiesObjectClass = loadClass("quarilix.mms.asf.ASFStreamPropertiesObject") : streamPropertiesObjectClass,
				videoMediaTypeClass == null ? videoMediaTypeClass = loadClass("quarilix.mms.asf.ASFVideoMediaType") : videoMediaTypeClass
		};
		// A class that cannot be instantiated, such as the abstract ASFHeaderlessObject, throws
		// here and is silently left out of the map; if two classes report the same GUID, the later
		// one in the array wins.
		for(int i = 0; i < objects.length; i++) {
			try {
				GUIDObject obj = (GUIDObject) objects[i].newInstance();
				classMap.put(obj.getGuid(), objects[i]);
				if (DEBUG) {
					System.out.println("Found " + objects[i].getName());
				}
			}
			catch(Exception e) {
			}
		}
	}

	/**
	 * A missing class becomes NoClassDefFoundError, so any absent name in the array fails
	 * initialization of this class instead of just omitting that entry.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	public ASFObject read(InputStream stream) throws IOException {
		LittleEndianDataInputStream in = new LittleEndianDataInputStream(stream);
		GUID guid = in.readGUID();
		long length = in.readLong();
		// A length under 24 cannot cover the frame, and a body over Integer.MAX_VALUE bytes cannot
		// fit in an array; a length of exactly 24 gives an empty body.
		if (length < 24 || length - 24 > Integer.MAX_VALUE) {
			throw new IOException("Invalid object length " + length);
		}
		// The body is read before the class lookup, so an unknown object's bytes are still
		// consumed and the caller can skip that object.
		byte[] data = readBytes(in, (int) (length - 24));
		ByteArrayInputStream bIn = new ByteArrayInputStream(data);
		LittleEndianDataInputStream lIn = new LittleEndianDataInputStream(bIn);
		try {
			// An unmapped GUID yields null here, and the NullPointerException from newInstance is
			// reported as MMSUnknownObjectException, as is any other NullPointerException in this
			// block.
			Class objectClass = (Class) classMap.get(guid);
			ASFObject obj = (ASFObject) objectClass.newInstance();
			if (DEBUG) {
				System.out.println("Reading " + objectClass.getName());
			}
			// The length is set before read so that readData can consult getLength.
			obj.setLength(length);
			obj.read(lIn);
			return obj;
		}
		catch(InstantiationException e) {
			throw new MMSUnknownObjectException(guid);
		}
		catch(IllegalAccessException e) {
			throw new MMSUnknownObjectException(guid);
		}
		catch(NullPointerException e) {
			throw new MMSUnknownObjectException(guid);
		}
	}
	
	/**
	 * There is no frame here: the body parser alone decides how many bytes leave the caller's
	 * stream, and an unknown GUID consumes none.
	 */
	public ASFHeaderlessObject read(GUID guid, LittleEndianDataInputStream stream) throws IOException
	{
		try {
			Class objectClass = (Class) classMap.get(guid);
			ASFHeaderlessObject obj = (ASFHeaderlessObject) objectClass.newInstance();
			if (DEBUG) {
				System.out.println("Reading " + objectClass.getName());
			}
			obj.read(stream);
			return obj;
		}
		catch(InstantiationException e) {
			throw new MMSUnknownObjectException(guid);
		}
		catch(IllegalAccessException e) {
			throw new MMSUnknownObjectException(guid);
		}
		catch(NullPointerException e) {
			throw new MMSUnknownObjectException(guid);
		}
	}
	
	private byte[] readBytes(InputStream in, int count) throws IOException {
		// Reading in chunks of at most 8192 bytes allocates memory only as data actually arrives;
		// a count of 20000 gives chunks of 8192, 8192 and 3616, and a count of 0 returns an empty
		// array.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(count, 8192));
		int remaining = count;
		while (remaining > 0) {
			byte[] chunk = new byte[Math.min(8192, remaining)];
			readFully(in, chunk, 0);
			out.write(chunk, 0, chunk.length);
			remaining -= chunk.length;
		}
		return out.toByteArray();
	}

	private void readFully(InputStream in, byte[] data, int offset) throws IOException {
		// InputStream.read may deliver fewer bytes than requested, so this loops until the array
		// is full and throws EOFException if the stream ends first.
		do {
			int read = in.read(data, offset, data.length - offset);
			if (read < 0) {
				throw new EOFException();
			}
			offset += read;
		} while(offset != data.length);
	}
}

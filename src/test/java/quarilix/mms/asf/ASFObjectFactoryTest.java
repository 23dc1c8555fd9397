/*
 * Checks that ASFObjectFactory reads the header of the sample ASF built by LocalMMSServer into its
 * objects: the file size, the packet count and size, the title, and the first stream's number,
 * audio sample rate and error-correction GUID. A second test feeds ASFVideoMediaType a
 * hand-written type block in little-endian order to check where its codec data starts and ends.
 */
package quarilix.mms.asf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;
import quarilix.mms.stub.LocalMMSServer;

public class ASFObjectFactoryTest {

	/**
	 * Parses the header of a small ASF file made with the ASF classes.
	 */
	@Test
	public void parsesHeader() throws Exception {
		byte[] asf = LocalMMSServer.sampleAsf();
		byte[] headerGuid = { 0x30, 0x26, (byte) 0xB2, 0x75, (byte) 0x8E, 0x66, (byte) 0xCF, 0x11,
			(byte) 0xA6, (byte) 0xD9, 0x00, (byte) 0xAA, 0x00, 0x62, (byte) 0xCE, 0x6C };
		// The sample must open with this fixed 16-byte GUID before the factory is asked to read
		// it.
		assertArrayEquals(headerGuid, Arrays.copyOf(asf, 16));

		ASFHeaderObject header = (ASFHeaderObject) new ASFObjectFactory().read(new ByteArrayInputStream(asf));
		ASFFilePropertiesObject properties = header.getFilePropertiesObject();
		// The file properties must report the whole array's length as the file size.
		assertEquals(asf.length, properties.getFileSize());
		assertEquals(6, properties.getDataPacketsCount());
		assertEquals(256, properties.getMaximumDataPacketSize());
		assertEquals("Sample tone", header.getContentDescriptionObject().getTitle());
		ASFStreamPropertiesObject stream = (ASFStreamPropertiesObject) header.getStreamPropertiesObjects().get(0);
		assertEquals(1, stream.getStreamNumber());
		assertEquals(8000, ((ASFAudioMediaType) stream.getTypeSpecificData()).getSamplesPerSecond());
		assertEquals(ASFGuids.ASF_No_Error_Correction, stream.getErrorCorrectionData().getGuid());
	}

	/**
	 * A video type's inner format size counts its own four bytes, so 50 leaves 10 codec bytes.
	 */
	@Test
	public void readsTheCodecDataOfAVideoType() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(bytes);
		out.writeInt(320);
		out.writeInt(240);
		out.writeByte(2);
		out.writeShort(50);
		// Worked size: this int (4 bytes), plus 320 and 240 (8), two shorts (4) and six ints (24),
		// comes to 40, so 50 leaves the 10 bytes of codec data written after them.
		out.writeInt(50);
		out.writeInt(320);
		out.writeInt(240);
		out.writeShort(1);
		out.writeShort(24);
		for (int i = 0; i < 6; i++) {
			out.writeInt(0);
		}
		out.write(new byte[10]);
		ASFVideoMediaType video = new ASFVideoMediaType();
		video.read(new LittleEndianDataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(320, video.getImageWidth());
		assertEquals(10, video.getCodecSpecificData().length);
	}
}

package quarilix.mms.asf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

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
		assertArrayEquals(headerGuid, Arrays.copyOf(asf, 16));

		ASFHeaderObject header = (ASFHeaderObject) new ASFObjectFactory().read(new ByteArrayInputStream(asf));
		ASFFilePropertiesObject properties = header.getFilePropertiesObject();
		assertEquals(asf.length, properties.getFileSize());
		assertEquals(6, properties.getDataPacketsCount());
		assertEquals(256, properties.getMaximumDataPacketSize());
		assertEquals("Sample tone", header.getContentDescriptionObject().getTitle());
		ASFStreamPropertiesObject stream = (ASFStreamPropertiesObject) header.getStreamPropertiesObjects().get(0);
		assertEquals(1, stream.getStreamNumber());
		assertEquals(8000, ((ASFAudioMediaType) stream.getTypeSpecificData()).getSamplesPerSecond());
		assertEquals(ASFGuids.ASF_No_Error_Correction, stream.getErrorCorrectionData().getGuid());
	}
}

// Stand-in for an MMS server (none can be reached): a small server on loopback that streams one
// ASF file. Its header (the ASF header object and the start of the data object) goes out as header
// packets, the rest in media packets of the file's packet size, and the file info is computed
// from the file. Each client command gets the reply MMSConnection.negotiate waits for; a file
// name other than the served one is answered with the server's file-not-found error.
package quarilix.mms.stub;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import quarilix.mms.GUID;
import quarilix.mms.asf.ASFAudioMediaType;
import quarilix.mms.asf.ASFContentDescriptionObject;
import quarilix.mms.asf.ASFFilePropertiesObject;
import quarilix.mms.asf.ASFGuids;
import quarilix.mms.asf.ASFHeaderObject;
import quarilix.mms.asf.ASFNoErrorCorrectionType;
import quarilix.mms.asf.ASFObject;
import quarilix.mms.asf.ASFObjectFactory;
import quarilix.mms.asf.ASFStreamPropertiesObject;
import quarilix.mms.exceptions.MMSFileNotFoundException;
import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;
import quarilix.mms.objects.MMSClientInitCommand;
import quarilix.mms.objects.MMSClientRequestHeaderCommand;
import quarilix.mms.objects.MMSClientRequestTestDataCommand;
import quarilix.mms.objects.MMSClientSendFilenameCommand;
import quarilix.mms.objects.MMSClientSendLocalAddressCommand;
import quarilix.mms.objects.MMSClientSendPacketsRequestCommand;
import quarilix.mms.objects.MMSClientStopCommand;
import quarilix.mms.objects.MMSClientStreamCommand;
import quarilix.mms.objects.MMSCommand;
import quarilix.mms.objects.MMSDataPacket;
import quarilix.mms.objects.MMSFileInfo;
import quarilix.mms.objects.MMSHeaderPacket;
import quarilix.mms.objects.MMSMediaPacket;
import quarilix.mms.objects.MMSObject;
import quarilix.mms.objects.MMSObjectFactory;
import quarilix.mms.objects.MMSServerAboutToSendCommand;
import quarilix.mms.objects.MMSServerAcceptFunnelCommand;
import quarilix.mms.objects.MMSServerFinishedSendingCommand;
import quarilix.mms.objects.MMSServerInitCommand;
import quarilix.mms.objects.MMSServerSendInitialPacketInfoCommand;
import quarilix.mms.objects.MMSServerSendTestDataCommand;
import quarilix.mms.objects.MMSServerSendingHeaderCommand;
import quarilix.mms.objects.MMSServerSwitchAcknowledgementCommand;

public class LocalMMSServer implements Runnable {

	private final byte[] file;
	private final String name;
	private final MMSFileInfo info = new MMSFileInfo();
	private final ServerSocket server;
	private int clients;

	/**
	 * Serves file as sample.asf.
	 * @param port 0 picks a free port.
	 */
	public LocalMMSServer(byte[] file, int port) throws IOException {
		this(file, "sample.asf", port);
	}

	/**
	 * @param name the one file name served.
	 * @param port 0 picks a free port.
	 */
	public LocalMMSServer(byte[] file, String name, int port) throws IOException {
		this.file = file;
		this.name = name;
		ASFHeaderObject header = (ASFHeaderObject) new ASFObjectFactory().read(new ByteArrayInputStream(file));
		int headerSize = (int) header.getLength();
		// The fixed 50-byte start of the data object belongs to the header.
		if (file.length >= headerSize + 50 && ASFGuids.ASF_Data_Object.equals(
				new LittleEndianDataInputStream(new ByteArrayInputStream(file, headerSize, 16)).readGUID())) {
			headerSize += 50;
		}
		int packetLength = header.getFilePropertiesObject().getMaximumDataPacketSize();
		info.setHeaderSize(headerSize);
		info.setPacketLength(packetLength);
		info.setPacketCount((file.length - headerSize + packetLength - 1) / packetLength);
		info.setBitRate(header.getFilePropertiesObject().getMaximumBitrate());
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public MMSFileInfo getFileInfo() {
		return info;
	}

	/**
	 * Accepts clients on a daemon thread.
	 */
	public void start() {
		Thread t = new Thread(this, "LocalMMSServer");
		t.setDaemon(true);
		t.start();
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		try {
			while (true) {
				final Socket socket = server.accept();
				final int client = ++clients;
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(socket, client);
					}
				});
				t.setDaemon(true);
				t.start();
			}
		}
		catch (IOException e) {
			// closed
		}
	}

	private void serve(Socket socket, int client) {
		try {
			InputStream in = socket.getInputStream();
			OutputStream out = new BufferedOutputStream(socket.getOutputStream());
			MMSObjectFactory factory = new MMSObjectFactory();
			int sequence = 0;
			while (true) {
				MMSObject obj;
				try {
					obj = factory.read(in);
				}
				catch (EOFException e) {
					break;
				}
				MMSCommand reply = null;
				if (obj instanceof MMSClientInitCommand) {
					reply = new MMSServerInitCommand();
				}
				else if (obj instanceof MMSClientRequestTestDataCommand) {
					MMSServerSendTestDataCommand testData = new MMSServerSendTestDataCommand();
					testData.setClientId(client);
					byte[] data = new byte[100];
					Arrays.fill(data, (byte) client);
					testData.setTestData(data);
					reply = testData;
				}
				else if (obj instanceof MMSClientSendLocalAddressCommand) {
					reply = new MMSServerAcceptFunnelCommand();
				}
				else if (obj instanceof MMSClientSendFilenameCommand) {
					MMSServerSendInitialPacketInfoCommand packetInfo = new MMSServerSendInitialPacketInfoCommand();
					packetInfo.setFileInfo(info);
					if (!name.equals(((MMSClientSendFilenameCommand) obj).getFilename().getName())) {
						packetInfo.setErrorCode(new MMSFileNotFoundException().getErrorCode());
					}
					reply = packetInfo;
				}
				else if (obj instanceof MMSClientRequestHeaderCommand) {
					send(out, new MMSServerSendingHeaderCommand(), sequence++);
					sendPackets(out, new MMSHeaderPacket(), 0, 0, info.getHeaderSize());
				}
				else if (obj instanceof MMSClientStreamCommand) {
					reply = new MMSServerSwitchAcknowledgementCommand();
				}
				else if (obj instanceof MMSClientSendPacketsRequestCommand) {
					MMSServerAboutToSendCommand aboutToSend = new MMSServerAboutToSendCommand();
					aboutToSend.setExtraData(new byte[0]);
					send(out, aboutToSend, sequence++);
					MMSMediaPacket media = new MMSMediaPacket();
					media.setPacketId(((MMSClientSendPacketsRequestCommand) obj).getClientAttemptID());
					int first = Math.max(((MMSClientSendPacketsRequestCommand) obj).getStartPacket(), 0);
					sendPackets(out, media, first, info.getHeaderSize() + first * info.getPacketLength(), file.length);
					// lets the client take the last packets before it learns the stream has ended
					Thread.sleep(200);
					send(out, new MMSServerFinishedSendingCommand(), sequence++);
				}
				else if (obj instanceof MMSClientStopCommand) {
					break;
				}
				if (reply != null) {
					send(out, reply, sequence++);
				}
			}
		}
		catch (Exception e) {
			if (!socket.isClosed()) {
				e.printStackTrace();
			}
		}
		finally {
			try {
				socket.close();
			}
			catch (IOException e) {
			}
		}
	}

	private void send(OutputStream out, MMSCommand cmd, int sequence) throws IOException {
		cmd.setSequence(sequence);
		cmd.write(out);
		out.flush();
	}

	/**
	 * Sends file[from, to) in packets of the file's packet length, numbered from location. The
	 * flag marks the first (4) and last (8) packet, 12 when one packet holds all.
	 */
	private void sendPackets(OutputStream out, MMSDataPacket packet, int location, int from, int to) throws IOException {
		for (int pos = from; pos < to; pos += info.getPacketLength(), location++) {
			int end = Math.min(pos + info.getPacketLength(), to);
			int flag = (pos == from ? MMSMediaPacket.START_PACKET : 0) | (end == to ? MMSMediaPacket.END_PACKET : 0);
			packet.setSequence(location);
			packet.setData(Arrays.copyOfRange(file, pos, end));
			if (packet instanceof MMSHeaderPacket) {
				packet.setPacketId((byte) 2);
				((MMSHeaderPacket) packet).setPacketFlag((byte) flag);
			}
			else {
				((MMSMediaPacket) packet).setPacketPosition((byte) (flag == 12 ? MMSMediaPacket.START_PACKET : flag));
			}
			packet.write(out);
		}
		out.flush();
	}

	/**
	 * A small ASF file made with the project's ASF classes: one 8 kHz 8-bit mono PCM stream, a
	 * title, and six 256-byte data packets, each holding one media object of a rising tone.
	 */
	public static byte[] sampleAsf() throws IOException {
		final int packetSize = 256;
		final int packets = 6;
		GUID fileId = new GUID("6D8F6C2A-0C1B-4E55-9A3E-3C51A7D0B001");

		ASFAudioMediaType audio = new ASFAudioMediaType();
		audio.setCodecId((short) 1);
		audio.setNumberOfChannels((short) 1);
		audio.setSamplesPerSecond(8000);
		audio.setBytesPerSecond(8000);
		audio.setBlockAlignment((short) 1);
		audio.setBitsPerSample((short) 8);
		audio.setCodecSpecificData(new byte[0]);
		ASFStreamPropertiesObject stream = new ASFStreamPropertiesObject();
		stream.setTypeSpecificData(audio);
		stream.setTypeSpecificDataLength(18);
		stream.setErrorCorrectionData(new ASFNoErrorCorrectionType());
		stream.setStreamNumber((byte) 1);
		ASFContentDescriptionObject description = new ASFContentDescriptionObject();
		description.setTitle("Sample tone");
		description.setAuthor("quarilix.mms");
		description.setCopyright("");
		description.setDescription("Six packets of 8 kHz PCM");
		description.setRating("");
		ASFFilePropertiesObject properties = new ASFFilePropertiesObject();
		properties.setFileId(fileId);
		properties.setCreationDate(new Date(0));
		properties.setDataPacketsCount(packets);
		properties.setSeekable(true);
		properties.setMinimumDataPacketSize(packetSize);
		properties.setMaximumDataPacketSize(packetSize);
		properties.setMaximumBitrate(64000);

		// Payload bytes per packet: 12 bytes of packet header and 15 of payload header come first.
		int payload = packetSize - 27;
		properties.setPlayDuration(packets * payload * 1250L);
		properties.setSendDuration(packets * payload * 1250L);
		ASFObject[] objects = { properties, stream, description };
		byte[] children = null;
		// The children are written twice: the file size in the file properties needs their length.
		for (int pass = 0; pass < 2; pass++) {
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			for (int i = 0; i < objects.length; i++) {
				objects[i].write(bOut);
			}
			children = bOut.toByteArray();
			properties.setFileSize(30 + children.length + 50 + packets * packetSize);
		}

		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(bOut);
		out.writeGUID(ASFGuids.ASF_Header_Object);
		out.writeLong(30 + children.length);
		out.writeInt(objects.length);
		out.writeByte(1);
		out.writeByte(2);
		out.write(children);
		out.writeGUID(ASFGuids.ASF_Data_Object);
		out.writeLong(50 + packets * packetSize);
		out.writeGUID(fileId);
		out.writeLong(packets);
		out.writeShort(0x0101);
		for (int p = 0; p < packets; p++) {
			out.writeByte(0x82); // error correction data: 2 bytes
			out.writeShort(0);
			out.writeByte(0x08); // one payload, padding length as a byte
			out.writeByte(0x5D); // byte, dword, byte and byte length fields in the payload header
			out.writeByte(0); // no padding
			out.writeInt(p * payload / 8); // send time, ms
			out.writeShort(payload / 8); // duration, ms
			out.writeByte(0x81); // key frame of stream 1
			out.writeByte(p); // media object number
			out.writeInt(0); // offset into the media object
			out.writeByte(8); // replicated data: media object size and presentation time
			out.writeInt(payload);
			out.writeInt(p * payload / 8);
			for (int i = 0; i < payload; i++) {
				out.writeByte(128 + ((i * (p + 1)) % 64) - 32);
			}
		}
		return bOut.toByteArray();
	}

	/**
	 * Usage: LocalMMSServer [file.asf [port]]. Without a file a built-in sample is served and
	 * saved to a temporary file for comparison. The port defaults to 1756.
	 */
	public static void main(String[] args) throws IOException {
		byte[] file;
		String name;
		if (args.length > 0) {
			file = Files.readAllBytes(new File(args[0]).toPath());
			name = new File(args[0]).getName();
		}
		else {
			file = sampleAsf();
			File sample = File.createTempFile("sample", ".asf");
			Files.write(sample.toPath(), file);
			System.out.println("Built-in sample saved to " + sample);
			name = "sample.asf";
		}
		LocalMMSServer server = new LocalMMSServer(file, name, args.length > 1 ? Integer.parseInt(args[1]) : 1756);
		System.out.println("Serving " + file.length + " bytes (header " + server.getFileInfo().getHeaderSize()
			+ ", " + server.getFileInfo().getPacketCount() + " packets of " + server.getFileInfo().getPacketLength()
			+ ") at mms://127.0.0.1:" + server.getPort() + "/" + name);
		server.run();
	}
}

package quarilix.mms.objects;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.HashMap;

import quarilix.mms.exceptions.MMSUnknownCommandException;
import quarilix.mms.exceptions.MMSUnknownObjectException;
import quarilix.mms.io.LittleEndianDataInputStream;

/**
 * Reads one MMS object, a command or a data packet, from a stream. Only the bytes of that object
 * are read, so the stream may be handed to a new factory or wrapper between calls.
 */
public class MMSObjectFactory {

	/**
	 * Command classes of both directions, keyed by direction and command code.
	 */
	private static HashMap classMap = new HashMap();

	static {
		MMSCommand[] commands = {
			new MMSClientInitCommand(), new MMSClientSendLocalAddressCommand(),
			new MMSClientSendFilenameCommand(), new MMSClientSendPacketsRequestCommand(),
			new MMSClientStopCommand(), new MMSClientPauseCommand(),
			new MMSClientRequestHeaderCommand(), new MMSClientRequestTestDataCommand(),
			new MMSClientAcknowledgementCommand(), new MMSClientStreamCommand(),
			new MMSServerInitCommand(), new MMSServerAcceptFunnelCommand(),
			new MMSServerRejectFunnelCommand(), new MMSServerAboutToSendCommand(),
			new MMSServerSendInitialPacketInfoCommand(), new MMSServerSendingHeaderCommand(),
			new MMSServerSendTestDataCommand(), new MMSServerRequestExistenceCommand(),
			new MMSServerFinishedSendingCommand(), new MMSServerSwitchAcknowledgementCommand()
		};
		for (int i = 0; i < commands.length; i++) {
			classMap.put(key(commands[i].getCommandCode(), commands[i].getDirection()), commands[i].getClass());
		}
	}

	private static Integer key(int commandCode, int direction) {
		return new Integer((direction << 16) | commandCode);
	}

	/**
	 * A command starts with the int 1 and the seal 0xB00BFACE; anything else is a data packet.
	 *
	 * @exception EOFException when the stream ends.
	 * @exception MMSUnknownCommandException for a command code with no class.
	 * @exception MMSUnknownObjectException when a body cannot be parsed.
	 */
	public MMSObject read(InputStream stream) throws IOException {
		LittleEndianDataInputStream in = new LittleEndianDataInputStream(stream);
		byte[] prefix = new byte[8];
		in.readFully(prefix);
		LittleEndianDataInputStream pIn = new LittleEndianDataInputStream(new ByteArrayInputStream(prefix));
		if (pIn.readInt() == 1 && pIn.readInt() == 0xb00bface) {
			return readCommand(in);
		}
		return readPacket(prefix, in);
	}

	/**
	 * After the length come "MMS ", two ints, a long, an int, the code and the direction (28
	 * bytes), then the body, length - 24 bytes.
	 */
	private MMSObject readCommand(LittleEndianDataInputStream in) throws IOException {
		long length = in.readInt() & 0xffffffffL;
		if (length < 24) {
			throw new MMSUnknownObjectException();
		}
		byte[] rest = new byte[(int) length + 4];
		in.readFully(rest);
		LittleEndianDataInputStream hIn = new LittleEndianDataInputStream(new ByteArrayInputStream(rest));
		hIn.readInt();
		hIn.readInt();
		int sequence = hIn.readInt();
		hIn.readLong();
		hIn.readInt();
		int commandCode = hIn.readUnsignedShort();
		int direction = hIn.readUnsignedShort();
		byte[] body = new byte[rest.length - 28];
		hIn.readFully(body);
		Class cls = (Class) classMap.get(key(commandCode, direction));
		if (cls == null) {
			throw new MMSUnknownCommandException(new MMSUnknownCommand(commandCode, direction, length, sequence, body));
		}
		try {
			MMSCommand cmd = (MMSCommand) cls.newInstance();
			cmd.setLength(length);
			cmd.setSequence(sequence);
			cmd.setRawData(body);
			cmd.read(new LittleEndianDataInputStream(new ByteArrayInputStream(body)));
			return cmd;
		}
		catch (EOFException e) {
			// the body was too short, the stream itself has not ended
			throw unreadable(e);
		}
		catch (RuntimeException e) {
			throw unreadable(e);
		}
		catch (InstantiationException e) {
			throw unreadable(e);
		}
		catch (IllegalAccessException e) {
			throw unreadable(e);
		}
	}

	private IOException unreadable(Exception cause) {
		IOException e = new MMSUnknownObjectException();
		e.initCause(cause);
		return e;
	}

	/**
	 * Packet id 2 marks header packets, as the client asks for the header with that id.
	 */
	private MMSObject readPacket(byte[] prefix, LittleEndianDataInputStream in) throws IOException {
		byte flag = prefix[5];
		MMSDataPacket packet;
		if (prefix[4] == 2) {
			MMSHeaderPacket header = new MMSHeaderPacket();
			header.setPacketFlag(flag);
			packet = header;
		}
		else {
			MMSMediaPacket media = new MMSMediaPacket();
			try {
				media.setPacketPosition(flag);
			}
			catch (IllegalArgumentException e) {
				// other flag values leave the packet a middle packet
			}
			packet = media;
		}
		try {
			packet.read(new LittleEndianDataInputStream(new SequenceInputStream(new ByteArrayInputStream(prefix), in)));
		}
		catch (NegativeArraySizeException e) {
			throw unreadable(e);
		}
		return packet;
	}
}

package quarilix.mms.objects;

/**
 * The server's answer to the client's init command. Its body is kept as raw bytes.
 */
public class MMSServerInitCommand extends MMSServerDataCommand {

	public int getCommandCode() {
		return 0x01;
	}
}

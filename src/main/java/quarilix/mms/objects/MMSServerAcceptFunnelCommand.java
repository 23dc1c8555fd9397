package quarilix.mms.objects;

/**
 * The server's acceptance of the client's local address (the funnel). Its body is kept as raw bytes.
 */
public class MMSServerAcceptFunnelCommand extends MMSServerDataCommand {

	public int getCommandCode() {
		return 0x02;
	}
}

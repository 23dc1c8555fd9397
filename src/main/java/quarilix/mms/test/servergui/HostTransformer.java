/*
 * Rewrites MMS commands in place before they are relayed. A client init command gets a fixed host
 * string. A send-local-address command gets this machine's address in dotted decimal, transport
 * "TCP" and port 1755. Other commands pass through unchanged.
 */
package quarilix.mms.test.servergui;

import java.net.InetAddress;
import java.net.UnknownHostException;

import quarilix.mms.objects.MMSClientInitCommand;
import quarilix.mms.objects.MMSClientSendLocalAddressCommand;
import quarilix.mms.objects.MMSCommand;

public class HostTransformer implements MMSCommandTransformer {

	public void transform(MMSCommand cmd) {
		if (cmd instanceof MMSClientInitCommand) {
			((MMSClientInitCommand)cmd).setHost("64.12.41.100");
		}
		if (cmd instanceof MMSClientSendLocalAddressCommand) {
			MMSClientSendLocalAddressCommand sendLocalAddressCmd = (MMSClientSendLocalAddressCommand) cmd;
			try {
				InetAddress localIP = InetAddress.getLocalHost();
				byte[] ip = localIP.getAddress();
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < ip.length; i++) {
					if (i != 0) {
						sb.append(".");
					}
					// Java bytes are signed, so adding 256 to a negative byte gives its unsigned
					// value; for example, (byte)0xC0 is -64 and is printed as 192.
					sb.append((ip[i] < 0)?ip[i] + 256:(int)ip[i]);
				}
				// The address is replaced only when the local host lookup succeeds; on
				// UnknownHostException the old address stays, but transport and port are still set
				// below.
				sendLocalAddressCmd.setInetAddr(sb.toString());
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			sendLocalAddressCmd.setTransport("TCP");
			sendLocalAddressCmd.setPort(1755);
		}
	}
}

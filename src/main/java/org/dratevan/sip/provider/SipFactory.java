/*
 * Builds a UDP transport on a tunnel-capable socket, picking the encrypting transport when the
 * global encryption setting is on, and returns null if an IOException occurs.
 */
package org.dratevan.sip.provider;

import com.alvavan.rdialer.SunnoFactory;

import java.io.IOException;

import org.dratevan.net.IpAddress;
import org.dratevan.net.UdpSocket;
import org.dratevan.net.UdpTunnelSocketAdapter;

public class SipFactory {

	public static UdpTransport createUdpTransport(int port,
			IpAddress ipaddr, TransportListener listener) {
		boolean crypto = SunnoFactory.useEncryption();
		try {
			UdpSocket socket;
			// A null address selects the port-only socket constructor.
			if (ipaddr == null) {
				socket = new UdpTunnelSocketAdapter(port);
			} else {
				socket = new UdpTunnelSocketAdapter(port, ipaddr);
			}
			// Tunnel use follows the current user's setting.
			socket.useTunnel(SunnoFactory.getUser().useTunnel());
			return crypto ? new EncryptUdpTransport(socket, listener)
					: new UdpTransport(socket, listener);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}

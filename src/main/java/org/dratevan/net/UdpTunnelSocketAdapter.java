/*
 * Opens a DatagramSocket on the given port, optionally bound to one local address, and wraps it.
 * Port 0 picks a free port, and a port already in use makes the constructor throw.
 */
package org.dratevan.net;

import java.io.IOException;
import java.net.DatagramSocket;

public class UdpTunnelSocketAdapter extends UdpSocket {
	public UdpTunnelSocketAdapter(int port) throws IOException {
		super(new DatagramSocket(port));
	}

	public UdpTunnelSocketAdapter(int port, IpAddress ipaddr) throws IOException {
		super(new DatagramSocket(port, ipaddr.getInetAddress()));
	}
}

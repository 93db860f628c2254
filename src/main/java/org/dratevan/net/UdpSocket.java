/*
 * Wraps a DatagramSocket for subclasses and carries a tunnel flag set by useTunnel.
 */
package org.dratevan.net;

import java.net.DatagramSocket;

public class UdpSocket {
	protected final DatagramSocket socket;
	protected boolean tunnel;

	protected UdpSocket(DatagramSocket socket) {
		this.socket = socket;
	}

	public void useTunnel(boolean tunnel) {
		this.tunnel = tunnel;
	}
}

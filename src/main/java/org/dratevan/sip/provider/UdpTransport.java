/*
 * Holds the socket and listener it is given for subclasses; neither is checked for null.
 */
package org.dratevan.sip.provider;

import org.dratevan.net.UdpSocket;

public class UdpTransport {
	protected final UdpSocket socket;
	protected final TransportListener listener;

	public UdpTransport(UdpSocket socket, TransportListener listener) {
		this.socket = socket;
		this.listener = listener;
	}
}

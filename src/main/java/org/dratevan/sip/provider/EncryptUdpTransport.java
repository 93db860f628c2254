/*
 * A UdpTransport subtype whose constructor only passes its arguments on.
 */
package org.dratevan.sip.provider;

import org.dratevan.net.UdpSocket;

public class EncryptUdpTransport extends UdpTransport {
	public EncryptUdpTransport(UdpSocket socket, TransportListener listener) {
		super(socket, listener);
	}
}

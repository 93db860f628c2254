/*
 * Wraps an InetAddress resolved once from a host name or literal; a name that can't be resolved
 * makes the constructor throw UnknownHostException.
 */
package org.dratevan.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IpAddress {
	private final InetAddress address;

	public IpAddress(String address) throws UnknownHostException {
		this.address = InetAddress.getByName(address);
	}

	public InetAddress getInetAddress() {
		return address;
	}
}

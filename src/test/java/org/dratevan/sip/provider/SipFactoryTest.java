/*
 * Checks SipFactory.createUdpTransport: a plain UdpTransport by default, an EncryptUdpTransport
 * once loaded server settings enable sip.encryption, and null when the port is already bound.
 */
package org.dratevan.sip.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvavan.rdialer.SettingsServer;

import java.net.DatagramSocket;
import java.util.Properties;

import org.dratevan.net.IpAddress;
import org.junit.Test;

public class SipFactoryTest {
	@Test
	public void transportOnAFreePortIsEncryptedOnceTheSettingsSaySo() throws Exception {
		// Port 0 lets the system choose a free port.
		assertEquals(UdpTransport.class, SipFactory.createUdpTransport(0, new IpAddress("localhost"), null).getClass());
		Properties settings = new Properties();
		settings.setProperty("sip.encryption", "enable");
		// Loading changes shared static settings, which later tests in the same process also see.
		SettingsServer.getInstance().load(settings);
		assertTrue(SipFactory.createUdpTransport(0, null, null) instanceof EncryptUdpTransport);
	}

	@Test
	public void transportOnATakenPortIsNull() throws Exception {
		// The socket holds a free port for the whole block, so binding that port again must fail.
		try (DatagramSocket taken = new DatagramSocket()) {
			assertNull(SipFactory.createUdpTransport(taken.getLocalPort(), null, null));
		}
	}
}

/*
 * A marker interface with no methods, held by UdpTransport.
 */
package org.dratevan.sip.provider;

public interface TransportListener {
}

/*
 * Holds the idle user-agent state constant, whose value is 0.
 */
package com.alvavan.sip.ua;

public class CallState {
	public static final int UA_STATE_IDLE = 0;
}

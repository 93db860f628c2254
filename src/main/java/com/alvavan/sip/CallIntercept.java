/*
 * Stores a single static flag, written through setMakeCallFromHere.
 */
package com.alvavan.sip;

public class CallIntercept {
	private static boolean makeCallFromHere;

	public static void setMakeCallFromHere(boolean fromHere) {
		makeCallFromHere = fromHere;
	}
}

/*
 * Declares a single callback, updateTab, for asking an implementer to refresh tabs.
 */
package com.alvavan.rdialer;

public interface ITabEvents {
	public void updateTab();
}

/*
 * Callback telling a listener that a popup has been closed.
 */
package net.cylalix.app.country.ui.message;

public interface OnClickPopStatusListener {
	void onClosePopListener();
}

/*
 * Callback interface with one method, onScrollChanged, that takes no arguments.
 */
package net.cylalix.app.country.ui.work;

public interface MyScrollChangedListener {

    void onScrollChanged();

}

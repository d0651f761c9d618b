/*
 * Callbacks for showing and hiding a list's loading and retry views.
 */
package net.cylalix.app.country.widget;

public interface ListViewStateListener { 
   abstract  void showLoadingView();
   abstract void hideLoadingView();
  abstract void showRetryView();
   abstract void hideRetryView();
}

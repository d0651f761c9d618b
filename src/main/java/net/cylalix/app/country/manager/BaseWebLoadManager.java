/*
 * Returns the raw reply text unparsed, logging it first, for callers needing plain strings.
 */
package net.cylalix.app.country.manager;

import android.util.Log;

public class BaseWebLoadManager extends AbstractWebLoadManager<String>{

	@Override
	protected String paserJSON(String string) {
		Log.i("wang","BaseWebLoadManager, string = "+string);
		return string;
	}

}

/*
 * Loader whose parsing step returns the response body unchanged.
 */
package net.cylalix.app.country.manager;

public class ConfirmLoginManager extends AbstractWebLoadManager<String>{

	@Override
	protected String paserJSON(String string) {
		return string;
	}

}

/*
 * Defines no request method; its parser drops every response and returns null.
 */
package net.cylalix.app.country.manager;

/**
 *同步教学课堂列表
 */
public class ViewSynClassManager extends AbstractWebLoadManager<String>{

	@Override
	protected String paserJSON(String string) {
		return null;
	}

}

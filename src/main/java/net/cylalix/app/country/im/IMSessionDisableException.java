/*
 * Checked exception, with an optional detail message, signalling that the IM session is no longer
 * valid.
 */
package net.cylalix.app.country.im;

/**
 * session无效
 */
public class IMSessionDisableException extends Exception {
	private static final long serialVersionUID = 1L;

	public IMSessionDisableException() {
        super();
    }

    public IMSessionDisableException(String detailMessage) {
        super(detailMessage);
    }
}

/*
 * Checked exception, with an optional detail message, for a failed write on the IM session.
 */
package net.cylalix.app.country.im;

/**
 * session write 异常
 */
public class IMSessionWriteException extends Exception {
	private static final long serialVersionUID = 1L;

	public IMSessionWriteException() {
        super();
    }

    public IMSessionWriteException(String detailMessage) {
        super(detailMessage);
    }
}

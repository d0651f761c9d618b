/*
 * Checked exception, with an optional detail message, signalling that the network is disconnected.
 */
package net.cylalix.app.country.im;

/**
 * 网络断开连接
 */
public class NetWorkDisableException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetWorkDisableException() {
        super();
    }

    public NetWorkDisableException(String detailMessage) {
        super(detailMessage);
    }
}

/*
 * Normalises an image address once, at creation, and keeps it immutable afterwards.
 */
package net.cylalix.app.country.widget.subscaleview;

/**
 * 要显示的图片来源。uri() 收 http/https/file 等地址；没有协议头的本地路径当作文件。
 */
public final class ImageSource {

	private final String uri;

	private ImageSource(String uri) {
		this.uri = uri;
	}

	public static ImageSource uri(String uri) {
		if (uri != null && !uri.contains("://")) {
			uri = "file://" + (uri.startsWith("/") ? "" : "/") + uri;
		}
		return new ImageSource(uri);
	}

	public String getUri() {
		return uri;
	}
}

package net.cylalix.app.country.utils;

/**
 * Checks on names typed for files and folders.
 */
public class EduTextUtil {

	/** The characters a file or folder name may not hold. */
	private static final String UN_CHARS = "/\\:*?<>|，。？！：《》\"\n\t";

	public static boolean containsUnChar(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (UN_CHARS.indexOf(text.charAt(i)) >= 0) {
				return true;
			}
		}
		return false;
	}

	/** True when the text holds a character outside the Basic Multilingual Plane or a symbol of the emoji blocks. */
	public static boolean containsEmoji(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Callback pair that AudioTrackThread uses to report that playback has begun and that it has
 * ended.
 */
package net.cylalix.app.country.speech;

public interface AutoPlayListener {
	public void playing();
	public void stop();
}

package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * An attachment chosen while writing work or feedback: extraType 1 picture, 2 audio, 3 video; url the local path or the net url; voice_lenght the audio length.
 */
public class WorkBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int extraType;
	private String resourceId;
	private String url;
	private String voice_lenght;

	/** The same attachment: the same type and the same url. */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof WorkBean)) {
			return false;
		}
		WorkBean other = (WorkBean) o;
		return extraType == other.extraType && (url == null ? other.url == null : url.equals(other.url));
	}

	@Override
	public int hashCode() {
		return url == null ? extraType : url.hashCode() * 31 + extraType;
	}

	public int getExtraType() {
		return extraType;
	}

	public void setExtraType(int extraType) {
		this.extraType = extraType;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVoice_lenght() {
		return voice_lenght;
	}

	public void setVoice_lenght(String voice_lenght) {
		this.voice_lenght = voice_lenght;
	}
}

package cn.com.peltetix.htapad.imeiPlayer.model;

/**
 * A photo on the player's NAS: its name and the thumbnail the NAS serves to a logged-in user.
 */
public class Photos {

	private String name;
	private String thumbUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
}

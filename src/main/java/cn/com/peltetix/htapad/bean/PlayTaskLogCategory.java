package cn.com.peltetix.htapad.bean;

/**
 * Pairs a name with a play task log list URL.
 */
public class PlayTaskLogCategory {

	private String name;
	private String playTaskLogListUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlayTaskLogListUrl() {
		return playTaskLogListUrl;
	}

	public void setPlayTaskLogListUrl(String playTaskLogListUrl) {
		this.playTaskLogListUrl = playTaskLogListUrl;
	}
}

package cn.com.peltetix.htapad.bean;

/**
 * A movie or recording as the player's lists name it: its id, name and poster.
 */
public class SimpleMovie {

	private Integer id;
	private String name;
	private String bigPoster;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBigPoster() {
		return bigPoster;
	}

	public void setBigPoster(String bigPoster) {
		this.bigPoster = bigPoster;
	}
}

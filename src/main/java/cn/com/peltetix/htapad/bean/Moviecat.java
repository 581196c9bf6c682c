package cn.com.peltetix.htapad.bean;

/**
 * A movie category the player offers for downloads: its id (the download list's cat parameter)
 * and name.
 */
public class Moviecat {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

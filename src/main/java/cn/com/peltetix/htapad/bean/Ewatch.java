package cn.com.peltetix.htapad.bean;

import java.io.Serializable;

/**
 * One player (ewatch) of the home theatre: the screen a play task goes to.
 */
public class Ewatch implements Serializable {

	private Integer id;
	private String name;
	private String sn;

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

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}
}

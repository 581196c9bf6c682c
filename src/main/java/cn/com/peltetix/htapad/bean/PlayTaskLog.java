/*
 * Plain bean for one play-history entry: its own id, the id of the movie played, text fields
 * describing that movie, and when the entry was created. Nothing here checks or derives values;
 * each getter returns what its setter last stored, and the int ids read 0 until set.
 */
package cn.com.peltetix.htapad.bean;

import java.util.Date;

/**
 * One entry of the player's play history: the movie played and when.
 */
public class PlayTaskLog {

	private int id;
	/**
	 * Points at the movie that was played, and is separate from id, which identifies this log
	 * entry itself.
	 */
	private int movieId;
	private String name;
	private String shortDesc;
	private String times;
	private String directors;
	private String actors;
	private String bigPoster;
	/**
	 * The only field that is not an int or a String; it is null until set.
	 */
	private Date createTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMovieId() {
		return movieId;
	}

	public void setMovieId(int movieId) {
		this.movieId = movieId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortDesc() {
		return shortDesc;
	}

	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getDirectors() {
		return directors;
	}

	public void setDirectors(String directors) {
		this.directors = directors;
	}

	public String getActors() {
		return actors;
	}

	public void setActors(String actors) {
		this.actors = actors;
	}

	public String getBigPoster() {
		return bigPoster;
	}

	public void setBigPoster(String bigPoster) {
		this.bigPoster = bigPoster;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}

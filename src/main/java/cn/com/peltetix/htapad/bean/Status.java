/*
 * Serializable bean for the player's state; each getter returns what its setter stored, and
 * nothing here limits playStatus to 0, 1 or 2.
 */
package cn.com.peltetix.htapad.bean;

import java.io.Serializable;

/**
 * The player's state: playStatus 0 idle, 1 playing, 2 pausing; playPosition in seconds.
 */
public class Status implements Serializable {

	/**
	 * Boxed Integer, so it is null until set, and callers must check before unboxing it.
	 */
	private Integer playStatus;
	private Integer playPosition;
	private Integer movieId;
	private String movieName;

	public Integer getPlayStatus() {
		return playStatus;
	}

	public void setPlayStatus(Integer playStatus) {
		this.playStatus = playStatus;
	}

	public Integer getPlayPosition() {
		return playPosition;
	}

	public void setPlayPosition(Integer playPosition) {
		this.playPosition = playPosition;
	}

	public Integer getMovieId() {
		return movieId;
	}

	public void setMovieId(Integer movieId) {
		this.movieId = movieId;
	}

	public String getMovieName() {
		return movieName;
	}

	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}
}

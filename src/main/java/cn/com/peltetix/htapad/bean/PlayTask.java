package cn.com.peltetix.htapad.bean;

import java.io.Serializable;

/**
 * A play task of the player: which movie (and file) it plays from which position, in seconds.
 */
public class PlayTask implements Serializable {

	private Integer id;
	private Integer movieId;
	private Integer fileId;
	private Integer playPosition;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getMovieId() {
		return movieId;
	}

	public void setMovieId(Integer movieId) {
		this.movieId = movieId;
	}

	public Integer getFileId() {
		return fileId;
	}

	public void setFileId(Integer fileId) {
		this.fileId = fileId;
	}

	public Integer getPlayPosition() {
		return playPosition;
	}

	public void setPlayPosition(Integer playPosition) {
		this.playPosition = playPosition;
	}
}

/*
 * Holds one entry of the player's favourites as the screens show it. It has two ids: the entry's
 * own id and movieId, which names the movie. It also carries the movie's display fields and
 * createTime. Every field starts null and each setter stores what it is given without checks;
 * being Serializable lets it go into an Intent or a Bundle.
 */
package cn.com.peltetix.htapad.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * A movie in the player's favourites: the favourite's own id, its movie and when it was added.
 */
public class MovieFavorite implements Serializable {

	/**
	 * The favourite entry's own id, which is distinct from movieId below, so keep the two apart
	 * when matching an entry to its movie.
	 */
	private Integer id;
	private Integer movieId;
	private String name;
	private String times;
	private String shortDesc;
	private String directors;
	private String actors;
	private String bigPoster;
	/**
	 * Boxed like the other fields, so an entry built without a time holds null here.
	 */
	private Date createTime;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getShortDesc() {
		return shortDesc;
	}

	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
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

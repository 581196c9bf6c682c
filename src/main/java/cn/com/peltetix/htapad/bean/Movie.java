/*
 * Carries one movie's details between the player's answers and the screens. Every field starts
 * null and each setter stores what it is given without checks. MyApplication builds one from a
 * pushed download-finished message (id, name, arrival time) and another from each down_list row.
 * Because it is Serializable, it can be put into an Intent or a Bundle.
 */
package cn.com.peltetix.htapad.bean;

import java.io.Serializable;

/**
 * A movie of the player's library, as its movie page describes it.
 */
public class Movie implements Serializable {

	/**
	 * Boxed, so it stays null until set. savePushMovie fills it from the push's movie_id, and
	 * getDownedMovie fills it from the row's mov_id.
	 */
	private Integer id;
	private String name;
	private String movieDesc;
	private String lang;
	private String directors;
	private String actors;
	private String category;
	private String area;
	private String times;
	private Long timeLong;
	private String bigPoster;
	private String bigPosterHash;
	private Integer movieFavoriteId;
	/**
	 * savePushMovie sets this to the time the push arrived and stores it as epoch milliseconds in
	 * down_time. getDownedMovie rebuilds it with new Date(millis) and lists the rows newest first
	 * by it.
	 */
	private java.util.Date downloadDate;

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

	public String getMovieDesc() {
		return movieDesc;
	}

	public void setMovieDesc(String movieDesc) {
		this.movieDesc = movieDesc;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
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

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public Long getTimeLong() {
		return timeLong;
	}

	public void setTimeLong(Long timeLong) {
		this.timeLong = timeLong;
	}

	public String getBigPoster() {
		return bigPoster;
	}

	public void setBigPoster(String bigPoster) {
		this.bigPoster = bigPoster;
	}

	public String getBigPosterHash() {
		return bigPosterHash;
	}

	public void setBigPosterHash(String bigPosterHash) {
		this.bigPosterHash = bigPosterHash;
	}

	public Integer getMovieFavoriteId() {
		return movieFavoriteId;
	}

	public void setMovieFavoriteId(Integer movieFavoriteId) {
		this.movieFavoriteId = movieFavoriteId;
	}

	public java.util.Date getDownloadDate() {
		return downloadDate;
	}

	public void setDownloadDate(java.util.Date downloadDate) {
		this.downloadDate = downloadDate;
	}
}

package cn.com.peltetix.htapad.bean;

/**
 * A movie of the player's download list: the movie's description with the state of its file on
 * the player (stg_file_status 0 downloading, 1 finished, 2 allowed to download) and, while it
 * downloads, its hash, sizes in bytes and whether it came as an automatic push.
 */
public class MovieDownload {

	private int id;
	private int movieId;
	private String name;
	private String shortDesc;
	private String times;
	private String directors;
	private String actors;
	private String bigPoster;
	private Long fileSize;
	private Long downloadSize;
	private int downType;
	private String hash;
	private int stgFileStatus;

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

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public Long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(Long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public int getDownType() {
		return downType;
	}

	public void setDownType(int downType) {
		this.downType = downType;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public int getStgFileStatus() {
		return stgFileStatus;
	}

	public void setStgFileStatus(int stgFileStatus) {
		this.stgFileStatus = stgFileStatus;
	}
}

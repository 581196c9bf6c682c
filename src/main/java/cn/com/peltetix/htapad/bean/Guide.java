/*
 * Holds the guide's values as getter and setter pairs with no logic between them. No setter checks
 * or changes its input, so a guide returns exactly what it was given, including null or empty
 * strings. The int fields start at 0, so a value that was never set cannot be told apart from an
 * explicit 0. The only nullable number is defaultEwatchStatusId.
 */
package cn.com.peltetix.htapad.bean;

/**
 * The player's guide (guide.php): the URLs of its pages and its settings. Every URL stays null
 * until its setter is called.
 */
public class Guide {

	/**
	 * Unlike the protected fields, ver and stgId are private, so subclasses have to go through the
	 * getters and setters to reach them.
	 */
	private int ver;
	private String stgId;

	/**
	 * Starts at 0, so a guide that names no brand reports brand 0.
	 */
	protected int brandCode = 0;
	protected String connectUrl;
	protected String internetMovieDownloadListUrl;
	protected String internetMovieDownloadUrl;
	protected String internetMovieUrl;
	protected String movieDownloadListUrl;
	protected String movieDownloadUrl;

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public String getPlayTaskLogListUrl() {
		return playTaskLogListUrl;
	}

	public void setPlayTaskLogListUrl(String playTaskLogListUrl) {
		this.playTaskLogListUrl = playTaskLogListUrl;
	}

	/**
	 * Declared between methods; Java field order has no effect, so this field behaves like the
	 * other protected URL fields.
	 */
	protected String playTaskLogListUrl;
	protected String homeUrl;
	
	public String getStatInfoUrl() {
		return statInfoUrl;
	}

	public void setStatInfoUrl(String statInfoUrl) {
		this.statInfoUrl = statInfoUrl;
	}

	protected String statInfoUrl;
	
	public String getMovieQueryConditionUrl() {
		return movieQueryConditionUrl;
	}

	public void setMovieQueryConditionUrl(String movieQueryConditionUrl) {
		this.movieQueryConditionUrl = movieQueryConditionUrl;
	}

	public String getMovieFavoriteListUrl() {
		return movieFavoriteListUrl;
	}

	public void setMovieFavoriteListUrl(String movieFavoriteListUrl) {
		this.movieFavoriteListUrl = movieFavoriteListUrl;
	}

	public String getMovieFavoriteUrl() {
		return movieFavoriteUrl;
	}

	public void setMovieFavoriteUrl(String movieFavoriteUrl) {
		this.movieFavoriteUrl = movieFavoriteUrl;
	}

	public String getMovieLastPlayTaskUrl() {
		return movieLastPlayTaskUrl;
	}

	public void setMovieLastPlayTaskUrl(String movieLastPlayTaskUrl) {
		this.movieLastPlayTaskUrl = movieLastPlayTaskUrl;
	}

	public String getPlayTaskUrl() {
		return playTaskUrl;
	}

	public void setPlayTaskUrl(String playTaskUrl) {
		this.playTaskUrl = playTaskUrl;
	}

	protected String movieQueryConditionUrl;
	
	protected String movieFavoriteListUrl;
	
	protected String movieFavoriteUrl;
	
	protected String playTaskUrl;
	
	protected String movieLastPlayTaskUrl;

	public String getMovieUrl() {
		return movieUrl;
	}

	public void setMovieUrl(String movieUrl) {
		this.movieUrl = movieUrl;
	}

	public String getStatusUrl() {
		return statusUrl;
	}

	public void setStatusUrl(String statusUrl) {
		this.statusUrl = statusUrl;
	}

	public String getSimpleMovieListUrl() {
		return simpleMovieListUrl;
	}

	public void setSimpleMovieListUrl(String simpleMovieListUrl) {
		this.simpleMovieListUrl = simpleMovieListUrl;
	}

	protected String movieUrl;
	protected String statusUrl;
	protected String simpleMovieListUrl;

	/**
	 * Private, unlike the other URLs, so a subclass can reach it only through getReleaseUrl and
	 * setReleaseUrl.
	 */
	private String releaseUrl;

	protected String ewatchListUrl;

	/** The id of the player (ewatch) whose status is asked for by default; null when the guide names none. */
	protected Integer defaultEwatchStatusId;

	protected String ewatchStatusUrl;

	public String getReleaseUrl() {
		return releaseUrl;
	}

	public void setReleaseUrl(String releaseUrl) {
		this.releaseUrl = releaseUrl;
	}

	public String getEwatchListUrl() {
		return ewatchListUrl;
	}

	public void setEwatchListUrl(String ewatchListUrl) {
		this.ewatchListUrl = ewatchListUrl;
	}

	/**
	 * Returns an Integer that may be null; unboxing it to int without a null check throws
	 * NullPointerException.
	 */
	public Integer getDefaultEwatchStatusId() {
		return defaultEwatchStatusId;
	}

	public void setDefaultEwatchStatusId(Integer defaultEwatchStatusId) {
		this.defaultEwatchStatusId = defaultEwatchStatusId;
	}

	public String getEwatchStatusUrl() {
		return ewatchStatusUrl;
	}

	public void setEwatchStatusUrl(String ewatchStatusUrl) {
		this.ewatchStatusUrl = ewatchStatusUrl;
	}

	public String getMovieDownloadListUrl() {
		return movieDownloadListUrl;
	}

	public void setMovieDownloadListUrl(String movieDownloadListUrl) {
		this.movieDownloadListUrl = movieDownloadListUrl;
	}

	public String getMovieDownloadUrl() {
		return movieDownloadUrl;
	}

	public void setMovieDownloadUrl(String movieDownloadUrl) {
		this.movieDownloadUrl = movieDownloadUrl;
	}


	/**
	 * Setters store the reference without checking it; an empty string is kept and is not turned
	 * into null.
	 */
	public void setConnectUrl(String connectUrl ) {
		this.connectUrl = connectUrl;
	}

	public String getConnectUrl() {
		return this.connectUrl;
	}

	public void setInternetMovieDownloadListUrl(String internetMovieDownloadListUrl) {
		this.internetMovieDownloadListUrl = internetMovieDownloadListUrl;
	}

	public String getInternetMovieDownloadListUrl() {
		return this.internetMovieDownloadListUrl;
	}

	public void setInternetMovieDownloadUrl(String internetMovieDownloadUrl) {
		this.internetMovieDownloadUrl = internetMovieDownloadUrl;
	}

	public String getInternetMovieDownloadUrl() {
		return this.internetMovieDownloadUrl;
	}

	public void setInternetMovieUrl(String internetMovieUrl) {
		this.internetMovieUrl = internetMovieUrl;
	}

	public String getInternetMovieUrl() {
		return this.internetMovieUrl;
	}

	public void setStgId(String stgId) {
		this.stgId = stgId ;
	}

	public String getStgId() {
		return this.stgId;
	}

	/**
	 * Kept as a primitive int, so it cannot mark "not sent" the way null does for the Integer
	 * field.
	 */
	public int getBrandCode() { return this.brandCode; }
	public void setBrandCode(int value) { this.brandCode = value; }

	public String getHomeUrl() {
		return homeUrl;
	}

	public void setHomeUrl(String homeUrl) {
		this.homeUrl = homeUrl;
	}


	public int getNas() { return nas; }
	public void setNas(int value) { nas = value; }
	/**
	 * Declared after its accessors and starts at 0 like brandCode, so a guide that never calls
	 * setNas reports 0.
	 */
	protected int nas = 0;
}

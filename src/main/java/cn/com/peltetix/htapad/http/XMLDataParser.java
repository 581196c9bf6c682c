package cn.com.peltetix.htapad.http;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.bean.BaseReturn;
import cn.com.peltetix.htapad.bean.Ewatch;
import cn.com.peltetix.htapad.bean.Guide;
import cn.com.peltetix.htapad.bean.Movie;
import cn.com.peltetix.htapad.bean.MovieDownload;
import cn.com.peltetix.htapad.bean.MovieFavorite;
import cn.com.peltetix.htapad.bean.Moviecat;
import cn.com.peltetix.htapad.bean.Page;
import cn.com.peltetix.htapad.bean.PlayTask;
import cn.com.peltetix.htapad.bean.PlayTaskLog;
import cn.com.peltetix.htapad.bean.Status;
import cn.com.peltetix.htapad.bean.StatInfo;
import cn.com.peltetix.htapad.bean.SimpleMovie;
import cn.com.peltetix.htapad.imeiPlayer.model.AlbumMusic;
import cn.com.peltetix.htapad.imeiPlayer.model.FolderMusic;
import cn.com.peltetix.htapad.imeiPlayer.model.MusicInfo;
import cn.com.peltetix.htapad.imeiPlayer.model.Photos;

/**
 * Reads the player's XML answers. An answer is
 * &lt;response code="0" message=""&gt; with one element per item, named after the item (movie,
 * simple_music, ...), whose child elements hold its fields in snake_case. Each parser leaves its
 * bean or list in the BaseReturn's otherObject; the answer itself stays in the BaseReturn.
 */
public class XMLDataParser {

	private static XMLDataParser xmlParser;

	public static synchronized XMLDataParser getXmlParser() {
		if (xmlParser == null) {
			xmlParser = new XMLDataParser();
		}
		return xmlParser;
	}

	/** Maps an answer to SUCCESS with the answer kept, the player's own failure, or BAD_ANSWER. */
	public BaseReturn parserReturn(String answer) {
		Element root;
		try {
			root = parse(answer);
		} catch (Exception e) {
			return new BaseReturn(BaseReturn.BAD_ANSWER, "服务器返回数据错误");
		}
		if (!root.hasAttribute("code")) {
			return new BaseReturn(BaseReturn.BAD_ANSWER, "服务器返回数据错误");
		}
		BaseReturn baseReturn;
		try {
			baseReturn = new BaseReturn(Integer.parseInt(root.getAttribute("code").trim()), root.getAttribute("message"));
		} catch (NumberFormatException e) {
			return new BaseReturn(BaseReturn.BAD_ANSWER, "服务器返回数据错误");
		}
		baseReturn.setXml(answer);
		return baseReturn;
	}

	public void parserGuide(BaseReturn baseReturn) throws Exception {
		Element g = items(baseReturn, "guide").get(0);
		Guide guide = new Guide();
		guide.setVer(integer(g, "ver", 0));
		guide.setStgId(text(g, "stg_id"));
		guide.setBrandCode(integer(g, "brand_code", 0));
		guide.setNas(integer(g, "nas", 0));
		guide.setHomeUrl(text(g, "home_url"));
		guide.setMovieUrl(text(g, "movie_url"));
		guide.setSimpleMovieListUrl(text(g, "simple_movie_list_url"));
		guide.setMovieQueryConditionUrl(text(g, "movie_query_condition_url"));
		guide.setMovieFavoriteUrl(text(g, "movie_favorite_url"));
		guide.setMovieFavoriteListUrl(text(g, "movie_favorite_list_url"));
		guide.setMovieLastPlayTaskUrl(text(g, "movie_last_play_task_url"));
		guide.setPlayTaskUrl(text(g, "play_task_url"));
		guide.setPlayTaskLogListUrl(text(g, "play_task_log_list_url"));
		guide.setStatusUrl(text(g, "status_url"));
		guide.setStatInfoUrl(text(g, "stat_info_url"));
		guide.setReleaseUrl(text(g, "release_url"));
		guide.setEwatchListUrl(text(g, "ewatch_list_url"));
		guide.setEwatchStatusUrl(text(g, "ewatch_status_url"));
		guide.setDefaultEwatchStatusId(integer(g, "default_ewatch_status_id", null));
		guide.setMovieDownloadListUrl(text(g, "movie_download_list_url"));
		guide.setMovieDownloadUrl(text(g, "movie_download_url"));
		guide.setConnectUrl(text(g, "connect_url"));
		guide.setInternetMovieDownloadListUrl(text(g, "internet_movie_download_list_url"));
		guide.setInternetMovieDownloadUrl(text(g, "internet_movie_download_url"));
		guide.setInternetMovieUrl(text(g, "internet_movie_url"));
		baseReturn.setOtherObject(guide);
	}

	public void parserStatus(BaseReturn baseReturn) {
		Element s = items(baseReturn, "status").get(0);
		Status status = new Status();
		status.setPlayStatus(integer(s, "play_status", null));
		status.setPlayPosition(integer(s, "play_position", null));
		status.setMovieId(integer(s, "movie_id", null));
		status.setMovieName(text(s, "movie_name"));
		baseReturn.setOtherObject(status);
	}

	/** The paging of a list answer: its page element (page_no, page_size, total_page, total_count). */
	public void parserPage(BaseReturn baseReturn) {
		Element p = items(baseReturn, "page").get(0);
		Page page = new Page();
		page.setPageNo(integer(p, "page_no", 1));
		page.setPageSize(integer(p, "page_size", 0));
		page.setTotalPage(integer(p, "total_page", 0));
		page.setTotalCount(integer(p, "total_count", 0));
		baseReturn.setOtherObject(page);
	}

	/** The movie element of the movie page's answer. */
	public void parserMovie(BaseReturn baseReturn) {
		Element m = items(baseReturn, "movie").get(0);
		Movie movie = new Movie();
		movie.setId(integer(m, "id", null));
		movie.setName(text(m, "name"));
		movie.setMovieDesc(text(m, "movie_desc"));
		movie.setLang(text(m, "lang"));
		movie.setDirectors(text(m, "directors"));
		movie.setActors(text(m, "actors"));
		movie.setCategory(text(m, "category"));
		movie.setArea(text(m, "area"));
		movie.setTimes(text(m, "times"));
		movie.setTimeLong(longValue(m, "time_long", null));
		movie.setBigPoster(text(m, "big_poster"));
		movie.setBigPosterHash(text(m, "big_poster_hash"));
		movie.setMovieFavoriteId(integer(m, "movie_favorite_id", 0));
		baseReturn.setOtherObject(movie);
	}

	/** The play_task element of a play task answer (created or the movie's last one). */
	public void parserPlayTask(BaseReturn baseReturn) {
		Element t = items(baseReturn, "play_task").get(0);
		PlayTask playTask = new PlayTask();
		playTask.setId(integer(t, "id", 0));
		playTask.setMovieId(integer(t, "movie_id", null));
		playTask.setFileId(integer(t, "file_id", null));
		playTask.setPlayPosition(integer(t, "play_position", 0));
		baseReturn.setOtherObject(playTask);
	}

	/** The movie_favorite element of the answer to adding a favourite. */
	public void parserMovieFavorite(BaseReturn baseReturn) {
		Element f = items(baseReturn, "movie_favorite").get(0);
		MovieFavorite movieFavorite = new MovieFavorite();
		movieFavorite.setId(integer(f, "id", 0));
		movieFavorite.setMovieId(integer(f, "movie_id", null));
		baseReturn.setOtherObject(movieFavorite);
	}

	/** The players (ewatch elements) as a List&lt;Ewatch&gt;. */
	public void parserEwatchList(BaseReturn baseReturn) {
		List<Ewatch> list = new ArrayList<Ewatch>();
		for (Element e : items(baseReturn, "ewatch")) {
			Ewatch ewatch = new Ewatch();
			ewatch.setId(integer(e, "id", null));
			ewatch.setName(text(e, "name"));
			ewatch.setSn(text(e, "sn"));
			list.add(ewatch);
		}
		baseReturn.setOtherObject(list);
	}

	/** The movies (or recordings) of an answer: elements named tag with id, name, big_poster. */
	public List<SimpleMovie> parserRecordList(BaseReturn baseReturn, String tag) throws Exception {
		List<SimpleMovie> list = new ArrayList<SimpleMovie>();
		for (Element e : items(baseReturn, tag)) {
			SimpleMovie movie = new SimpleMovie();
			movie.setId(integer(e, "id", null));
			movie.setName(text(e, "name"));
			movie.setBigPoster(text(e, "big_poster"));
			list.add(movie);
		}
		baseReturn.setOtherObject(list);
		return list;
	}

	/** The songs of an answer: elements named tag with song_id, song_name, singer. */
	public List<MusicInfo> parserMusicList(BaseReturn baseReturn, String tag) throws Exception {
		List<MusicInfo> list = new ArrayList<MusicInfo>();
		for (Element e : items(baseReturn, tag)) {
			MusicInfo music = new MusicInfo();
			music.setSongId(integer(e, "song_id", 0));
			music.setSongName(text(e, "song_name"));
			music.setSinger(text(e, "singer"));
			list.add(music);
		}
		baseReturn.setOtherObject(list);
		return list;
	}

	/** The photos of an answer: elements named tag with name, thumb_url. */
	public List<Photos> parserPhotoList(BaseReturn baseReturn, String tag) throws Exception {
		List<Photos> list = new ArrayList<Photos>();
		for (Element e : items(baseReturn, tag)) {
			Photos photo = new Photos();
			photo.setName(text(e, "name"));
			photo.setThumbUrl(text(e, "thumb_url"));
			list.add(photo);
		}
		baseReturn.setOtherObject(list);
		return list;
	}

	/** The albums of an answer: elements named tag with album_id, album_name, singer. */
	public List<AlbumMusic> parserAlbumList(BaseReturn baseReturn, String tag) throws Exception {
		List<AlbumMusic> list = new ArrayList<AlbumMusic>();
		for (Element e : items(baseReturn, tag)) {
			AlbumMusic album = new AlbumMusic();
			album.setAlbumId(integer(e, "album_id", 0));
			album.setAlbumName(text(e, "album_name"));
			album.setSinger(text(e, "singer"));
			list.add(album);
		}
		baseReturn.setOtherObject(list);
		return list;
	}

	/** The music folders of an answer: elements named tag with folder_name, folder_path. */
	public List<FolderMusic> parserFolderList(BaseReturn baseReturn, String tag) throws Exception {
		List<FolderMusic> list = new ArrayList<FolderMusic>();
		for (Element e : items(baseReturn, tag)) {
			FolderMusic folder = new FolderMusic();
			folder.setFolderName(text(e, "folder_name"));
			folder.setFolderPath(text(e, "folder_path"));
			list.add(folder);
		}
		baseReturn.setOtherObject(list);
		return list;
	}

	/** The movie list's simple_movie items as movies (none for an answer it cannot read). */
	public void parserSimpleMovieList(BaseReturn baseReturn) {
		List<Movie> list = new ArrayList<Movie>();
		baseReturn.setOtherObject(list);
		try {
			for (Element e : items(baseReturn, "simple_movie")) {
				Movie m = new Movie();
				m.setId(integer(e, "id", 0));
				m.setName(text(e, "name"));
				m.setTimes(text(e, "times"));
				m.setBigPoster(text(e, "big_poster"));
				list.add(m);
			}
		} catch (Exception e) {
			list.clear();
		}
	}

	/** The play history's play_task_log items (none for an answer it cannot read). */
	public void parserPlayTaskLogList(BaseReturn baseReturn) {
		List<PlayTaskLog> list = new ArrayList<PlayTaskLog>();
		baseReturn.setOtherObject(list);
		try {
			for (Element e : items(baseReturn, "play_task_log")) {
				PlayTaskLog log = new PlayTaskLog();
				log.setId(integer(e, "id", 0));
				log.setMovieId(integer(e, "movie_id", 0));
				log.setName(text(e, "name"));
				log.setShortDesc(text(e, "short_desc"));
				log.setTimes(text(e, "times"));
				log.setDirectors(text(e, "directors"));
				log.setActors(text(e, "actors"));
				log.setBigPoster(text(e, "big_poster"));
				log.setCreateTime(dateTime(text(e, "create_time")));
				list.add(log);
			}
		} catch (Exception e) {
			list.clear();
		}
	}

	/** The favourites list's movie_favorite items (none for an answer it cannot read). */
	public void parserMovieFavoriteList(BaseReturn baseReturn) {
		List<MovieFavorite> list = new ArrayList<MovieFavorite>();
		baseReturn.setOtherObject(list);
		try {
			for (Element e : items(baseReturn, "movie_favorite")) {
				MovieFavorite f = new MovieFavorite();
				f.setId(integer(e, "id", 0));
				f.setMovieId(integer(e, "movie_id", 0));
				f.setName(text(e, "name"));
				f.setShortDesc(text(e, "short_desc"));
				f.setTimes(text(e, "times"));
				f.setDirectors(text(e, "directors"));
				f.setActors(text(e, "actors"));
				f.setBigPoster(text(e, "big_poster"));
				f.setCreateTime(dateTime(text(e, "create_time")));
				list.add(f);
			}
		} catch (Exception e) {
			list.clear();
		}
	}

	/** A time as the player writes it, "yyyy-MM-dd HH:mm:ss"; null for none. */
	Date dateTime(String s) throws ParseException {
		return s == null || s.trim().length() == 0 ? null
				: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s.trim());
	}

	/**
	 * The download list's movie_download items (none for an answer it cannot read). The Android
	 * player's answer also names the categories it offers (moviecat items): they fill
	 * MyApplication.availableDownCat.
	 */
	public void parserMovieDownloadList(BaseReturn baseReturn) {
		List<MovieDownload> list = new ArrayList<MovieDownload>();
		baseReturn.setOtherObject(list);
		try {
			for (Element e : items(baseReturn, "movie_download")) {
				MovieDownload m = new MovieDownload();
				m.setId(integer(e, "id", 0));
				m.setMovieId(integer(e, "movie_id", 0));
				m.setName(text(e, "name"));
				m.setShortDesc(text(e, "short_desc"));
				m.setTimes(text(e, "times"));
				m.setDirectors(text(e, "directors"));
				m.setActors(text(e, "actors"));
				m.setBigPoster(text(e, "big_poster"));
				m.setFileSize(longValue(e, "file_size", 0L));
				m.setDownloadSize(longValue(e, "download_size", 0L));
				m.setDownType(integer(e, "down_type", 0));
				m.setHash(text(e, "hash"));
				m.setStgFileStatus(integer(e, "stg_file_status", 2));
				list.add(m);
			}
			List<Element> cats = items(baseReturn, "moviecat");
			if (cats.size() > 0) {
				List<Moviecat> available = new ArrayList<Moviecat>();
				for (Element e : cats) {
					Moviecat c = new Moviecat();
					c.setId(integer(e, "id", 0));
					c.setName(text(e, "name"));
					available.add(c);
				}
				MyApplication.getInstance().availableDownCat = available;
			}
		} catch (Exception e) {
			list.clear();
		}
	}

	/**
	 * The player's system information (its stat_info element) as a StatInfo; an expiry date not
	 * in yyyy-MM-dd form is left null.
	 */
	public void parserStatInfo(BaseReturn baseReturn) {
		Element e = items(baseReturn, "stat_info").get(0);
		StatInfo info = new StatInfo();
		try {
			info.setExpiredTime(new SimpleDateFormat("yyyy-MM-dd").parse(text(e, "expired_time").trim()));
		} catch (Exception ex) {
			info.setExpiredTime(null);
		}
		info.setSn(text(e, "sn"));
		info.setReleaseVersion(text(e, "release_version"));
		info.setTotalSpace(text(e, "total_space"));
		info.setUsedSpace(text(e, "used_space"));
		info.setFreeSpace(text(e, "free_space"));
		baseReturn.setOtherObject(info);
	}

	// Shared readers

	/** The elements named tag anywhere in the answer, in document order. */
	public List<Element> items(BaseReturn baseReturn, String tag) {
		NodeList nodes;
		try {
			nodes = parse(baseReturn.getXml()).getElementsByTagName(tag);
		} catch (Exception e) {
			// parserReturn keeps only answers that parsed, and the screens call the parsers
			// without a try
			throw new IllegalArgumentException(e);
		}
		List<Element> list = new ArrayList<Element>();
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add((Element) nodes.item(i));
		}
		return list;
	}

	/** The text of item's child element field, or null when it has none. */
	public String text(Element item, String field) {
		for (Node n = item.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && field.equals(n.getNodeName())) {
				return n.getTextContent();
			}
		}
		return null;
	}

	public Integer integer(Element item, String field, Integer missing) {
		String s = text(item, field);
		return s == null || s.trim().length() == 0 ? missing : Integer.valueOf(s.trim());
	}

	public Long longValue(Element item, String field, Long missing) {
		String s = text(item, field);
		return s == null || s.trim().length() == 0 ? missing : Long.valueOf(s.trim());
	}

	private static Element parse(String xml) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		return doc.getDocumentElement();
	}
}

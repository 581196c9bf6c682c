package cn.com.peltetix.htapad.http;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import cn.com.peltetix.htapad.bean.BaseReturn;
import cn.com.peltetix.htapad.bean.Ewatch;
import cn.com.peltetix.htapad.bean.Guide;
import cn.com.peltetix.htapad.bean.Movie;
import cn.com.peltetix.htapad.bean.MovieFavorite;
import cn.com.peltetix.htapad.bean.Page;
import cn.com.peltetix.htapad.bean.PlayTask;
import cn.com.peltetix.htapad.bean.Status;
import cn.com.peltetix.htapad.bean.StatInfo;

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

	// ---- area C: home tab and movie detail ----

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

	// ---- area D: music ----

	// ---- area F: NAS ----

	// ---- area G: movie library, favourites, play log ----

	// ---- area H: downloads ----

	// ---- area I: settings ----

	/**
	 * The player's system information (its stat_info element) as a StatInfo; an expiry date not
	 * in yyyy-MM-dd form is left null.
	 */
	public void parserStatInfo(BaseReturn baseReturn) {
		Element e;
		try {
			e = items(baseReturn, "stat_info").get(0);
		} catch (Exception ex) {
			// ConfigFragment calls this without a try; parserReturn kept only answers that parsed
			throw new IllegalArgumentException(ex);
		}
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

	// ---- shared readers ----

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

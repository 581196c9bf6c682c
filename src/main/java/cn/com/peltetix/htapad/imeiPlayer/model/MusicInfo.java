package cn.com.peltetix.htapad.imeiPlayer.model;

/**
 * A song of the player's music library: the id the player plays it by, its name and singer.
 */
public class MusicInfo {

	private int songId;
	private String songName;
	private String singer;

	public int getSongId() {
		return songId;
	}

	public void setSongId(int songId) {
		this.songId = songId;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}
}

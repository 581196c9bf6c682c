package cn.com.peltetix.htapad.imeiPlayer.model;

/**
 * An album of the player's music library; its id lists its songs (music list type 1).
 */
public class AlbumMusic {

	private int albumId;
	private String albumName;
	private String singer;

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}
}

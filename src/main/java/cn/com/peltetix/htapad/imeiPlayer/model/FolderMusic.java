package cn.com.peltetix.htapad.imeiPlayer.model;

/**
 * A music folder on the player; its path lists its songs (music list type 3).
 */
public class FolderMusic {

	private String folderName;
	private String folderPath;

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}
}

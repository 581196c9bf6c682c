/*
 * Plain bean for the player's system information; each getter returns what its setter last stored,
 * with no checks or conversions.
 */
package cn.com.peltetix.htapad.bean;

import java.util.Date;

/** The player's system information: its licence expiry, serial number, version and disk space. */
public class StatInfo {

	/**
	 * The only Date here; every other field is a String.
	 */
	private Date expiredTime;
	private String sn;
	private String releaseVersion;
	/**
	 * The total, used and free space values are stored as strings, so this class does no
	 * arithmetic between them.
	 */
	private String totalSpace;
	private String usedSpace;
	private String freeSpace;

	public Date getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(Date expiredTime) {
		this.expiredTime = expiredTime;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getReleaseVersion() {
		return releaseVersion;
	}

	public void setReleaseVersion(String releaseVersion) {
		this.releaseVersion = releaseVersion;
	}

	public String getTotalSpace() {
		return totalSpace;
	}

	public void setTotalSpace(String totalSpace) {
		this.totalSpace = totalSpace;
	}

	public String getUsedSpace() {
		return usedSpace;
	}

	public void setUsedSpace(String usedSpace) {
		this.usedSpace = usedSpace;
	}

	public String getFreeSpace() {
		return freeSpace;
	}

	public void setFreeSpace(String freeSpace) {
		this.freeSpace = freeSpace;
	}
}

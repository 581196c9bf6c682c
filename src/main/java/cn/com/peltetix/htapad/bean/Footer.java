package cn.com.peltetix.htapad.bean;

/**
 * One footer item: its icon when idle (white) and when selected (yellow), and the count of news
 * its badge shows.
 */
public class Footer {

	private int white;
	private int yellow;
	private int msgCount;

	public int getWhite() {
		return white;
	}

	public void setWhite(int white) {
		this.white = white;
	}

	public int getYellow() {
		return yellow;
	}

	public void setYellow(int yellow) {
		this.yellow = yellow;
	}

	public int getMsgCount() {
		return msgCount;
	}

	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}
}

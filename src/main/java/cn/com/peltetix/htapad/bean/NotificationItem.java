package cn.com.peltetix.htapad.bean;

/**
 * One notice of the notification list: its title, its text and when it came.
 */
public class NotificationItem {

	private String notifiTitle;
	private String notifiContent;
	private String notiTime;

	public NotificationItem(String notifiTitle, String notifiContent, String notiTime) {
		this.notifiTitle = notifiTitle;
		this.notifiContent = notifiContent;
		this.notiTime = notiTime;
	}

	public String getNotifiTitle() {
		return notifiTitle;
	}

	public String getNotifiContent() {
		return notifiContent;
	}

	public String getNotiTime() {
		return notiTime;
	}
}

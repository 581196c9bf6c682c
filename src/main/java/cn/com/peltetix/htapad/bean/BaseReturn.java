package cn.com.peltetix.htapad.bean;

/**
 * The outcome of one request to the player: code SUCCESS or the failure's code with its message.
 * The player's XML answer stays in xml, so several parsers can read the same answer one after the
 * other; each parser leaves its bean or list in otherObject.
 */
public class BaseReturn {

	public static final int SUCCESS = 0;
	/** The player could not be reached. */
	public static final int NETWORK_ERROR = -1;
	/** The player answered with something that is not its XML answer. */
	public static final int BAD_ANSWER = -2;

	private int code;
	private String message;
	private Object otherObject;
	private String xml;

	public BaseReturn(int code) {
		this.code = code;
	}

	public BaseReturn(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getOtherObject() {
		return otherObject;
	}

	public void setOtherObject(Object otherObject) {
		this.otherObject = otherObject;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}
}

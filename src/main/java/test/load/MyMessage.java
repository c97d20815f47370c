/*
 * Serializable load-test payload of text and a timestamp.
 */
package test.load;

import java.io.Serializable;

/**
 * 压测消息：内容和发送时间(毫秒)
 */
public class MyMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String message;

	private long time;

	public MyMessage(String message, long time) {
		this.message = message;
		this.time = time;
	}

	public long getTime() {
		return time;
	}

	@Override
	public String toString() {
		// ActiveMQTest compares this exact text, so changing the format breaks that assertion.
		return "MyMessage [message=" + message + ", time=" + time + "]";
	}
}

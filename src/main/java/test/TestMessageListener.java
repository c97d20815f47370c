/*
 * Listener that prints each message as a String and returns null.
 */
package test;

import com.hc360.jms.activemq.consumer.JMSMessageListener;

import java.io.Serializable;

public class TestMessageListener extends JMSMessageListener {

	@Override
	public Serializable doMessage(Serializable message) {
		try {
			// A non-String message makes the cast throw ClassCastException, which is caught and
			// printed.
			System.out.println((String) message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}

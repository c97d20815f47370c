/*
 * Prints each received message's string form to the console and returns the message unchanged.
 */
package test.load;

import com.hc360.jms.activemq.consumer.JMSMessageListener;

import java.io.Serializable;

public class TestMessageListenerStatistics extends JMSMessageListener{
	 public Serializable doMessage(Serializable message) {
	        System.out.println(message.toString());
	        return message;
	    }
}

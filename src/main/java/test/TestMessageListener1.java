/*
 * Listener that prints each message and returns a new String echoing it with a fixed suffix.
 */
package test;

import com.hc360.jms.activemq.consumer.JMSMessageListener;

import java.io.Serializable;

public class TestMessageListener1 extends JMSMessageListener {

	@Override
	public Serializable doMessage(Serializable message) {
		System.out.println("TestMessageListener1----Consumer监听器接受到消息："+message.toString());
		
		return new String("接受到消息："+message.toString()+"; 返回本消息：response message....");
	}

}

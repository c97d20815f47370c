/*
 * Sends one string synchronously to "EhrQueue" with byte 2, then registers TestMessageListener as
 * a consumer on that queue.
 */
package test;

import com.hc360.jms.JMSConsumer;
import com.hc360.jms.JMSProducer;
import com.hc360.jms.activemq.ActiveMQ;

public class TestConsumer {

	public static void main(String[] args) {
		System.out.println("start......");
		
		JMSProducer jpq=null;
		try {
			jpq = ActiveMQ.createProducer("sso", "EhrQueue",(byte)2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If createProducer threw, jpq is still null and this call throws NullPointerException.
		jpq.synchSend(new String("发送json字符串"));
		
		try {
			JMSConsumer jconsumer = new JMSConsumer("my", "EhrQueue", (byte)2, new TestMessageListener());
			ActiveMQ.initConsumer(jconsumer);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		System.out.println("stop......");
	}
}

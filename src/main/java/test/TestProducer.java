/*
 * Builds one TSmsMessage and sends it synchronously to "HC.SMS", printing the boolean result. It
 * then sleeps ten minutes before exiting.
 */
package test;

import com.hc360.hrmq.mo.TSmsMessage;
import com.hc360.jms.JMSProducer;
import com.hc360.jms.activemq.ActiveMQ;

public class TestProducer {

	public static void main(String[] args) {
		System.out.println("Producer-start......");
		
		JMSProducer jpq=null;
		try {
			jpq = ActiveMQ.createProducer("appname", "HC.SMS", (byte)1);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// The bound of 1 sends a single message; raise it to send more.
		for(int i=0;i<1;i++){
			TSmsMessage message = new TSmsMessage();
			message.setContents(new String[]{"111"});
			message.setMobile("13900000000");
			message.setLevel(7);
			message.setSysName("TEST");
			message.setTemplateId(9);
			boolean  bl = jpq.synchSend(message);
			System.out.println(bl);
		}
		
		// 1000*60*10 = 600000 ms, ten minutes.
		try {Thread.sleep(1000 * 60 * 10);} catch (InterruptedException e) {e.printStackTrace();}
		System.out.println("Producer-stop......");
	}
}

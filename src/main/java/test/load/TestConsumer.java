/*
 * Starts two consumers, on queues a-0load1 and a-0load, each with its own listener, and registers
 * both with ActiveMQ.
 */
package test.load;

import com.hc360.jms.JMSConsumer;
import com.hc360.jms.activemq.ActiveMQ;

import test.TestMessageListener1;

public class TestConsumer{
	public static void main(String[] args){
        System.out.println("Consumer-start......");
		try {
			JMSConsumer jconsumer = new JMSConsumer("appname","a-0load1",(byte)1,new TestMessageListener1());
			ActiveMQ.initConsumer(jconsumer);
			// The variable is reused because the first consumer has already been passed to
			// initConsumer.
			jconsumer = new JMSConsumer("appname","a-0load",(byte)1,new test.load.TestMessageListener());
			ActiveMQ.initConsumer(jconsumer);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}

package com.hc360.jms;

import com.hc360.jms.activemq.JMSMessage;
import com.hc360.jms.activemq.ack.AckManager;
import com.hc360.jms.activemq.ack.SendRequestHandler;
import com.hc360.jms.activemq.consumer.JMSMessageListener;
import com.hc360.jms.activemq.producer.CallBack;
import com.hc360.jms.activemq.producer.ProducerManager;
import com.hc360.jms.activemq.producer.SendMessageHandler;
import com.hc360.statistics.Statistics;
import com.hc360.statistics.StatisticsHandler;

import java.io.Serializable;

/**
 * 消息生产者：
 * 1.包含同步模式和异步模式
 * 2.包括普通的消息传递和请求回复模式
 *
 */
public class JMSProducer {
	
	/**
	 * The synchronous calls share this JMSMessage and overwrite its message. Each asynchronous
	 * call hands on a JMSMessage of its own, with its own message and callback or listener.
	 */
	private JMSMessage jmsMessage = null;
	
	public JMSProducer(String appName, String destinationName,
			byte destinationType){
		jmsMessage = new JMSMessage(appName, destinationName, destinationType, null);
	}
	
	/**
	 * 同步发送
	 * @param message
	 * @return
	 */
	public boolean synchSend(Serializable message){
		jmsMessage.setMessage(message);
		// Statistics are keyed as "send-" plus the destination name, e.g. "send-orders".
		Statistics statistics = StatisticsHandler.createStatistics("send-" +  jmsMessage.getDestinationName());
		boolean ret = new ProducerManager(jmsMessage).send();
		statistics.end(ret);
		return ret;
	}
	
	/**
	 * 异步发送
	 * @param message
	 * @param callBack
	 */
	public void asynchSend(Serializable message, CallBack callBack){
		JMSMessage jmsMessage = newMessage(message);
		jmsMessage.setCallBack(callBack);
		Statistics statistics = StatisticsHandler.createStatistics("send-" + jmsMessage.getDestinationName());
		SendMessageHandler.send(jmsMessage);
		// Counted as a success once the message is handed off. The real outcome arrives later
		// through the callback.
		statistics.end(true);
	}
	
	/**
	 * 同步请求回复
	 * @param message
	 * @return
	 */
	public Serializable synchResponse(Serializable message){
		jmsMessage.setMessage(message);
		Statistics statistics = StatisticsHandler.createStatistics("send-" + jmsMessage.getDestinationName());
		Serializable ret = AckManager.synchResponse(jmsMessage);
		// Recorded as a failure when every request failed and synchResponse returned null.
		statistics.end(ret != null);
		return ret;
	}
	
	/**
	 * 异步请求回复
	 * @param message
	 * @param messageListener
	 */
	public void asynchResponse(Serializable message, JMSMessageListener messageListener){
		JMSMessage jmsMessage = newMessage(message);
		jmsMessage.setMessageListener(messageListener);
		Statistics statistics = StatisticsHandler.createStatistics("send-" + jmsMessage.getDestinationName());
		SendRequestHandler.send(jmsMessage);
		statistics.end(true);
	}
	
	/**
	 * 异步发送用的消息，与其他调用互不影响
	 */
	private JMSMessage newMessage(Serializable message){
		JMSMessage ret = new JMSMessage(jmsMessage.getAppName(), jmsMessage.getDestinationName(), jmsMessage.getDestinationType(), null);
		ret.setMessage(message);
		return ret;
	}
	
}

/*
 * Performs one asynchronous send. On failure the message goes into retryMap with a count of 0 and
 * its callback waits for the resend thread. On success the callback, if any, gets true at once.
 * Exceptions are logged and reported to statistics.
 */
package com.hc360.jms.activemq.producer;

import com.hc360.jms.activemq.JMSMessage;
import com.hc360.jms.activemq.utils.Constants;
import com.hc360.statistics.StatisticsProducer;

import org.apache.log4j.Logger;

class SendMessageTask implements Runnable{
	
	private static final Logger logger = Logger.getLogger(Constants.OPERATION);
	
	private JMSMessage jmsMessage;
	
	public SendMessageTask(JMSMessage jmsMessage) {
		super();
		this.jmsMessage = jmsMessage;
	}

	@Override
	public void run() {
		try {
			// 多线程发消息
			boolean ret = new ProducerManager(jmsMessage).send();
			// 如果发送失败
			if(!ret){
				SendMessageHandler.retryMap.put(jmsMessage, 0);
			}else{
				// 异步的多线程发送都需要进行onResult的调用
				CallBack cb = jmsMessage.getCallBack();
				if(cb!=null){
					cb.onResult(ret, jmsMessage);
				}
			}
		} catch (Exception e) {
			logger.error("SendMessageTask 启动多线程异步发消息失败", e);
			StatisticsProducer.add("SendMessageTask 启动多线程异步发消息失败", e);
		}
	}

}

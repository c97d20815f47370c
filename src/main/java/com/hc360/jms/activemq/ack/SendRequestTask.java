/*
 * Sends one JMSMessage through AckManager.asynchResponse on a pool thread and, when that returns
 * false, puts the message into SendRequestHandler.retryMap with count 0.
 */
package com.hc360.jms.activemq.ack;

import com.hc360.jms.activemq.JMSMessage;
import com.hc360.jms.activemq.utils.Constants;
import com.hc360.statistics.StatisticsProducer;

import org.apache.log4j.Logger;

class SendRequestTask implements Runnable {

	private static final Logger logger = Logger.getLogger(Constants.OPERATION);
	
    private JMSMessage jmsMessage;
    
	public SendRequestTask(JMSMessage jmsMessage){
		this.jmsMessage = jmsMessage;
	}

	public void run() {
        try {
            //发送
            boolean ret = AckManager.asynchResponse(jmsMessage);
            //加入重发的队列
            if(!ret){
            	SendRequestHandler.retryMap.put(jmsMessage, 0);
            }
        } catch (Exception e) {
        	logger.error("SendRequestTask 启动多线程异步发消息失败" ,e);
			StatisticsProducer.add("SendRequestTask 启动多线程异步发消息失败" , e);
        }

	}

}

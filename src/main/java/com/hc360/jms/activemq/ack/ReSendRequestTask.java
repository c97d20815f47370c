/*
 * Background loop that retries asynchronous request-reply messages held in
 * SendRequestHandler.retryMap. Each pass walks the map, raises an entry's retry count, resends
 * through AckManager.asynchResponse, and removes the entry on success or once the count reaches
 * Constants.SEND_RETRY_NUM. It sleeps Constants.RESEND_MESSAGE between passes.
 */
package com.hc360.jms.activemq.ack;

import com.hc360.jms.activemq.JMSMessage;
import com.hc360.jms.activemq.utils.Constants;
import com.hc360.statistics.Statistics;
import com.hc360.statistics.StatisticsHandler;
import com.hc360.statistics.StatisticsProducer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * 异步消息--请求回复 重发失败消息线程
 * 
 *
 */
class ReSendRequestTask implements Runnable{
	
	private final static Logger logger = Logger.getLogger(Constants.OPERATION);
	
	/**
	 * 构造函数
	 */
	public ReSendRequestTask() {
		super();
	}

	@Override
	public void run() {
		while(true){
			try {
				ConcurrentHashMap<JMSMessage, Integer> fails = SendRequestHandler.retryMap;
				for (Map.Entry<JMSMessage, Integer> fail : fails.entrySet() ) {
					JMSMessage jmsMessage = fail.getKey();
					// Example: with SEND_RETRY_NUM of 3, an entry stored with count 0 is tried at
					// counts 1, 2 and 3 and dropped after the third failure.
					int retries = fail.getValue();
					retries++;
					fail.setValue(retries);
					logger.error("ReSendRequestTask 后台线程第" + retries + "次重发消息 JMSMessage=" + jmsMessage);
					StatisticsProducer.add("ReSendRequestTask 后台线程第" + retries + "次重发消息 JMSMessage=" + jmsMessage);
					Statistics statistics = StatisticsHandler.createStatistics("re-send");
					boolean ret = AckManager.asynchResponse(jmsMessage);
					statistics.end(ret);
					
					if(ret){
						//成功发送则从重发表中删掉该任务
						SendRequestHandler.retryMap.remove(fail.getKey());
					}else{
						//达到重试次数上限，清除任务
						if(retries >= Constants.SEND_RETRY_NUM){
							SendRequestHandler.retryMap.remove(fail.getKey());
							logger.error("ReSendRequestTask 后台线程第" + retries + "次重发失败，放弃重试，消息内容 JMSMessage=" + jmsMessage);
							StatisticsProducer.add("ReSendRequestTask 后台线程第" + retries + "次重发失败，放弃重试，消息内容 JMSMessage=" + jmsMessage);
						}
					}
					
				}
				//休眠后再次重发
				Thread.sleep(Constants.RESEND_MESSAGE);
			} catch (Exception e) {
				// Any exception, an interrupt during sleep included, is printed and the loop goes
				// on, so the thread never ends by itself.
				e.printStackTrace();
			}
		}
		
	}

}

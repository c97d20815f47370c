/*
 * Runs forever on its own thread, retrying messages that SendMessageTask parked in
 * SendMessageHandler.retryMap, whose value counts resend attempts. Each pass bumps the count and
 * resends. It drops the entry on success, or once the count reaches SEND_RETRY_NUM, and in that
 * case calls the callback with false. It then sleeps RESEND_MESSAGE milliseconds.
 */
package com.hc360.jms.activemq.producer;

import com.hc360.jms.activemq.JMSMessage;
import com.hc360.jms.activemq.utils.Constants;
import com.hc360.statistics.StatisticsProducer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

class ReSendMessageTask implements Runnable {
	
	private static final Logger logger = Logger.getLogger(Constants.OPERATION);

	public ReSendMessageTask() {
	}

	// 定时获取消息内容重试发送
	// 配置发送的重试次数
	// 限制时间间隔再做重试尝试
	@Override
	public void run() {
		while (true) {
			try {
				ConcurrentHashMap<JMSMessage, Integer> fails = SendMessageHandler.retryMap;
				// 如果获取重试次数的map不为空
				if(fails!=null){
					for (Map.Entry<JMSMessage, Integer> fail : fails.entrySet()) {
						JMSMessage jmsMessage = fail.getKey();
						int retries = fail.getValue();
						retries++;
						// setValue writes the new count through to the concurrent map, and its
						// iterator tolerates the removals below.
						fail.setValue(retries);
						logger.error("ReSendMessageTask 后台线程第" + retries + "次重发消息 JMSMessage=" + jmsMessage);
						StatisticsProducer.add("ReSendMessageTask 后台线程第" + retries + "次重发消息 JMSMessage=" + jmsMessage);
						// 获取重发消息结果
						boolean ret = new ProducerManager(jmsMessage).send();
						// 成功从map中去除
						if (ret) {
							SendMessageHandler.retryMap.remove(fail.getKey());
						}else{
							// With SEND_RETRY_NUM at 6 and a start count of 0, the sixth failed
							// resend gives up, so a message gets seven attempts in all.
							if (retries >= Constants.SEND_RETRY_NUM) {
								SendMessageHandler.retryMap.remove(fail.getKey());
								logger.error("ReSendMessageTask 后台线程第" + retries + "次重发失败，放弃重试，消息内容 JMSMessage="+ jmsMessage);
								StatisticsProducer.add("ReSendMessageTask 后台线程第" + retries + "次重发失败，放弃重试，消息内容 JMSMessage="+ jmsMessage);
								CallBack cb=jmsMessage.getCallBack();
								if(cb!=null){
									cb.onResult(ret, jmsMessage);
								}
							}
						}
					}
				}
				Thread.sleep(Constants.RESEND_MESSAGE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

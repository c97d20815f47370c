/*
 * Entry point for asynchronous sends: send() queues a SendMessageTask on a fixed thread pool.
 * Loading the class starts the single ReSendMessageTask thread that works through retryMap.
 * setThreadPoolNum swaps in a new pool when the configured size changes.
 */
package com.hc360.jms.activemq.producer;

import com.hc360.jms.activemq.JMSMessage;
import com.hc360.jms.activemq.utils.Constants;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.log4j.Logger;

public class SendMessageHandler {

	private static final Logger logger = Logger.getLogger(Constants.OPERATION);
	
	/**
	 * Volatile so that send() on any thread picks up the pool that setThreadPoolNum swapped in.
	 */
	private static volatile ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(Constants.SEND_THREAD_NUM);
	
	static ConcurrentHashMap<JMSMessage, Integer> retryMap = new ConcurrentHashMap<JMSMessage, Integer>();

	static {
		new Thread(new ReSendMessageTask()).start();
		logger.info("Producer启动多线程进行异步发消息和重发失败的消息");
	}

	public static void send(JMSMessage jmsMessage) {
		executor.execute(new SendMessageTask(jmsMessage));
	}

	/**
	 * 修改发送消息的线程数，在配置文件修改时会调用，
	 * 重新创建线程池，并shutdown之前的线程
	 */
	public static void setThreadPoolNum(){
		try{
			int core = executor.getCorePoolSize();
			if(core!=Constants.SEND_THREAD_NUM){
				ThreadPoolExecutor old = executor;
				executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(Constants.SEND_THREAD_NUM);
				// shutdown lets tasks already queued on the old pool finish, but the old pool
				// accepts no new ones.
				old.shutdown();
			}
		}catch(Exception e){
			logger.error("修改发送消息的线程数，在配置文件修改时会调用， 失败异常：", e);
		}
	}
}

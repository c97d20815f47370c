/*
 * Runs JMSMessage sends on a fixed-size thread pool and starts one background thread running
 * ReSendRequestTask when the class loads. SendRequestTask records failed sends in retryMap.
 * setThreadPoolNum swaps in a new pool when the configured size changes.
 */
package com.hc360.jms.activemq.ack;

import com.hc360.jms.activemq.JMSMessage;
import com.hc360.jms.activemq.utils.Constants;
import com.hc360.statistics.StatisticsProducer;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.log4j.Logger;

public class SendRequestHandler {
	private static final Logger logger = Logger.getLogger(Constants.OPERATION);
	/**
	 * Volatile so send picks up the pool installed by setThreadPoolNum.
	 */
	private static volatile ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors
			.newFixedThreadPool(Constants.SEND_THREAD_NUM);
	/**
	 * Failed messages mapped to a retry count; SendRequestTask inserts them with 0, and JMSMessage
	 * equality decides duplicates.
	 */
	static ConcurrentHashMap<JMSMessage, Integer> retryMap = new ConcurrentHashMap<JMSMessage, Integer>();
	
	static{
		new Thread(new ReSendRequestTask()).start();
		logger.info("Producer启动多线程进行异步发消息和重发失败的消息");
	}

	public static void send(JMSMessage jmsMessage){
		executor.execute(new SendRequestTask(jmsMessage));
	}
	
	public static void setThreadPoolNum(){
		try {
			int core  = executor.getCorePoolSize();
			if(core != Constants.SEND_THREAD_NUM){
				ThreadPoolExecutor old = executor;
				executor = (ThreadPoolExecutor) Executors
						.newFixedThreadPool(Constants.SEND_THREAD_NUM);
				// shutdown lets tasks already queued on the old pool finish while new sends go to
				// the replacement.
				old.shutdown();
			}
		} catch (Exception e) {
			logger.error("修改发送消息的线程数，在配置文件修改时会调用， 失败异常：" ,e);
			StatisticsProducer.add("修改发送消息的线程数，在配置文件修改时会调用， 失败异常：" , e);
		}
	}

}

/*
 * Entry point for clients: it creates producers after checking their arguments and passes
 * consumers on to ConsumerManager. Its static block runs once, when the class is first used,
 * loading configuration before starting the statistics thread. Because of this, loading
 * configuration always happens before the first producer or consumer is handed out.
 */
package com.hc360.jms.activemq;

import com.hc360.jms.JMSConsumer;
import com.hc360.jms.JMSProducer;
import com.hc360.jms.activemq.consumer.ConsumerManager;
import com.hc360.jms.activemq.utils.ConfigureNotify;
import com.hc360.jms.activemq.utils.Constants;
import com.hc360.statistics.StatisticsHandler;
import com.hc360.statistics.StatisticsProducer;

/**
 * JMS工具类
 * 具有以下功能：
 * 1.提供生产者:消息发送
 * 2.提供消费者:消息消费注册
 *
 */
public class ActiveMQ {

	/**
	 * 进行配置文件和日志信息加载
	 */
	static{
		System.out.println("jms-client 开始加载配置信息和日志信息......");
		StatisticsProducer.add("jms-client 开始加载配置信息和日志信息......");
		ConfigureNotify.configure();
		
		System.out.println("启动统计线程......");
		StatisticsProducer.add("启动统计线程......");
		StatisticsHandler.start(Constants.STATISTICS, Constants.STATISTICS_INTERVAL, new long[]{500L, 1000L, 3000L});
	}
	
	/**
	 * 取得生产者
	 * @param appName
	 * @param destinationName
	 * @param destinationType
	 * @return
	 * @throws Exception
	 */
	public static JMSProducer createProducer(String appName, String destinationName,
			byte destinationType)throws Exception {
		// Both names must be non-null and non-empty, while destinationType is passed through
		// unchecked, so any byte value is accepted.
		if(appName == null || appName.equals("")){
			throw new Exception("第一个参数 appName 为 null 或 空字符串！");
		}
		if(destinationName == null || destinationName.equals("")){
			throw new Exception("第二个参数 destinationName 为 null 或 空字符串！");
		}
		return new JMSProducer(appName, destinationName, destinationType);
	}
	
	/**
	 * 初始化消息消费者
	 * @param jconsumer
	 */
	public static void initConsumer(JMSConsumer jconsumer){
		// The consumer is passed on as is, with no checks here.
		ConsumerManager.initConsumer(jconsumer);
	}
	
}

/*
 * Mutable static settings shared across the client: log4j logger names, and jms-config values
 * whose defaults here are replaced by ConfigureNotify.parseConfig on each load. SEND_RETRY_NUM
 * caps the resends in ReSendMessageTask, and RESEND_MESSAGE is its sleep between passes.
 */
package com.hc360.jms.activemq.utils;

import java.util.ArrayList;
import java.util.List;

public class Constants {
	
	/////////////////////////jms-client.properties/////////////////////////
	//客户端标记
	public static String JMS_CLIENT="jms-client";
	//定时统计jms的指标的key
	public static String JMS_STATISTCS="jms-statistcs";
	
	/////////////////////////log4j日志/////////////////////////
	public static String OPERATION="operation";
	/**
	 * Logger names passed to Logger.getLogger; OPERATION and SENDMSG are the ones the producer
	 * classes log to.
	 */
	public static String RECEIVEMSG="receivemsg";
	public static String SENDMSG="sendmsg";
	public static String STATISTICS="statistics";

	/////////////////////////jms-config///////////////////////
	// ActiveMQ的账户
	public static String ACTIVEMQ_USERNAME="mmt";
	//ActiveMQ的密码
	public static String ACTIVEMQ_PASSWORD="<ACTIVEMQ_PASSWORD>";
	//发布消息的超时时间，单位毫秒
	public static int ACTIVEMQ_SEND_TIMEOUT=1000;
	//检测连接断开的时间间隔，毫秒
	public static int CONNECTION_RECONNECT=60000;
	//重连消费者线程的时间间隔, 毫秒
	public static int RECREATE_CONSUMER=60000;
	//发送消息的线程数
	public static int SEND_THREAD_NUM=5;
	//异步，重发异常消息间隔， 毫秒
	public static int RESEND_MESSAGE=100;
	// 消息重发次数
	public static int SEND_RETRY_NUM=6;
	//定时监控jms指标的间隔, 毫秒
	public static int STATISTICS_INTERVAL=60000;
	//同步，消费者超时获取消息时间间隔, 单位：秒
	public static int RECEIVE_TIMEOUT=10;
	//ActiveMQ的BrokerUrl地址
	public static List<String> BROKER_URI_LIST = new ArrayList<String>();
	
	public static int BROKER_URI_CONN=1;
	
	/**
	 * Kept as the text "true", replaced from the SEND_STATISTICS key on each load.
	 */
	public static String SEND_STATISTICS="true";
}

/*
 * Sends statistics text to a JMS destination and buffers "important" entries, such as error text
 * with optional stack traces, until the next send. add enqueues only when
 * Constants.SEND_STATISTICS equals "true", ignoring case. send creates a producer and sends the
 * given message tagged "statistics". It then drains the buffer, sending each entry tagged
 * "important", all prefixed with one shared local time. The ips string, built once at class load
 * from the local host address and name, tags every message with the sender.
 */
package com.hc360.statistics;

import com.hc360.jms.JMSProducer;
import com.hc360.jms.activemq.ActiveMQ;
import com.hc360.jms.activemq.utils.Constants;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

/**
 * 统计信息发送者
 *
 */
public class StatisticsProducer {
	
	/**
	 * Logger for send failures, named by Constants.OPERATION.
	 */
	private static final Logger logger = Logger.getLogger(Constants.OPERATION);
	
	//生产者需要收集的统计错误信息，包括异常信息
	private static ConcurrentLinkedQueue<String> strQueue = new ConcurrentLinkedQueue<String>();
	
	public static String ips;
	
	static{
		try {  
		    InetAddress addr = InetAddress.getLocalHost();  
		    String ip=addr.getHostAddress(); //获取本机ip  
		    String address=addr.getHostName(); //获取本机计算机名称  
		    // Format is address, "-", host name; if the lookup throws, ips stays null and messages
		    // carry null.
		    ips = ip+"-"+address;
		} catch (UnknownHostException e) {  
		    e.printStackTrace();  
		} 
	}
	
	/**
	 * 发送统计信息，随后发送缓冲队列中的important信息
	 * @param message        需发送的统计信息
	 */
	public static void send(String message){
		try {
			// One timestamp is taken per call and reused for the statistics message and every
			// drained entry.
			String time = new Date().toLocaleString();
			JMSProducer jp = ActiveMQ.createProducer(Constants.JMS_CLIENT, Constants.JMS_STATISTCS,(byte)1);
			jp.asynchSend(new StatisticsConsumer(ips, "statistics", time+", "+message), null);//发送非important信息
			// Polling until empty also sends entries that other threads add while this loop runs.
			while(!strQueue.isEmpty()){
				// Round-trips each entry through GBK bytes; characters GBK cannot encode come back
				// as replacement characters.
				jp.asynchSend(new StatisticsConsumer(ips, "important", time+", "+new String(strQueue.poll().getBytes("GBK"),"GBK")), null);//发送important统计异常信息,按GBK重新构造字符串
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including producer creation, is logged here; entries not yet polled
			// stay queued for the next send.
			logger.error("jms-client发送统计信息失败，异常信息=", e);
		}
	}
	
	/**
	 * 添加统计信息到缓冲队列
	 * @param str
	 */
	public static void add(String str){
		if("true".equalsIgnoreCase(Constants.SEND_STATISTICS))//判断是否需要发送统计信息到JMS
			strQueue.add(str);
	}
	
	/**
	 * 添加带有异常的消息到缓冲队列
	 * @param str
	 * @param e
	 */
	public static void add(String str,Throwable e){
		// The stack trace is appended directly after str, with no separator.
		add(str+etoString(e));
	}
	
	/**
	 * Captures the full printStackTrace output, including causes, as a String.
	 */
	private static String etoString(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw, true);
		e.printStackTrace(pw);  
		pw.flush();  
		sw.flush();  
		return sw.toString();
	}
}

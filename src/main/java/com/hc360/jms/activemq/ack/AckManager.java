package com.hc360.jms.activemq.ack;

import com.hc360.jms.activemq.JMSMessage;
import com.hc360.jms.activemq.connection.ConnectionManager;
import com.hc360.jms.activemq.consumer.JMSMessageListener;
import com.hc360.jms.activemq.utils.Constants;
import com.hc360.statistics.StatisticsProducer;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jms.Connection;

import org.apache.activemq.ActiveMQConnection;
import org.apache.log4j.Logger;

/**
 * 请求回复工具类
 * 
 *
 */
public class AckManager {
	
	private final static Logger logger = Logger.getLogger(Constants.OPERATION);
	
	/**
	 * One list per queue name, with one entry added per connection from ConnectionManager once its
	 * request has started.
	 */
	private static Map<String, List<JMSRequest>> requestMap = new ConcurrentHashMap<String, List<JMSRequest>>();
	/**
	 * A single timer thread runs every delayed re-creation for both maps.
	 */
	private static Timer timer = new Timer();
	/**
	 * 首次取得某队列的JMSRequest时，按照连接数为每个连接创建JMSRequest
	 * @param requestQueue
	 * @return
	 */
	public static List<JMSRequest> getJMSRequest(final String requestQueue) {
		// Checked twice. The outer test skips locking once the queue exists. The inner test stops
		// two threads from building the same queue's list.
		if(requestMap == null || !requestMap.containsKey(requestQueue) ){
			synchronized (AckManager.class) {
				if(requestMap == null || !requestMap.containsKey(requestQueue) ){
					logger.info("JMSRequest is null, will create it with every conncetion!");
					StatisticsProducer.add("JMSRequest is null, will create it with every conncetion!");
					Collection<ActiveMQConnection> connList = ConnectionManager.getConnList();
					if(connList != null && connList.size() > 0){
						for (final ActiveMQConnection conn : connList) {
							startJMSRequest(conn, requestQueue);
						}
						// The queue has an entry here because startJMSRequest creates the list
						// even when start fails.
						logger.info("Had created " + requestMap.get(requestQueue).size() + 
									" JMSRequest with " + connList.size() + " conncetion!");
						StatisticsProducer.add("Had created " + requestMap.get(requestQueue).size() + 
											   " JMSRequest with " + connList.size() + " conncetion!");
					}else{
						// With no connections nothing is stored, so this returns null and the next
						// call tries again.
						logger.error("ActiveMQConnection 连接数为空，发送失败");
						StatisticsProducer.add("ActiveMQConnection 连接数为空，发送失败");
					}
				}
			}
		}
		return requestMap.get(requestQueue);
		
	}
	
	/**
	 * 开启请求回复消息
	 * @param conn
	 * @param requestQueue
	 */
	public static void startJMSRequest(final Connection conn, final String requestQueue){
		final JMSRequest request = new JMSRequest();
		boolean started = true;
		try {
			request.start(conn, requestQueue);
		} catch (final Exception e) {
			// The failed request is closed and left out of the list, and the timer later adds a
			// fresh one. Each failure schedules one more attempt.
			logger.error("JMSRequest 创建失败,提交重试,", e);
			StatisticsProducer.add("JMSRequest 创建失败,提交重试,", e);
			request.stop();
			started = false;
			
			//失败之后延迟重新创建
			timer.schedule(new TimerTask(){
				@Override
				public void run() {
					startJMSRequest(conn, requestQueue);
				}
	        }, Constants.RECREATE_CONSUMER);
		}
		List<JMSRequest> requestList = requestMap.get(requestQueue);
		if(requestList == null){
			requestList = new CopyOnWriteArrayList<JMSRequest>();
			requestMap.put(requestQueue, requestList);
		}
		if(started){
			requestList.add(request);
		}
	}
	
	private static Map<String, List<RequestResponse>> requestResponseMap = new ConcurrentHashMap<String, List<RequestResponse>>();
	
	public static List<RequestResponse> getJMSRequestResponse(final String requestQueue, final JMSMessageListener listener){
		if(requestResponseMap == null || !requestResponseMap.containsKey(requestQueue)){
			synchronized (AckManager.class) {
				if(requestResponseMap == null || !requestResponseMap.containsKey(requestQueue)){
					System.out.println("RequestResponse is null, will create it with every conncetion!");
					StatisticsProducer.add("RequestResponse is null, will create it with every conncetion!");
					Collection<ActiveMQConnection> connList = ConnectionManager.getConnList();
					if(connList != null && connList.size() > 0){
						for (final ActiveMQConnection conn : connList) {
							// The first caller's listener is bound to every RequestResponse for
							// this queue. Once the list exists, later listeners are ignored.
							startRequestResponse(conn, requestQueue, listener);
						}
						System.out.println("Had created " + requestResponseMap.get(requestQueue).size() + 
									" RequestResponse with " + connList.size() + " conncetion!");
						StatisticsProducer.add("Had created " + requestResponseMap.get(requestQueue).size() + 
								   " RequestResponse with " + connList.size() + " conncetion!");
					}else{
						logger.error("ActiveMQConnection 连接数为空，发送失败");
						StatisticsProducer.add("ActiveMQConnection 连接数为空，发送失败");
					}
				}
			}
		}
		return requestResponseMap.get(requestQueue);
	}
	
	/**
	 * 开启请求回复消息
	 * @param conn
	 * @param requestQueue
	 * @param listener
	 */
	public static void startRequestResponse(final Connection conn, final String requestQueue, final JMSMessageListener listener){
		final RequestResponse request = new RequestResponse();
		boolean started = true;
		try {
			request.start(conn, requestQueue, listener);
		} catch (final Exception e) {
			logger.error("RequestResponse 创建失败,提交重试,", e);
			StatisticsProducer.add("RequestResponse 创建失败,提交重试,", e);
			request.stop();
			started = false;

			//失败之后延迟重新创建
			timer.schedule(new TimerTask(){
				@Override
				public void run() {
					startRequestResponse(conn, requestQueue, listener);
				}
	        }, Constants.RECREATE_CONSUMER);
		}
		List<RequestResponse> requestList = requestResponseMap.get(requestQueue);
		if(requestList == null){
			requestList = new CopyOnWriteArrayList<RequestResponse>();
			requestResponseMap.put(requestQueue, requestList);
		}
		if(started){
			requestList.add(request);
		}
	}
	
	/**
	 * 同步请求回复
	 * @param jmsMessage
	 * @return
	 */
	public static Serializable synchResponse(JMSMessage jmsMessage){
		List<JMSRequest> requests = getJMSRequest(jmsMessage.getDestinationName());
		// Tries each connection's request in order and returns the first reply. An exception moves
		// on to the next one, and null comes back when all fail or there are none.
		if (requests == null) {
			return null;
		}
		for (JMSRequest request : requests) {
			try {
				return request.request(jmsMessage.getMessage());
			} catch (Exception e) {
				logger.error("JMSRequest 发送消息失败，将选择其他重发，异常信息：", e);
				StatisticsProducer.add("JMSRequest 发送消息失败，将选择其他重发，异常信息：", e);
			}
		}
		return null;
	}
	
	/**
	 * Uses the same failover as synchResponse. False means every RequestResponse threw, or there
	 * are none, and ReSendRequestTask counts that as a failed attempt.
	 */
	public static boolean asynchResponse(JMSMessage jmsMessage){
		List<RequestResponse> requests = getJMSRequestResponse(jmsMessage.getDestinationName(), jmsMessage.getMessageListener());
		if (requests == null) {
			return false;
		}
		for (RequestResponse request : requests) {
			try {
				return request.request(jmsMessage.getMessage());
			} catch (Exception e) {
				logger.error("RequestResponse 发送消息失败，将选择其他重发，异常信息：", e);
				StatisticsProducer.add("RequestResponse 发送消息失败，将选择其他重发，异常信息：", e);
			}
		}
		
		return false;
	}

}

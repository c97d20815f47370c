/*
 * Keeps ActiveMQ connections for each broker URI in Constants.BROKER_URI_LIST, both as a flat list
 * and grouped by URI. updateConnection tops each configured URI up to BROKER_URI_CONN connections,
 * then rebuilds both structures from the configured URIs and reinitializes consumers.
 * createConnection opens and starts one connection and registers it. On JMSException it hands the
 * URI to ReConnect on a single-thread executor, so retries run one at a time after a delay.
 */
package com.hc360.jms.activemq.connection;

import com.hc360.jms.activemq.consumer.ConsumerManager;
import com.hc360.jms.activemq.utils.Constants;
import com.hc360.statistics.StatisticsProducer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.log4j.Logger;

public class ConnectionManager {
	private static final Logger logger = Logger.getLogger(Constants.OPERATION);
	
	/**
	 * A single thread runs retries one after another, each sleeping before it connects.
	 */
	private static ExecutorService executorService = Executors.newSingleThreadExecutor();

	private static List<ActiveMQConnection> connList = new ArrayList<ActiveMQConnection>();
	private static Map<String, List<ActiveMQConnection>> connMap = new HashMap<String, List<ActiveMQConnection>>();;

	/**
	 * Returns the live list itself, which updateConnection later replaces with a new list.
	 */
	public static Collection<ActiveMQConnection> getConnList() {
		return connList;
	}
	
	public static void updateConnection() {
		List<ActiveMQConnection> cList = new ArrayList<ActiveMQConnection>();
		Map<String, List<ActiveMQConnection>> cMap = new HashMap<String, List<ActiveMQConnection>>();
		for (String brokerUri : Constants.BROKER_URI_LIST) {
			List<ActiveMQConnection> ucList = connMap.get(brokerUri);
			// Example: with BROKER_URI_CONN 3 and one existing connection, missing is 2 and two
			// connections are attempted. A URI that already has 3 or more is left untouched.
			if (ucList == null || ucList.size() <= 0) {
				// 原有则无连接，创建新的连接
				for (int i = 0; i < Constants.BROKER_URI_CONN; i++) {
					createConnection(brokerUri);
				}
			} else if (ucList.size() < Constants.BROKER_URI_CONN) {
				// 原有连接个数小于配置数
				int missing = Constants.BROKER_URI_CONN - ucList.size();
				for (int i = 0; i < missing; i++) {
					createConnection(brokerUri);
				}
			}
			// createConnection may just have created this list in connMap, so it is read again.
			ucList = connMap.get(brokerUri);//--创建连接时可能新建了列表
			// A URI whose attempts all failed is left out of the new map; a URI no longer
			// configured is dropped from both structures without its connections being closed
			// here.
			if (ucList != null && ucList.size() > 0) {
				cMap.put(brokerUri, ucList);
				cList.addAll(ucList);
			}
		}
		
		// Both references are replaced only after the loop, because createConnection writes into
		// the old structures while the loop runs.
		connList = cList;
		connMap = cMap;

		StringBuffer sb = new StringBuffer();
		sb.append("配置文件发生改变/启动，重新初始化ActiveMQConnection连接完成，")
				.append("有" + Constants.BROKER_URI_LIST.size() + "个brokerUri，每个brokerUri需要创建" + Constants.BROKER_URI_CONN + "个链接，")
				.append("共成功创建了" + connList.size() + "个连接");
		
		
		System.out.println(sb.toString());
		logger.info(sb.toString());
		StatisticsProducer.add(sb.toString());
		
		String cstr = "ActiveMQConnection 连接信息：" + printConnections();
		System.out.println(cstr);
		logger.info(cstr);
		StatisticsProducer.add(cstr);
		
		// 初始化消费者链接
		ConsumerManager.reInitConsumer();

	}
	
	static boolean createConnection(String uri) {
		ActiveMQConnection conn = null;
		try {
			ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(Constants.ACTIVEMQ_USERNAME,
					Constants.ACTIVEMQ_PASSWORD, uri);
			conn = (ActiveMQConnection) factory.createConnection();
			conn.setSendTimeout(Constants.ACTIVEMQ_SEND_TIMEOUT); // activeMQ的发送超时
			conn.addTransportListener(new TraceTransport(uri));
			conn.start();
			
			// A connection is registered only after start succeeds.
			connList.add(conn);
			List<ActiveMQConnection> uclist = connMap.get(uri);
			if (uclist == null) {
				uclist = new ArrayList<ActiveMQConnection>();
				connMap.put(uri, uclist);
			}
			uclist.add(conn);
			logger.info("创建连接成功，uri=" + uri);
			return true;
		}  catch (JMSException e) {
			try {
				// conn is still null when the factory itself threw, so there is nothing to close.
				if (conn != null) {
					conn.close();
				}
			} catch (JMSException e1) {
				e1.printStackTrace();
				logger.error("创建连接失败 uri=" + uri, e);
			}
			logger.error("创建连接失败 [已经提交重试] uri=" + uri, e);
			StatisticsProducer.add("创建连接失败 [已经提交重试] uri=" + uri, e);
			// The later attempt registers into whatever connList and connMap exist when it runs.
			executorService.submit(new ReConnect(uri)); //独立线程延时重连；
			return false;
		}
	}

	/**
	 * Lists each configured URI on its own line, followed by one line per connection it holds.
	 */
	public static String printConnections() {
		StringBuffer sb = new StringBuffer();
		sb.append(System.getProperty("line.separator"));
		for (String brokerUri : Constants.BROKER_URI_LIST) {
			sb.append(brokerUri).append(System.getProperty("line.separator"));
			if (connMap.get(brokerUri) != null && connMap.get(brokerUri).size() > 0) {
				for (ActiveMQConnection conn : connMap.get(brokerUri)) {
					sb.append("------AMQConnection=" + conn).append(System.getProperty("line.separator"));
				}
			}
		}
		
		return sb.toString();
	}
}

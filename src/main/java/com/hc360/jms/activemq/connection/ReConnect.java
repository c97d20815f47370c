/*
 * Waits CONNECTION_RECONNECT milliseconds and then, only if the URI is still configured, opens one
 * connection and reinitializes consumers on success. A failed attempt makes createConnection
 * submit another ReConnect, so retries go on until one succeeds or the URI leaves the
 * configuration.
 */
package com.hc360.jms.activemq.connection;

import com.hc360.jms.activemq.consumer.ConsumerManager;
import com.hc360.jms.activemq.utils.Constants;
import com.hc360.statistics.StatisticsProducer;

import org.apache.log4j.Logger;

class ReConnect implements Runnable {
	private static final Logger logger = Logger.getLogger(Constants.OPERATION);
	
	private String uri;
	
	ReConnect(String uri){
		this.uri = uri;
	}
	
	public void run() {
		try {
			// An interrupt only cuts the wait short; the attempt still goes ahead.
			Thread.sleep(Constants.CONNECTION_RECONNECT);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(Constants.BROKER_URI_LIST.contains(uri)){
			if(ConnectionManager.createConnection(uri)){
				ConsumerManager.reInitConsumer();
				logger.info("ReConnect 连接失败后重试成功 , uri=" + uri);
				StatisticsProducer.add("ReConnect 连接失败后重试成功 , uri=" + uri);
			}
		}
	}

}

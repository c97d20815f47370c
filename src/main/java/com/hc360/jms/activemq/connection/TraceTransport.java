/*
 * Transport listener that createConnection attaches to each connection. It logs transport
 * exceptions, interruptions and resumptions with the broker URI, and also sends interruptions and
 * resumptions to StatisticsProducer. Incoming commands are ignored.
 */
package com.hc360.jms.activemq.connection;

import com.hc360.jms.activemq.utils.Constants;
import com.hc360.statistics.StatisticsProducer;

import java.io.IOException;

import org.apache.activemq.transport.TransportListener;
import org.apache.log4j.Logger;

class TraceTransport implements TransportListener {
	private static final Logger logger = Logger.getLogger(Constants.OPERATION);
	
	private String uri;
	TraceTransport(String uri){
		this.uri = uri;
	}

	public void onCommand(Object command) {
	}

	public void onException(IOException error) {
		logger.error("TraceTransport.onException 连接异常，uri=" + uri, error);
	}

	public void transportInterupted() {
		logger.error("TraceTransport.transportInterupted 连接中断，uri=" + uri);
		StatisticsProducer.add("TraceTransport.transportInterupted 连接中断，uri=" + uri);
	}

	public void transportResumed() {
		// A resumption is logged at error level as well, so it shows up next to the interruption
		// it ends.
		logger.error("TraceTransport.transportResumed 重连，uri=" + uri);
		StatisticsProducer.add("TraceTransport.transportResumed 重连，uri=" + uri);
	}

}

/*
 * Describes one consumer registration, built either from a destination name and type or from a
 * ready Destination object, together with its listener.
 */
package com.hc360.jms;

import com.hc360.jms.activemq.consumer.JMSMessageListener;

import javax.jms.Destination;

/**
 * 消息消费者
 *
 */
public class JMSConsumer extends AbstractMessage{
	

	public JMSConsumer(String appName, String destinationName,
			byte destinationType, JMSMessageListener messageListener)throws Exception {
		super(appName, destinationName, destinationType, messageListener);
		// The checks run after super because Java requires the super call first; an empty name
		// fails the same way as null.
		if(appName == null || appName.equals("")){
			throw new Exception("第一个参数 appName 为 null 或 空字符串！");
		}
		if(destinationName == null || destinationName.equals("")){
			throw new Exception("第二个参数 destinationName 为 null！");
		}
		if(messageListener == null){
			throw new Exception("第三个参数 JMSMessageListener 为 null！");
		}
	}
	
	public JMSConsumer(String appName, Destination destination, JMSMessageListener messageListener)throws Exception {
		// This path runs no checks: destinationName stays null, the type is fixed at 1, and the
		// Destination is kept separately.
		super(appName, null, (byte)1, messageListener);
		this.destination = destination;
	}
	
	private Destination destination;

	public Destination getDestination() {
		return destination;
	}

	public void setDestination(Destination destination) {
		this.destination = destination;
	}
}

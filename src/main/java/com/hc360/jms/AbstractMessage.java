/*
 * Holds the settings shared by a message consumer: an app name, a destination name, a one-byte
 * destination type and the listener that receives messages. The constructor stores all four
 * exactly as given with no checks, and subclasses such as JMSConsumer validate them after calling
 * it. Each field has a plain getter and setter, so any of them can change after construction.
 */
package com.hc360.jms;

import com.hc360.jms.activemq.consumer.JMSMessageListener;

/**
 * 
 * 公用性
 *
 */
public abstract class AbstractMessage {

	/**
	 * app名称
	 */
	private String appName;
	
	/**
	 * 目的地--消息队列名称
	 */
	private String destinationName;
	
	/**
	 * 目的地类型
	 */
	private byte destinationType;
	
	/**
	 * 消息监听者
	 */
	private JMSMessageListener messageListener;
	
	/**
	 * 构造函数
	 * @param appName
	 * @param destinationName
	 * @param destinationType
	 * @param messageListener
	 */
	public AbstractMessage(String appName, String destinationName , byte destinationType ,  JMSMessageListener messageListener) {
		super();
		this.appName = appName;
		this.destinationName = destinationName;
		this.destinationType = destinationType;
		this.messageListener = messageListener;
	}

	/**
	 * 取得app名称
	 * @return
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * 设置app名称
	 * @param appName
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * 取得目的地名称
	 * @return
	 */
	public String getDestinationName() {
		return destinationName;
	}

	/**
	 * 设置目的地名称
	 * @param destinationName
	 */
	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}

	/**
	 * 取得目的地类型
	 * @return
	 */
	public byte getDestinationType() {
		return destinationType;
	}

	/**
	 * 设置目的地类型
	 * @param destinationType
	 */
	public void setDestinationType(byte destinationType) {
		this.destinationType = destinationType;
	}

	/**
	 * 取得消息监听者
	 * @return
	 */
	public JMSMessageListener getMessageListener() {
		return messageListener;
	}

	/**
	 * 设置消息监听者
	 * @param messageListener
	 */
	public void setMessageListener(JMSMessageListener messageListener) {
		this.messageListener = messageListener;
	}

	@Override
	public String toString() {
		// The label stays "AbstractMessage" even for a subclass instance, and the listener is
		// printed through its own toString.
		return "AbstractMessage [appName=" + appName + ", destinationName="
				+ destinationName + ", destinationType=" + destinationType
				+ ", messageListener=" + messageListener + "]";
	}
	
}

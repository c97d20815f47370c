/*
 * Carries one outgoing payload and an optional callback on top of the application, destination and
 * listener fields handed to AbstractMessage; both extra fields stay null until their setters are
 * called.
 */
package com.hc360.jms.activemq;

import com.hc360.jms.AbstractMessage;
import com.hc360.jms.activemq.consumer.JMSMessageListener;
import com.hc360.jms.activemq.producer.CallBack;

import java.io.Serializable;

/**
 * 待发送的消息：目的地信息、消息内容和异步发送的回调
 *
 */
public class JMSMessage extends AbstractMessage {

	/**
	 * 消息内容
	 */
	private Serializable message;

	/**
	 * 异步发送结果的回调
	 */
	private CallBack callBack;

	public JMSMessage(String appName, String destinationName, byte destinationType, JMSMessageListener messageListener) {
		super(appName, destinationName, destinationType, messageListener);
	}

	public Serializable getMessage() {
		return message;
	}

	public void setMessage(Serializable message) {
		this.message = message;
	}

	public CallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public String toString() {
		// Payload and callback print through their own toString, and null ones print as null.
		return "JMSMessage [message=" + message + ", callBack=" + callBack + ", " + super.toString() + "]";
	}
}

/*
 * Sends requests to a named queue and takes replies from a temporary queue, handing each reply
 * payload to a JMSMessageListener. start must run first, since it creates the session, producer,
 * consumer and temporary queue and stores the listener that request and onMessage rely on. request
 * tags every message with the temporary queue as reply-to and a fresh random correlation id.
 * onMessage unwraps object or text replies, and stop closes producer, consumer and session in that
 * order.
 */
package com.hc360.jms.activemq.ack;

import com.hc360.jms.activemq.consumer.JMSMessageListener;
import com.hc360.jms.activemq.utils.Constants;

import java.io.Serializable;
import java.util.UUID;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.log4j.Logger;

public class RequestResponse implements MessageListener {
	private static final Logger logger = Logger.getLogger(Constants.OPERATION);
	
	/*
	 * This class shows how to do request-response (request-reply) using
	 * messaging.
	 */
	private Session session;
	private MessageProducer producer;
	private MessageConsumer consumer;
	private Destination tempDest;

	/**
	 * Set by start; onMessage uses it without a null check, so a reply arriving before start ends
	 * in the catch block.
	 */
	private JMSMessageListener listener;

	public void onMessage(Message message) {
		// Stays false if getJMSRedelivered itself throws, so that failure is handled like a first
		// delivery and rethrown.
		boolean isRedelivered = false;
		try {
			isRedelivered = message.getJMSRedelivered();
			// Only object and text payloads reach the listener; any other message type is dropped
			// and auto-acknowledged.
			if (message instanceof ObjectMessage) {
				ObjectMessage objMsg = (ObjectMessage) message;
				listener.doMessage(objMsg.getObject());
			} else if (message instanceof TextMessage) {
				TextMessage texMsg = (TextMessage) message;
				listener.doMessage(texMsg.getText());
			}
		} catch (Exception e) {
			// A first-delivery failure escapes the listener as a RuntimeException so the provider
			// can redeliver; a failure on a redelivered message is swallowed.
			if(!isRedelivered){
				throw new RuntimeException("消息处理失败重新派发！");
			}
		}
	}

	public void start(Connection conn, String requestQueue, JMSMessageListener listener) throws Exception {
		try {
			this.listener = listener;
			session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
			Destination dest = session.createQueue(requestQueue);
			producer = session.createProducer(dest);
			// Replies arrive on a temporary queue handled by this listener
			tempDest = session.createTemporaryQueue();
			consumer = session.createConsumer(tempDest);
			consumer.setMessageListener(this);

			System.out.println("RequestResponse start---"+this.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public void stop() {
		try {
			if (producer != null) {
				producer.close();
			}
			if (consumer != null) {
				consumer.close();
			}
			if (session != null) {
				session.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean request(Serializable request) throws Exception {
		try {
			Message msg = null;
			// Strings go out as text messages; null and every other Serializable value go as
			// object messages.
			if (request != null && request instanceof String) {
				msg = session.createTextMessage((String) request);
			} else {
				msg = session.createObjectMessage(request);
			}
			msg.setJMSReplyTo(tempDest);
			String correlationId = UUID.randomUUID().toString();
			msg.setJMSCorrelationID(correlationId);
			producer.send(msg);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a call before start while session is still null, is printed
			// and reported as false rather than thrown.
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("JMSRequest [session=");
		builder.append(session);
		builder.append(", producer=");
		builder.append(producer);
		builder.append(", consumer=");
		builder.append(consumer);
		builder.append(", tempDest=");
		builder.append(tempDest);
		builder.append("]");
		return builder.toString();
	}

	public static void main(String[] args){
	}
}

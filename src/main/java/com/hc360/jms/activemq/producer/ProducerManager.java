/*
 * Delivers one JMSMessage to ActiveMQ over a connection from the shared ConnectionManager pool.
 * send() copies and shuffles the pool, then tries each connection whose transport reports
 * connected, calling the private send(conn) until one succeeds. Each attempt opens its own
 * non-transacted, auto-acknowledge session, builds a text or object message, sends it to the
 * resolved destination and closes the session. SendMessageTask and ReSendMessageTask use the
 * boolean result to decide whether to retry.
 */
package com.hc360.jms.activemq.producer;

import com.hc360.jms.activemq.JMSMessage;
import com.hc360.jms.activemq.connection.ConnectionManager;
import com.hc360.jms.activemq.utils.Constants;
import com.hc360.statistics.StatisticsProducer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.command.ActiveMQDestination;
import org.apache.activemq.transport.Transport;
import org.apache.log4j.Logger;

public class ProducerManager {
	
	private static final Logger logger = Logger.getLogger(Constants.OPERATION);
	
	private static final Logger sendmsglog = Logger.getLogger(Constants.SENDMSG);
	
	// jms消息
	private JMSMessage jmsMessage;
	
	public ProducerManager(JMSMessage jmsMessage){
		this.jmsMessage = jmsMessage;
	}

	// Session 是一个发送或接收消息的线程
	// Session 是单线程的
	// 每次发送消息都会创建一个session,在发送完成之后进行关闭会话，理论上释放该session内申请的资源，可以解决该session
	public boolean send() {
		boolean ret = false;
		Collection<ActiveMQConnection> connlst = ConnectionManager.getConnList();
		// 连接池如果为空
		if (connlst == null || connlst.size() == 0) {
			logger.error("ActiveMQConnection 连接数为空，发送失败, 消息内容=" + jmsMessage.toString());
			StatisticsProducer.add("ActiveMQConnection 连接数为空，发送失败, 消息内容=" + jmsMessage.toString());
			return false;
		} else {
			// 随机从连接池获取连接
			List<ActiveMQConnection> randomlst = new ArrayList<ActiveMQConnection>(connlst);
			Collections.shuffle(randomlst);
			for (ActiveMQConnection conn : randomlst) {
				Transport channel = conn.getTransportChannel();
				// 连接时是否一定需要判断channel是否为空？
				if (channel.isConnected()) {
					ret = send(conn);
					// ret keeps the outcome of the last attempt, so it is false when no connection
					// was connected or every connected one failed.
					if (ret) {
						break;
					}
				}
			}
			sendmsglog.info("ProducerManager send 发送消息, 消息内容=" + jmsMessage.toString());
			return ret;
		}
	}

	private boolean send(ActiveMQConnection conn){
		boolean ret = false;
		Session session = null;
		try {
			String destinationName=jmsMessage.getDestinationName();
			// Type 2 gets the prefix, so "orders" is sent as "VirtualTopic.orders"; the same type
			// value is then passed to createDestination.
			if(jmsMessage.getDestinationType()== 2){//Virtual Topic的模式，发送时需要在文档名称前加"VirtualTopic."
				destinationName="VirtualTopic."+destinationName;
			}
			session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// Session.AUTO_ACKNOWLEDGE ： 为自动确认，客户端发送和接收消息不需要做额外的工作。哪怕是接收端发生异常，也会被当作正常发送成功。
			// Session.CLIENT_ACKNOWLEDGE： 为客户端确认。客户端接收到消息后，必须调用javax.jms.Message的acknowledge方法。jms服务器才会当作发送成功，并删除消息。
			// Session.DUPS_OK_ACKNOWLEDGE：允许副本的确认模式。一旦接收方应用程序的方法调用从处理消息处返回，会话对象就会确认消息的接收；而且允许重复确认。在需要考虑资源使用时，这种模式非常有效。
			Message msg = null;
			// Only String payloads become text messages; null and any other payload go to
			// createObjectMessage.
			if(jmsMessage.getMessage()!=null && jmsMessage.getMessage() instanceof String){
				msg = session.createTextMessage((String)jmsMessage.getMessage());
			}else{
				msg = session.createObjectMessage(jmsMessage.getMessage());
			}
			Destination destination = ActiveMQDestination.createDestination(destinationName, jmsMessage.getDestinationType());
			MessageProducer producer = session.createProducer(destination);
			producer.send(msg);
			
			ret = true;
		} catch (JMSException e) {
			logger.error("JMS发送消息失败 JMSMessage=" + jmsMessage.toString(), e);
			StatisticsProducer.add("JMS发送消息失败 JMSMessage=" + jmsMessage.toString(), e);
			return false;
		}finally{
			try{
				if(session != null){
					session.close();
				}
			}catch(JMSException e){
				e.printStackTrace();
			}
		}
		return ret;
	}

}

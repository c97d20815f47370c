/*
 * Binds one JMS session to a destination and passes each incoming message to a JMSMessageListener.
 * When the sender set a reply-to destination, it sends the listener's result back. start opens the
 * session, a non-persistent producer with no fixed destination and the consumer, then registers
 * this object as the consumer's listener. stop closes all three.
 */
package com.hc360.jms.activemq.consumer;

import com.hc360.jms.activemq.utils.Constants;
import com.hc360.statistics.Statistics;
import com.hc360.statistics.StatisticsHandler;
import com.hc360.statistics.StatisticsProducer;

import java.io.Serializable;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.log4j.Logger;

public class JMSResponse implements MessageListener {

    private static final Logger logger = Logger.getLogger(Constants.OPERATION);
    
    private static final Logger reclogger = Logger.getLogger(Constants.RECEIVEMSG);
    
    private Session session;
    private MessageProducer producer;
    private MessageConsumer consumer;

    private JMSMessageListener messageListener;

    /**
     * Object and text bodies go to doMessage(Serializable), and its result becomes the reply. Any
     * other type goes to doMessage(Message), so ret stays null.
     */
    public void onMessage(Message message) {

        Statistics statistics = StatisticsHandler.createStatistics("receive");
        
        Serializable ret = null;
        try {
            if (message instanceof ObjectMessage) {
                ObjectMessage objMsg = (ObjectMessage) message;
                Serializable obj = objMsg.getObject();
                ret = messageListener.doMessage(obj);
                reclogger.info(obj.toString());
                
            } else if (message instanceof TextMessage) {
                TextMessage texMsg = (TextMessage) message;
                ret = messageListener.doMessage(texMsg.getText());
                reclogger.info(texMsg.getText());

            } else {
                messageListener.doMessage(message); 
                reclogger.info(message.toString());
            }
        } catch (JMSException e) {
            logger.error("Consumer处理消息异常：", e);
            StatisticsProducer.add("Consumer处理消息异常：", e);
        } 
        
        try {
            // A reply is sent even when handling threw a JMSException. ret is then null, and the
            // requester gets an object message with no body.
            if (message.getJMSReplyTo() != null) {
                Message response = null;
                if (ret != null && ret instanceof String) {
                    response = session.createTextMessage((String) ret);
                } else {
                    response = session.createObjectMessage(ret);
                }
                // Copying the correlation ID lets the requester match this reply to its request.
                response.setJMSCorrelationID(message.getJMSCorrelationID());
                
                // The producer has no destination of its own, so each reply names its target here.
                producer.send(message.getJMSReplyTo(), response);
            }
        } catch (JMSException e) {
            logger.error("Consumer发送回馈消息异常：", e);
            StatisticsProducer.add("Consumer发送回馈消息异常：", e);
        }
        
        statistics.end(true);
    }
    
    
    public void start(Connection conn, String requestQueue, JMSMessageListener messageListener) throws Exception {
                
        this.messageListener = messageListener;
        
        // The session is non-transacted with automatic acknowledgement, so a message is
        // acknowledged once onMessage returns.
        session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);

        // The name is always treated as a queue, including the rewritten virtual-topic consumer
        // names.
        Destination dest = session.createQueue(requestQueue);
        
        // 回复的消息
        producer = session.createProducer(null);
        producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
        
        // The listener is set last, after the reply producer exists, because onMessage uses the
        // producer as soon as messages arrive.
        consumer = session.createConsumer(dest);
        consumer.setMessageListener(this);
    }
    
    
    public void start(Connection conn, Destination dest, JMSMessageListener messageListener) throws Exception {
        this.messageListener = messageListener;
        
        session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
        
        producer = session.createProducer(null);
        producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
        
        consumer = session.createConsumer(dest);
        consumer.setMessageListener(this);
        
        
    }
    
    
    /**
     * The null checks let this run on an instance whose start failed part way, as createConsumer
     * does.
     */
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


    @Override
    public String toString() {
        // ConsumerManager.printConsumers uses this text to list each consumer.
        return "JMSResponse [session=" + session + ", producer=" + producer
                + ", consumer=" + consumer + "]";
    }
    
    
}

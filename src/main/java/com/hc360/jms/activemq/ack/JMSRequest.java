/*
 * Sends one request to a named queue and blocks until a reply arrives on a temporary queue this
 * object listens on. start must run first: it opens a session, a producer on the request queue and
 * a consumer on a new temporary queue, with this object as that consumer's listener. request sends
 * with the temporary queue as reply-to and waits on a two-party barrier. onMessage stores the
 * reply in the shared response field and meets the same barrier, which releases the sender; stop
 * closes what start opened.
 */
package com.hc360.jms.activemq.ack;

import com.hc360.jms.activemq.utils.Constants;
import com.hc360.statistics.StatisticsProducer;

import java.io.Serializable;
import java.util.UUID;
import java.util.concurrent.CyclicBarrier;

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

/**
 * 请求消息
 *
 */
public class JMSRequest implements MessageListener{
	
	private static final Logger logger = Logger.getLogger(Constants.OPERATION);

    private Session session;
    private MessageProducer producer;
    private MessageConsumer consumer;
    private Destination tempDest;
    /**
     * Written by onMessage on the delivery thread and read by request once the barrier trips; it
     * holds one reply at a time, as request is synchronized.
     */
    private Serializable response;
    /**
     * Two parties: the thread inside request() and the delivery thread in onMessage(). Each reply
     * releases the one waiting request.
     */
    private CyclicBarrier barrier = new CyclicBarrier(2);
    
    /**
     * 回复消息 【回调函数】
     */
    public void onMessage(Message message) {
        // Cleared first so that a reply of any other message type yields null rather than the
        // previous reply.
        response = null;
        try {
        	try {
		    	if (message instanceof ObjectMessage) {
		            ObjectMessage objMsg=(ObjectMessage) message;
		            response=objMsg.getObject();
		        }else if(message instanceof TextMessage){
		        	TextMessage texMsg=(TextMessage) message;
		            response=texMsg.getText();
		        }else{
		        	logger.error("JMSRequest onMessage ... message 类型无效，不是ObjectMessage也不是TextMessage，" + message.toString());
		        	StatisticsProducer.add("JMSRequest onMessage ... message 类型无效，不是ObjectMessage也不是TextMessage，" + message.toString());
		        }
        	} finally {
        		// Every reply releases the waiting request, with null when it can't be read. response
        		// is written before await, so the requesting thread reads it after the barrier trips.
        		barrier.await();
        	}
        }catch (Exception e) {
        	logger.error("JMSRequest 接受回馈消息异常：", e);
        	StatisticsProducer.add("JMSRequest 接受回馈消息异常：", e);
		}
    }
    
    public void start(Connection conn, String requestQueue) throws Exception {
        session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
        Destination dest = session.createQueue(requestQueue);
        producer = session.createProducer(dest);
        // A temporary queue lasts as long as its connection and only that connection's sessions
        // can consume it, so replies reach this object alone.
        tempDest = session.createTemporaryQueue();
        consumer = session.createConsumer(tempDest);
        consumer.setMessageListener(this);
    }
    
    public void stop(){
    	try {
			// Each field is checked for null because stop also runs after a start that failed
			// partway, as AckManager does.
			if(producer!=null){
				producer.close();
			}
			if(consumer!=null){
				consumer.close();
			}
			if(session!=null){
				session.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 发送请求消息，回复发往临时队列，等待回复到达后返回回复内容；同一时刻只有一个请求在等待回复
     * @param request
     * @return
     * @throws Exception
     */
    public synchronized Serializable request(Serializable request) throws Exception {
        Message msg = null;
        
        // Strings go out as TextMessage and everything else, null included, as ObjectMessage;
        // onMessage reads replies of both kinds.
        if(request!=null && request instanceof String){
        	msg = session.createTextMessage((String)request);
        } else {
        	msg = session.createObjectMessage(request);
        }
        
        msg.setJMSReplyTo(tempDest);
        String correlationId = UUID.randomUUID().toString(); 
        msg.setJMSCorrelationID(correlationId);
        producer.send(msg);
        // Blocks with no timeout until onMessage receives a reply.
        barrier.await();
        return response;
    }

	@Override
	public String toString() {
		return "JMSRequest [session=" + session + ", producer=" + producer
				+ ", consumer=" + consumer + ", tempDest=" + tempDest + "]";
	}

}

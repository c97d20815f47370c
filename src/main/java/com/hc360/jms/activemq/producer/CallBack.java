/*
 * Base for per-message send callbacks: onResult hands the unwrapped payload and the send outcome
 * to the subclass's doResult, logs and swallows any exception doResult throws, then writes the
 * outcome to the send log.
 */
package com.hc360.jms.activemq.producer;

import com.hc360.jms.activemq.JMSMessage;
import com.hc360.jms.activemq.utils.Constants;

import java.io.Serializable;

import org.apache.log4j.Logger;

public abstract class CallBack {
	
	private static final Logger logger = Logger.getLogger(Constants.OPERATION);
	
	private static final Logger sendmsglog = Logger.getLogger(Constants.SENDMSG);

	public void onResult(boolean result, JMSMessage message){
		try{
			doResult(result, message.getMessage());
		}catch(Exception e){
			logger.error("JMS消息处理失败， message="+message , e);
		}
		sendmsglog.info("异步多线程发送，获取异步发送结果：是否发送成功="+result+", 消息内容="+message.toString());
	}
	public abstract void doResult(boolean result, Serializable message);
}

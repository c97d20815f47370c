/*
 * Base class for handlers: doMessage(Serializable) returns the reply body, and doMessage(Message)
 * handles other message types.
 */
package com.hc360.jms.activemq.consumer;

import java.io.Serializable;

import javax.jms.Message;

public abstract class JMSMessageListener {

    public void doMessage(Message message) {
        //默认为空方法
        //预留当消息时非object或text时做特殊处理
    }
    
    
    public abstract Serializable doMessage(Serializable message);
}

package com.hc360.jms.activemq.consumer;

import com.hc360.jms.JMSConsumer;
import com.hc360.jms.activemq.utils.Constants;

import javax.jms.Connection;

/**
 * Waits Constants.RECREATE_CONSUMER milliseconds on ConsumerManager's single-thread executor, then
 * retries starting one consumer on one connection.
 */
class ReCreateConsumer implements Runnable {
    
    private Connection conn;
    
    private JMSConsumer jconsumer;
    
    ReCreateConsumer(Connection conn, JMSConsumer jconsumer) {
        this.conn = conn;
        this.jconsumer = jconsumer;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(Constants.RECREATE_CONSUMER);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ConsumerManager.createConsumer(conn, jconsumer);
    }

}

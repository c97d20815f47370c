/*
 * Keeps one message consumer per destination name on each broker connection that ConnectionManager
 * reports, and remembers every JMSConsumer so the whole set can be rebuilt. initConsumer registers
 * a consumer and starts any missing JMSResponse per connection. createConsumer starts one, and on
 * failure queues a delayed ReCreateConsumer retry. reInitConsumer replays all registered consumers
 * against the current connections, then drops entries for connections that are gone.
 */
package com.hc360.jms.activemq.consumer;

import com.hc360.jms.JMSConsumer;
import com.hc360.jms.activemq.connection.ConnectionManager;
import com.hc360.jms.activemq.utils.Constants;
import com.hc360.statistics.StatisticsProducer;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jms.Connection;

import org.apache.activemq.ActiveMQConnection;
import org.apache.log4j.Logger;

public class ConsumerManager {
    
    private static final Logger logger = Logger.getLogger(Constants.OPERATION);
    
    /**
     * There is a single thread, so queued retries run one after another.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();
    

    /**
     * Holds every consumer passed to initConsumer, even when creation failed, so reInitConsumer
     * can try again once connections exist.
     */
    private static Set<JMSConsumer> jcset = new HashSet<JMSConsumer>();
    
    /**
     * Maps each connection to a map of destination name to started JMSResponse. An entry is added
     * only after its start succeeded.
     */
    private static Map<Connection, Map<String, JMSResponse>> consumers = new HashMap<Connection, Map<String, JMSResponse>>();
    
    
    /**
     * The consumer is registered before the connection check, so the early return still leaves it
     * for a later reInitConsumer.
     */
    public static synchronized void initConsumer(JMSConsumer jconsumer) {
        jcset.add(jconsumer);
        
        Collection<ActiveMQConnection> connlst = ConnectionManager.getConnList();
        if (connlst == null || connlst.size() == 0) {
            logger.error("ActiveMQConnection 连接数为空，consumer创建失败，连接创建后会重试");
            StatisticsProducer.add("ActiveMQConnection 连接数为空，consumer创建失败，连接创建后会重试");
            return;
        }
        
        // 按Destination创建的消费者没有名称，以Destination区分
        String destinationName = jconsumer.getDestination() != null ? jconsumer.getDestination().toString() : jconsumer.getDestinationName();
        // Example: type 2 with app "shop" and name "order" becomes
        // "Consumer.shop.VirtualTopic.order". The name is written back into jconsumer, so a repeat
        // call sees the prefix and does not wrap it twice.
        if (2 == jconsumer.getDestinationType() && !destinationName.startsWith("Consumer.")) {
            destinationName = "Consumer." + jconsumer.getAppName() + ".VirtualTopic." + destinationName;
            jconsumer.setDestinationName(destinationName);
        }
        
        for (Connection conn : connlst) {
            Map<String, JMSResponse> consumerMap = consumers.get(conn);
            JMSResponse consumer = null;
            if (consumerMap == null) {
                consumerMap = new HashMap<String, JMSResponse>();
                consumers.put(conn, consumerMap);
            } else {
                // An existing entry is reused, so calling this again for the same destination does
                // not open a second consumer on that connection.
                consumer = consumerMap.get(destinationName);
            }
            if (consumer == null) {
                consumer = createConsumer(conn, jconsumer);
            }
            // A failed start returns null and adds no entry, which lets a later initConsumer or
            // reInitConsumer create it.
            if (consumer != null) {
                consumerMap.put(destinationName, consumer);
            }
        }
        logger.info("初始化Consumer完成。。。" + printConsumers());
        System.out.println("初始化Consumer完成。。。" + printConsumers());
    }
    
    
    /**
     * Returns null instead of throwing. Each failure schedules one more delayed retry, so retries
     * repeat until a start succeeds.
     */
    static JMSResponse createConsumer(Connection conn, JMSConsumer jconsumer) {
        JMSResponse response = new JMSResponse();
        try {
            if (jconsumer.getDestination() != null) {
                response.start(conn, jconsumer.getDestination(), jconsumer.getMessageListener());
            } else {
                response.start(conn, jconsumer.getDestinationName(), jconsumer.getMessageListener());
            }
            
            logger.info("Consumer创建成功，conn=" + conn + ", JMSConsumer=" + jconsumer.toString());
            StatisticsProducer.add("Consumer创建成功，conn=" + conn + ", JMSConsumer=" + jconsumer.toString());
        } catch (Exception e) {
            logger.error("Consumer创建失败，已经提交重试，conn=" + conn, e);
            StatisticsProducer.add("Consumer创建失败，已经提交重试，conn=" + conn, e);
            response.stop();
            executorService.submit(new ReCreateConsumer(conn, jconsumer));
            return null;
        }
        return response;
    }
    
    
    public static synchronized void reInitConsumer() {
        if (jcset != null && jcset.size() > 0) {
            Iterator<JMSConsumer> ite = jcset.iterator();
            while (ite.hasNext()) {
                // initConsumer holds the same class lock, so this nested call re-enters without
                // blocking.
                initConsumer(ite.next());
            }
            
            Collection<ActiveMQConnection> connlst = ConnectionManager.getConnList();
            // Removing through the iterator avoids a ConcurrentModificationException while walking
            // the key set.
            Iterator<Connection> connIte = consumers.keySet().iterator();
            while (connIte.hasNext()) {
                Connection conns = connIte.next();
                if (!connlst.contains(conns)) {
                    connIte.remove();
                    logger.error("移除不可用连接的Consumer信息，以防发生内存泄漏");
                    StatisticsProducer.add("移除不可用连接的Consumer信息，以防发生内存泄漏");
                }
            }
            
            logger.error("连接发生改变，重新检查并为新连接创建Consumer " + printConsumers());
            StatisticsProducer.add("连接发生改变，重新检查并为新连接创建Consumer " + printConsumers());
        } else {
            System.out.println("连接发生改变，重新检查并为新连接创建Consumer,Consumer is null, not need create!!");
            logger.error("连接发生改变，重新检查并为新连接创建Consumer,Consumer is null, not need create!!");
        }
    }
    
    
    public static String printConsumers() {
        StringBuffer sb = new StringBuffer();
        int num = 0;
        sb.append(System.getProperty("line.separator"));
        for (Map.Entry<Connection, Map<String, JMSResponse>> conns : consumers.entrySet()) {
            sb.append("conn= " + conns.getKey().toString()).append(System.getProperty("line.separator"));
            for (Map.Entry<String, JMSResponse> dests : conns.getValue().entrySet()) {
                sb.append("------destinationName=" + dests.getKey()).append(", consumer=").append(dests.getValue().toString()).append(System.getProperty("line.separator"));
                num = num + 1;
            }
        }
        // The header is inserted at the front last, because the consumer count is only known after
        // the loop.
        sb.insert(0, System.getProperty("line.separator") + "连接数=" + ConnectionManager.getConnList().size() + ", 共创建Consumer个数=" + num);
        return sb.toString();
    }
    
    
}

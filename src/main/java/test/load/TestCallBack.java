/*
 * Records asynchronous send latency under the label send-callback, measured from the message's
 * stored time to the moment the producer's callback fires.
 */
package test.load;

import com.hc360.jms.activemq.producer.CallBack;
import com.hc360.statistics.Statistics;
import com.hc360.statistics.StatisticsHandler;

import java.io.Serializable;

public class TestCallBack extends CallBack{
    public void doResult(boolean result, Serializable message) {
		try {
			Statistics statistics = StatisticsHandler.createStatistics("send-callback");
	        if(message instanceof MyMessage){
	        	long time = System.currentTimeMillis();
	        	// For example, a stored time of 1000 and a callback at 1250 records 250 ms.
	        	time = time - ((MyMessage)message).getTime();
	        	statistics.end(true,time);
	        }else{
		        // Other payload types are only reported on the console and add no statistic.
		        System.out.println("发送的信息实体类型无效，不是MyMessage");
	        }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}

/*
 * Measures receive latency: for each incoming MyMessage, it records under receive-load the
 * milliseconds since the message's stored time.
 */
package test.load;

import com.hc360.jms.activemq.consumer.JMSMessageListener;
import com.hc360.statistics.Statistics;
import com.hc360.statistics.StatisticsHandler;

import java.io.Serializable;

public class TestMessageListener extends JMSMessageListener{
	 public Serializable doMessage(Serializable obj) {
		 try{
		        Statistics statistics = StatisticsHandler.createStatistics("receive-load");
		        if(obj instanceof MyMessage){
		        	long time = System.currentTimeMillis();
		        	time = time - ((MyMessage)obj).getTime();
		        	statistics.end(true,time);
		        }
		 }catch(Exception e){
			 e.printStackTrace();
		 }
	        // The message is returned unchanged even when it is not a MyMessage or the recording
	        // throws.
	        return obj;
	    }
}

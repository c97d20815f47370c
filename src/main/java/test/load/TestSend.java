/*
 * Drives load tests against the a-0load queue in four send styles. Each style creates a producer
 * and loops over MyMessage instances stamped with the current time. Every iteration records a
 * send-load statistic, while receive and callback latency are measured elsewhere from the same
 * timestamp. main first sends an init message and calls AckManager for a-0load, then times a
 * synchronous run and waits.
 */
package test.load;

import com.hc360.jms.JMSProducer;
import com.hc360.jms.activemq.ActiveMQ;
import com.hc360.jms.activemq.ack.AckManager;
import com.hc360.statistics.Statistics;
import com.hc360.statistics.StatisticsHandler;

public class TestSend{
	//同步发送
	public static void exeSynchSend()throws Exception{
		JMSProducer jpq = ActiveMQ.createProducer("appname","a-0load",(byte)1);
		for(int i=0;i<1000;i++){
			long time = System.currentTimeMillis();
	        Statistics statistics = StatisticsHandler.createStatistics("send-load");
	        boolean ret = jpq.synchSend(new MyMessage("synchSend",time));
	        // Success is recorded exactly as the synchronous send reports it.
	        statistics.end(ret);
		}
	}
	//异步发送
	public static void exeAsynchSend()throws Exception{
		JMSProducer jpq = ActiveMQ.createProducer("appname","a-0load",(byte)1);
		for(int i=0;i<100;i++){
			long time = System.currentTimeMillis();
	        Statistics statistics = StatisticsHandler.createStatistics("send-load");
	        jpq.asynchSend(new MyMessage("asynchSend",time),new TestCallBack());
	        // Success is recorded right after the hand-off, and delivery latency comes from
	        // TestCallBack under send-callback.
	        statistics.end(true);
		}
	}
	//同步请求响应
	public static void exeSynchResponse()throws Exception{
		JMSProducer jpq = ActiveMQ.createProducer("appname","a-0load",(byte)1);
		for(int i=0;i<100;i++){
			long time = System.currentTimeMillis();
	        Statistics statistics = StatisticsHandler.createStatistics("send-load");
	        jpq.synchResponse(new MyMessage("synchResponse",time));
	        statistics.end(true);
		}
	}
	//异步请求响应
	public static void exeAsynchResponse()throws Exception{
		JMSProducer jpq = ActiveMQ.createProducer("appname","a-0load",(byte)1);
		for(int i=0;i<100;i++){
			long time = System.currentTimeMillis();
	        Statistics statistics = StatisticsHandler.createStatistics("send-load");
	        jpq.asynchResponse(new MyMessage("asynchResponse",time),new test.TestMessageListener());
	        statistics.end(true);
		}
	}
	
	public static void main(String args[]){
		try{
			JMSProducer jpq = ActiveMQ.createProducer("appname","a-0load-init",(byte)1);
			jpq.synchSend(new String("init"));
			AckManager.getJMSRequestResponse("a-0load",new test.TestMessageListener());
		}catch(Exception e1){
			e1.printStackTrace();
		}
		
		long start = System.currentTimeMillis();
		try{
			exeSynchSend();

			// The printed time covers only the 1000 synchronous sends, because start is taken
			// after the init steps.
			System.out.println("--------------------use-time="+(System.currentTimeMillis()-start));

			// Holds the main thread for 60 seconds before main returns.
			Thread.sleep(60000);
		}catch(Exception e){
			 e.printStackTrace();
	    }
	}
}

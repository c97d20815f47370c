/*
 * Exercises StatisticsHandler after configuration: starts it with a name, a 1000 ms value and
 * {50,80}, records 300 "receive" and 300 "send" increments (200 true, 100 false), then keeps the
 * JVM alive for 60 seconds.
 */
package com.hc360.statistics;

import com.hc360.jms.activemq.utils.ConfigureNotify;

public class TestStatistics {
	public static void main(String[] args) {
		ConfigureNotify.configure();//must configure
		StatisticsHandler.start("statistics", 1000*1, new long[]{50,80});
		for(int i=0;i<100;i++){
			StatisticsHandler.increment("receive");
			StatisticsHandler.increment("receive");
			StatisticsHandler.increment("receive");
			StatisticsHandler.increment("send", true);
			StatisticsHandler.increment("send", true);
			StatisticsHandler.increment("send", false);
		}
		System.out.println("main sleep....");
		try {Thread.sleep(1000*60);} catch (InterruptedException e) {e.printStackTrace();}
	}
}

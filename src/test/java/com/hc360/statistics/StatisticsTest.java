/*
 * Starts a broker with reports every 300 ms and sending turned on, consumes the statistics queue
 * with a Collector, and copies every rendered message of the statistics logger into a shared
 * buffer. Checks wait on that buffer or queue, since reports come from a timer thread and each
 * holds only the counts since the previous one.
 */
package com.hc360.statistics;

import com.hc360.jms.BrokerSupport;
import com.hc360.jms.BrokerSupport.Collector;
import com.hc360.jms.JMSConsumer;
import com.hc360.jms.activemq.ActiveMQ;
import com.hc360.jms.activemq.utils.Constants;

import java.io.Serializable;

import org.apache.activemq.broker.BrokerService;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The reporter that ActiveMQ starts writes the counts to the statistics log and sends them,
 * then the important events, to queue jms-statistcs.
 */
public class StatisticsTest {

	private static BrokerService broker;

	/**
	 * StringBuffer is synchronized, so the timer thread can append while the test thread searches
	 * it.
	 */
	private static final StringBuffer log = new StringBuffer();

	private static final Collector queue = new Collector();

	@BeforeClass
	public static void start() throws Exception {
		int port = BrokerSupport.freePort();
		broker = BrokerSupport.startBroker(port);
		BrokerSupport.writeConfig("BROKER_URI0=" + BrokerSupport.uri(port), "STATISTICS_INTERVAL=300",
				"SEND_STATISTICS=true");
		ActiveMQ.initConsumer(new JMSConsumer("app", Constants.JMS_STATISTCS, (byte) 1, queue));
		Logger.getLogger(Constants.STATISTICS).addAppender(new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				log.append(event.getRenderedMessage()).append('\n');
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
	}

	@AfterClass
	public static void stop() throws Exception {
		broker.stop();
	}

	private static void awaitLog(String... lines) throws Exception {
		for (String line : lines) {
			// The trailing newline means the expected line must end there, so extra fields after
			// it do not match.
			BrokerSupport.await(line, () -> log.indexOf(line + "\n") >= 0);
		}
	}

	@Test
	public void countsAreReportedToTheLogAndTheQueueFollowedByImportantEvents() throws Exception {
		assertTrue(ActiveMQ.createProducer("app", "stat-q", (byte) 1).synchSend("s"));
		// No time is given, so calls and failure become 1 while every time bucket stays 0, as the
		// expected line shows.
		StatisticsHandler.increment("failing", false);
		StatisticsProducer.add("event-x 事件");
		awaitLog("failing: calls=1, success=0, failure=1, <=500ms=0, <=1000ms=0, <=3000ms=0, >3000ms=0");
		// (?s) lets .* cross line breaks; the synchSend above is counted under send-stat-q.
		assertTrue(log.toString(), log.toString().matches("(?s).*\nsend-stat-q: calls=1, success=1, failure=0, .*"));
		boolean statistics = false;
		boolean important = false;
		long end = System.currentTimeMillis() + 10000;
		// Reads queue messages until one report with the failing count and one important event
		// have both been seen; unrelated reports in between are skipped.
		while (!statistics || !important) {
			assertTrue("timed out waiting on " + Constants.JMS_STATISTCS, System.currentTimeMillis() < end);
			Serializable next = queue.next();
			assertNotNull("no more messages on " + Constants.JMS_STATISTCS, next);
			String message = next.toString();
			statistics |= message.contains("type=statistics") && message.contains("failing: calls=1");
			important |= message.contains("type=important") && message.contains("event-x 事件");
		}
	}

	@Test
	public void withoutTheSettingEventsAreSkipped() {
		String setting = Constants.SEND_STATISTICS;
		// Passes only if add returns without throwing when the setting is null; the finally
		// restores it for the other tests.
		Constants.SEND_STATISTICS = null;
		try {
			StatisticsProducer.add("skipped");
		} finally {
			Constants.SEND_STATISTICS = setting;
		}
	}

	@Test
	public void timesFallIntoTheFirstLimitTheyDoNotPass() throws Exception {
		// a second start while the reporter runs changes nothing
		StatisticsHandler.start(Constants.STATISTICS, 100000, new long[] { 1 });
		// The second start is ignored, so the buckets stay those of the first start rather than
		// one 1 ms limit, as the expected lines below show.
		for (long time : new long[] { 500, 501, 1000, 1001, 3000, 3001 }) {
			// Only the 1000 ms call is marked failed; 1000 is not greater than 1000, so it lands
			// in <=1000ms, while 1001 moves on to <=3000ms.
			StatisticsHandler.createStatistics("edge" + time).end(time != 1000, time);
		}
		awaitLog("edge500: calls=1, success=1, failure=0, <=500ms=1, <=1000ms=0, <=3000ms=0, >3000ms=0",
				"edge501: calls=1, success=1, failure=0, <=500ms=0, <=1000ms=1, <=3000ms=0, >3000ms=0",
				"edge1000: calls=1, success=0, failure=1, <=500ms=0, <=1000ms=1, <=3000ms=0, >3000ms=0",
				"edge1001: calls=1, success=1, failure=0, <=500ms=0, <=1000ms=0, <=3000ms=1, >3000ms=0",
				"edge3000: calls=1, success=1, failure=0, <=500ms=0, <=1000ms=0, <=3000ms=1, >3000ms=0",
				"edge3001: calls=1, success=1, failure=0, <=500ms=0, <=1000ms=0, <=3000ms=0, >3000ms=1");
	}
}

/*
 * Points the settings at a free port where no broker runs yet. Tests run in name order: test1 sees
 * every send style fail, and test2 registers a consumer, starts the broker on that port and waits
 * for the client to connect by itself.
 */
package com.hc360.jms;

import com.hc360.jms.BrokerSupport.Collector;
import com.hc360.jms.BrokerSupport.Results;
import com.hc360.jms.activemq.ActiveMQ;
import com.hc360.jms.activemq.JMSMessage;
import com.hc360.jms.activemq.ack.AckManager;
import com.hc360.jms.activemq.connection.ConnectionManager;
import com.hc360.jms.activemq.utils.Constants;

import java.util.concurrent.TimeUnit;

import org.apache.activemq.broker.BrokerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The broker is down at first: sends fail, then the connection is made once it comes up.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReconnectTest {

	private static int port;

	private static BrokerService broker;

	@BeforeClass
	public static void configure() throws Exception {
		port = BrokerSupport.freePort();
		BrokerSupport.writeConfig("BROKER_URI0=" + BrokerSupport.uri(port));
	}

	@AfterClass
	public static void stop() throws Exception {
		broker.stop();
	}

	@Test
	public void test1WithoutBrokerSendsFailAndCallBackHearsAfterTheLastResend() throws Exception {
		JMSProducer producer = ActiveMQ.createProducer("app", "rc-q", (byte) 1);
		assertFalse(producer.synchSend("lost"));
		assertNull(producer.synchResponse("ask"));
		// With no connection, a response request built by hand is refused with false.
		assertFalse(AckManager.asynchResponse(new JMSMessage("app", "rc-q", (byte) 1, new Collector())));
		Results results = new Results();
		long start = System.currentTimeMillis();
		producer.asynchSend("late", results);
		assertEquals("false:late", results.results.poll(10, TimeUnit.SECONDS));
		long took = System.currentTimeMillis() - start;
		// The failed result only comes after the resends; e.g. were SEND_RETRY_NUM 3 and
		// RESEND_MESSAGE 50, it must take at least 100 ms.
		assertTrue("callback after " + took + " ms", took >= (Constants.SEND_RETRY_NUM - 1) * Constants.RESEND_MESSAGE);
		// No second result may follow the false one.
		assertNull(results.results.poll(500, TimeUnit.MILLISECONDS));
	}

	@Test
	public void test2ConnectionIsRetriedAndConsumersCreatedOnIt() throws Exception {
		Collector collector = new Collector();
		// The consumer is registered while the broker is still down; the test needs it created
		// once the connection is made.
		ActiveMQ.initConsumer(new JMSConsumer("app", "rc-q", (byte) 1, collector));
		broker = BrokerSupport.startBroker(port);
		BrokerSupport.await("reconnect", () -> ConnectionManager.getConnList().size() == 1);
		JMSProducer producer = ActiveMQ.createProducer("app", "rc-q", (byte) 1);
		assertTrue(producer.synchSend("after"));
		assertEquals("after", collector.next());
	}
}

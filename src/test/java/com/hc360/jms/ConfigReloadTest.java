/*
 * Starts two in-memory brokers and lists them under BROKER_URI0 and BROKER_URI2, leaving a gap at
 * 1, then registers one consumer. Tests run in name order: test1 checks that the gap stops the
 * list after the first broker, and test2 rewrites the settings and relies on that same consumer to
 * receive.
 */
package com.hc360.jms;

import com.hc360.jms.BrokerSupport.Collector;
import com.hc360.jms.activemq.ActiveMQ;
import com.hc360.jms.activemq.connection.ConnectionManager;
import com.hc360.jms.activemq.utils.Constants;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The settings are read from the configuration centre and read again when they change.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConfigReloadTest {

	private static BrokerService a;

	private static BrokerService b;

	private static String uriA;

	private static String uriB;

	private static Collector collector = new Collector();

	@BeforeClass
	public static void start() throws Exception {
		int portA = BrokerSupport.freePort();
		a = BrokerSupport.startBroker(portA);
		int portB = BrokerSupport.freePort();
		b = BrokerSupport.startBroker(portB);
		uriA = BrokerSupport.uri(portA);
		uriB = BrokerSupport.uri(portB);
		BrokerSupport.writeConfig("BROKER_URI0=" + uriA, "BROKER_URI2=" + uriB);
		ActiveMQ.initConsumer(new JMSConsumer("app", "reload-q", (byte) 1, collector));
	}

	@AfterClass
	public static void stop() throws Exception {
		a.stop();
		b.stop();
	}

	@Test
	public void test1BrokerUrisAreReadUpToTheFirstMissingKey() {
		assertEquals(List.of(uriA), Constants.BROKER_URI_LIST);
		assertEquals(1, ConnectionManager.getConnList().size());
	}

	@Test
	public void test2AChangeConnectsTheNewBrokerWithItsConsumers() throws Exception {
		// BROKER_URI0 is repeated because writeConfig rewrites the whole file; the new
		// SEND_THREAD_NUM shows other settings reload too.
		BrokerSupport.writeConfig("BROKER_URI0=" + uriA, "BROKER_URI1=" + uriB, "SEND_THREAD_NUM=2");
		// The reload is noticed asynchronously, so the test polls for up to ten seconds until both
		// connections exist.
		BrokerSupport.await("reload", () -> ConnectionManager.getConnList().size() == 2);
		assertEquals(2, Constants.SEND_THREAD_NUM);
		JMSProducer producer = ActiveMQ.createProducer("app", "reload-q", (byte) 1);
		Set<Object> sent = new HashSet<Object>();
		Set<Object> got = new HashSet<Object>();
		for (int i = 0; i < 4; i++) {
			assertTrue(producer.synchSend("r" + i));
			sent.add("r" + i);
		}
		for (int i = 0; i < 4; i++) {
			// All four sends must reach the one Collector whichever connection carried them.
			got.add(collector.next());
		}
		assertEquals(sent, got);
		// Broker b must now hold exactly one consumer of reload-q, the consumer registered in
		// start recreated on the new connection.
		assertEquals(1, b.getDestination(new ActiveMQQueue("reload-q")).getConsumers().size());
	}
}

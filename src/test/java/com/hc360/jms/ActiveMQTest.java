/*
 * Runs the producer and consumer API of ActiveMQ end to end against one in-memory broker.
 * Consumers registered through ActiveMQ.initConsumer stay for the rest of the class, so each test
 * uses destination names of its own. Most waits go through Collector.next, which gives null after
 * ten seconds, so a lost message fails an equality rather than hanging.
 */
package com.hc360.jms;

import com.hc360.jms.BrokerSupport.Collector;
import com.hc360.jms.BrokerSupport.Results;
import com.hc360.jms.activemq.ActiveMQ;
import com.hc360.jms.activemq.consumer.JMSMessageListener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import test.load.MyMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Sending, request-reply and consuming against one broker, two connections to it.
 */
public class ActiveMQTest {

	private static BrokerService broker;

	@BeforeClass
	public static void start() throws Exception {
		int port = BrokerSupport.freePort();
		broker = BrokerSupport.startBroker(port);
		// The settings have to be on disk before the first ActiveMQ call in this JVM reads them.
		BrokerSupport.writeConfig("BROKER_URI0=" + BrokerSupport.uri(port), "BROKER_URI_CONN=2");
	}

	@AfterClass
	public static void stop() throws Exception {
		broker.stop();
	}

	/**
	 * Registers a Collector as consumer and hands it back so the test can poll what arrives.
	 */
	private static Collector consume(String app, String dest, byte type) throws Exception {
		Collector collector = new Collector();
		ActiveMQ.initConsumer(new JMSConsumer(app, dest, type, collector));
		return collector;
	}

	@Test
	public void synchSendPutsTextAndObjectsOnTheQueue() throws Exception {
		Collector collector = consume("app", "sync-q", (byte) 1);
		JMSProducer producer = ActiveMQ.createProducer("app", "sync-q", (byte) 1);
		assertTrue(producer.synchSend("text"));
		assertTrue(producer.synchSend(new MyMessage("object", 7)));
		// The text and the object are expected in send order from this single consumer.
		assertEquals("text", collector.next());
		assertEquals("MyMessage [message=object, time=7]", collector.next().toString());
		// Each pair must make createProducer throw; fail raises an AssertionError, which is not an
		// Exception, so the catch cannot swallow it.
		for (String[] names : new String[][] { { "", "q" }, { null, "q" }, { "app", "" }, { "app", null } }) {
			try {
				ActiveMQ.createProducer(names[0], names[1], (byte) 1);
				fail("accepted " + names[0] + ", " + names[1]);
			} catch (Exception expected) {
			}
		}
	}

	@Test
	public void everyVirtualTopicSendReachesEveryApp() throws Exception {
		Collector app1 = consume("app1", "vt", (byte) 2);
		Collector app2 = consume("app2", "vt", (byte) 2);
		JMSProducer producer = ActiveMQ.createProducer("sender", "vt", (byte) 2);
		assertTrue(producer.synchSend("v1"));
		assertTrue(producer.synchSend("v2"));
		for (Collector app : new Collector[] { app1, app2 }) {
			// Set.of throws on a duplicate or a null element, so a message heard twice or a
			// timeout fails here.
			Set<Object> got = new HashSet<Object>(Set.of(app.next(), app.next()));
			assertEquals(Set.of("v1", "v2"), got);
		}
	}

	@Test
	public void eachAsynchSendIsSentOnceWithItsOwnCallBack() throws Exception {
		Collector collector = consume("app", "async-q", (byte) 1);
		JMSProducer producer = ActiveMQ.createProducer("app", "async-q", (byte) 1);
		Results results = new Results();
		Set<Object> expected = new HashSet<Object>();
		Set<Object> heard = new HashSet<Object>();
		// Ten sends share one Results instance, so each result is told apart only by its message
		// text, e.g. true:m3 for the fourth.
		for (int i = 0; i < 10; i++) {
			producer.asynchSend("m" + i, results);
			expected.add("m" + i);
			heard.add("true:m" + i);
		}
		Set<Object> got = new HashSet<Object>();
		Set<Object> gotResults = new HashSet<Object>();
		for (int i = 0; i < 10; i++) {
			got.add(collector.next());
			// A result that never comes gives null here, which makes the set differ from heard.
			gotResults.add(results.results.poll(10, TimeUnit.SECONDS));
		}
		assertEquals(expected, got);
		assertEquals(heard, gotResults);
		// Half a second of silence after all ten arrivals shows no message was delivered a second
		// time.
		assertNull(collector.none());
	}

	/**
	 * Written by the consumer, but can't be read back by the requester.
	 */
	static class Unreadable implements Serializable {
		/**
		 * Java serialization calls this private hook while reading, so any attempt to deserialize
		 * an instance fails with this IOException.
		 */
		private void readObject(ObjectInputStream in) throws IOException {
			throw new IOException("unreadable");
		}
	}

	/**
	 * The timeout keeps a blocked synchResponse from hanging the whole run.
	 */
	@Test(timeout = 30000)
	public void synchResponseReturnsTheConsumersReply() throws Exception {
		consume("app", "rr-q", (byte) 1);
		JMSProducer producer = ActiveMQ.createProducer("app", "rr-q", (byte) 1);
		assertEquals("re:a", producer.synchResponse("a"));
		assertEquals("re:b", producer.synchResponse("b"));
		// threads asking at once each get their own reply
		ExecutorService threads = Executors.newFixedThreadPool(4);
		Future<?>[] replies = new Future<?>[4];
		for (int i = 0; i < replies.length; i++) {
			// Each thread gets a producer of its own; the reply for c2 must come back to the
			// thread that asked c2.
			JMSProducer own = ActiveMQ.createProducer("app", "rr-q", (byte) 1);
			String ask = "c" + i;
			replies[i] = threads.submit((Callable<Serializable>) () -> own.synchResponse(ask));
		}
		for (int i = 0; i < replies.length; i++) {
			// Futures are checked in submit order, each within ten seconds, so a crossed or lost
			// reply fails the matching index.
			assertEquals("re:c" + i, replies[i].get(10, TimeUnit.SECONDS));
		}
		threads.shutdown();
		// a reply that can't be read gives null
		ActiveMQ.initConsumer(new JMSConsumer("app", "rr-bad-q", (byte) 1, new JMSMessageListener() {
			@Override
			public Serializable doMessage(Serializable message) {
				return new Unreadable();
			}
		}));
		assertNull(ActiveMQ.createProducer("app", "rr-bad-q", (byte) 1).synchResponse("d"));
	}

	@Test
	public void asynchResponseHandsTheReplyToTheListener() throws Exception {
		consume("app", "arr-q", (byte) 1);
		JMSProducer producer = ActiveMQ.createProducer("app", "arr-q", (byte) 1);
		Collector replies = new Collector();
		// This Collector receives the consumer's replies, not the requests, so it fills with re:x
		// and re:y in either order.
		producer.asynchResponse("x", replies);
		producer.asynchResponse("y", replies);
		assertEquals(Set.of("re:x", "re:y"), Set.of(replies.next(), replies.next()));
		// a reply the listener fails on at first is delivered again
		consume("app", "arr-again-q", (byte) 1);
		// Throws on the first reply only; the test then needs the same reply again within ten
		// seconds.
		Collector again = new Collector() {
			private boolean failed;

			@Override
			public Serializable doMessage(Serializable message) {
				if (!failed) {
					failed = true;
					throw new IllegalStateException("first delivery");
				}
				return super.doMessage(message);
			}
		};
		ActiveMQ.createProducer("app", "arr-again-q", (byte) 1).asynchResponse("z", again);
		assertEquals("re:z", again.next());
	}

	@Test
	public void consumerOfADestinationGetsEveryMessageAndBadArgumentsThrow() throws Exception {
		Collector collector = new Collector();
		// These consumers are built from a destination object rather than a name and type, yet the
		// producer still addresses them by name.
		ActiveMQ.initConsumer(new JMSConsumer("app", new ActiveMQQueue("dest-q"), collector));
		Collector other = new Collector();
		ActiveMQ.initConsumer(new JMSConsumer("app", new ActiveMQQueue("dest-q2"), other));
		JMSProducer producer = ActiveMQ.createProducer("app", "dest-q", (byte) 1);
		for (int i = 0; i < 4; i++) {
			assertTrue(producer.synchSend("d" + i));
		}
		Set<Object> got = new HashSet<Object>();
		for (int i = 0; i < 4; i++) {
			got.add(collector.next());
		}
		assertEquals(Set.of("d0", "d1", "d2", "d3"), got);
		assertTrue(ActiveMQ.createProducer("app", "dest-q2", (byte) 1).synchSend("e"));
		assertEquals("e", other.next());
		// Empty or null application, empty destination and null listener must each make the
		// JMSConsumer constructor itself throw, before any registration.
		Object[][] bad = { { "", "q", collector }, { null, "q", collector }, { "app", "", collector },
				{ "app", "q", null } };
		for (Object[] args : bad) {
			try {
				new JMSConsumer((String) args[0], (String) args[1], (byte) 1, (Collector) args[2]);
				fail("accepted " + args[0] + ", " + args[1] + ", " + args[2]);
			} catch (Exception expected) {
			}
		}
	}
}

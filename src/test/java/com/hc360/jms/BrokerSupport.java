/*
 * Gives the tests a free loopback port, an in-memory broker on it, the URI to reach it, the
 * settings files ActiveMQ reads, a polling wait and two recorders: Collector for messages and
 * replies, Results for send callbacks.
 */
package com.hc360.jms;

import com.hc360.jms.activemq.consumer.JMSMessageListener;
import com.hc360.jms.activemq.producer.CallBack;

import java.io.File;
import java.io.Serializable;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.activemq.broker.BrokerService;

import static org.junit.Assert.assertTrue;

/**
 * Brokers on loopback and the settings of project "jms" for the tests. Each test class runs in a
 * JVM of its own, so each one writes its settings before it first uses ActiveMQ.
 */
public class BrokerSupport {

	public static int freePort() throws Exception {
		// Port 0 lets the system pick a free port; try-with-resources closes the socket before the
		// number is returned, so the broker can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	public static BrokerService startBroker(int port) throws Exception {
		BrokerService broker = new BrokerService();
		// The port in the name keeps two brokers in one JVM, as in ConfigReloadTest, under
		// distinct names.
		broker.setBrokerName("test" + port);
		// Messages live in memory only, so nothing carries over from one run to the next.
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://localhost:" + port);
		broker.start();
		broker.waitUntilStarted();
		return broker;
	}

	public static String uri(int port) {
		// trustAllPackages lets the ActiveMQ client deserialize object messages of any class, such
		// as MyMessage and ActiveMQTest.Unreadable.
		return "tcp://localhost:" + port + "?jms.trustAllPackages=true";
	}

	/**
	 * Writes jms-config.properties (the given lines override the defaults) and a quiet
	 * jms-log4j.properties to the folder that the configuration centre reads.
	 */
	public static void writeConfig(String... lines) throws Exception {
		String dir = System.getProperty("configcentre.dir");
		if (dir == null) {
			// Only the first call in a JVM makes the folder; the system property makes every later
			// call reuse it.
			dir = Files.createTempDirectory("configcentre").toString();
			System.setProperty("configcentre.dir", dir);
		}
		File jms = new File(dir, "jms");
		jms.mkdirs();
		List<String> config = new ArrayList<String>(List.of("BROKER_URI_CONN=1", "JMS_CLIENT=jms-client",
				"ACTIVEMQ_USERNAME=", "ACTIVEMQ_PASSWORD=", "ACTIVEMQ_SEND_TIMEOUT=1000", "CONNECTION_RECONNECT=500",
				"RECREATE_CONSUMER=500", "SEND_THREAD_NUM=5", "RESEND_MESSAGE=50", "STATISTICS_INTERVAL=60000",
				"RECEIVE_TIMEOUT=10", "SEND_STATISTICS=false"));
		// The whole file is rewritten on each call, so an override from an earlier call is lost
		// unless it is passed again.
		config.addAll(List.of(lines));
		Files.write(new File(jms, "jms-config.properties").toPath(), config, StandardCharsets.UTF_8);
		// Root logging at WARN keeps runs quiet while logger statistics stays at INFO for its
		// reports.
		Files.write(new File(jms, "jms-log4j.properties").toPath(), List.of("log4j.rootLogger=WARN, console",
				"log4j.logger.statistics=INFO", "log4j.appender.console=org.apache.log4j.ConsoleAppender",
				"log4j.appender.console.layout=org.apache.log4j.PatternLayout",
				"log4j.appender.console.layout.ConversionPattern=%-5p [%c] %m%n"), StandardCharsets.UTF_8);
	}

	public static void await(String what, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// A condition already true returns at once; otherwise it is polled every 50 ms for up to
		// ten seconds.
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/**
	 * Keeps every message it gets and answers "re:" + message.
	 */
	public static class Collector extends JMSMessageListener {
		public final BlockingQueue<Serializable> messages = new LinkedBlockingQueue<Serializable>();

		@Override
		public Serializable doMessage(Serializable message) {
			messages.add(message);
			return "re:" + message;
		}

		public Serializable next() throws InterruptedException {
			return messages.poll(10, TimeUnit.SECONDS);
		}

		public Serializable none() throws InterruptedException {
			// Expected to give null: waits half a second for a message that should not come.
			return messages.poll(500, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Keeps every result it hears as "result:message".
	 */
	public static class Results extends CallBack {
		public final BlockingQueue<String> results = new LinkedBlockingQueue<String>();

		@Override
		public void doResult(boolean result, Serializable message) {
			results.add(result + ":" + message);
		}
	}
}

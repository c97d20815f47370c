/*
 * JUnit 3 style test case that sends one message through each of the four JMSProducer modes
 * against the queue "a-0load": synchronous and asynchronous send, and synchronous and asynchronous
 * request-reply. Its constructor prepares the request and request-response objects for that queue
 * first, so the tests reuse them instead of creating them on first use.
 */
package com.hc360.jms;

import com.hc360.jms.activemq.ActiveMQ;
import com.hc360.jms.activemq.ack.AckManager;

import junit.framework.TestCase;

import org.junit.Test;

import test.TestMessageListener;
import test.load.MyMessage;
import test.load.TestCallBack;

public class JMSProducerTest extends TestCase{
	
	JMSProducer jpq = null;
	
	public JMSProducerTest(String test) {
		// The no-argument constructor does all the broker setup, then setName picks the test
		// method JUnit runs.
		this();
		setName(test);
		System.out.println("init........1.......");
	}

	public JMSProducerTest() {
		try {
			System.out.println("init.......2........");
			// Calling createProducer loads ActiveMQ, whose static block reads configuration and
			// starts statistics before AckManager is used below.
			ActiveMQ.createProducer("appname", "a-0load-init", (byte)1);
			AckManager.getJMSRequest("a-0load");
			AckManager.getJMSRequestResponse("a-0load", new TestMessageListener());
			System.out.println("init......3.........");
			jpq = ActiveMQ.createProducer("appname", "a-0load", (byte)1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("JMSProducerTest...............");
	}
	
	@Test
	public void test() {
		fail("Not yet implemented");
	}
	
	@Test
	public void testSynchSend() {
		
		try {
			long time = System.currentTimeMillis();
			jpq.synchSend(new MyMessage("synchSend", time));
		} catch (Exception e) {
			e.printStackTrace();
			fail("Not yet implemented");
		}
	}

	@Test
	public void testAsynchSend() {
		try {
			long time = System.currentTimeMillis();
			jpq.asynchSend(new MyMessage("asynchSend", time), new TestCallBack());
		} catch (Exception e) {
			e.printStackTrace();
			fail("Not yet implemented");
		}
	}

	@Test
	public void testSynchResponse() {
		try {
			long time = System.currentTimeMillis();
			jpq.synchResponse(new MyMessage("synchResponse", time));
		} catch (Exception e) {
			e.printStackTrace();
			fail("Not yet implemented");
		}
	}
	
	@Test
	public void testAsynchResponse() {
		try {
			long time = System.currentTimeMillis();
			jpq.asynchResponse(new MyMessage("asynchResponse", time), new TestMessageListener());
		} catch (Exception e) {
			e.printStackTrace();
			fail("Not yet implemented");
		}
	}

}

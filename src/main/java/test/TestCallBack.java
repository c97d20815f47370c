/*
 * Async-send callback that prints whether the send succeeded and the message's toString.
 */
package test;

import com.hc360.jms.activemq.producer.CallBack;

import java.io.Serializable;

public class TestCallBack extends CallBack {

	@Override
	public void doResult(boolean result, Serializable message) {
		System.out.println("获取异步发送结果：是否发送成功="+result+", 消息内容="+message.toString());
	}

}

/*
 * Serializable record of a sender, a type and a message for the statistics queue; it has no
 * getters, so readers see its fields only through toString.
 */
package com.hc360.statistics;

import java.io.Serializable;

/**
 * 发往统计队列的消息：发送者(ip-主机名)、类型(statistics或important)和内容
 *
 */
public class StatisticsConsumer implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ips;

	private String type;

	private String message;

	public StatisticsConsumer(String ips, String type, String message) {
		this.ips = ips;
		this.type = type;
		this.message = message;
	}

	@Override
	public String toString() {
		return "StatisticsConsumer [ips=" + ips + ", type=" + type + ", message=" + message + "]";
	}
}

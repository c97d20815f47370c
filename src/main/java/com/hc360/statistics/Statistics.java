/*
 * Times one call from construction and records it under its key in StatisticsHandler; each end
 * call records again, so calling end twice counts two calls.
 */
package com.hc360.statistics;

/**
 * 一次调用的统计：创建时开始计时，end时按key记入StatisticsHandler
 *
 */
public class Statistics {

	private String key;

	private long start = System.currentTimeMillis();

	Statistics(String key) {
		this.key = key;
	}

	/**
	 * 结束计时，记录一次调用及其耗时
	 * @param success
	 */
	public void end(boolean success) {
		end(success, System.currentTimeMillis() - start);
	}

	/**
	 * 记录一次调用，耗时由调用者给出，单位毫秒
	 * @param success
	 * @param time
	 */
	public void end(boolean success, long time) {
		StatisticsHandler.count(key, success, time);
	}
}

/*
 * Aggregates calls per key: Statistics.end and increment feed count, which keeps one Counter per
 * key. start runs a daemon timer that each interval removes every counter into a report, so a
 * report covers only calls since the previous one, then logs it and may send it. Limits set by
 * start are captured by each Counter when made, so counters made before start have no time
 * buckets.
 */
package com.hc360.statistics;

import com.hc360.jms.activemq.utils.Constants;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * 按key统计调用次数、成功失败数和耗时分布，定时输出到日志并发送到统计队列
 *
 */
public class StatisticsHandler {

	private static ConcurrentHashMap<String, Counter> counters = new ConcurrentHashMap<String, Counter>();

	/**
	 * 耗时分段的上限(毫秒)，由start设置
	 */
	private static long[] limits = new long[0];

	private static Timer timer;

	/**
	 * 开始一次调用的计时
	 * @param key
	 * @return
	 */
	public static Statistics createStatistics(String key) {
		return new Statistics(key);
	}

	/**
	 * 记录一次成功的调用，不计耗时
	 * @param key
	 */
	public static void increment(String key) {
		increment(key, true);
	}

	/**
	 * 记录一次调用，不计耗时
	 * @param key
	 * @param success
	 */
	public static void increment(String key, boolean success) {
		count(key, success, -1);
	}

	/**
	 * time小于0时不计入耗时分段
	 */
	static void count(String key, final boolean success, final long time) {
		// compute runs atomically per key, so concurrent callers never lose a count and Counter
		// needs no lock of its own.
		counters.compute(key, (k, counter) -> {
			if (counter == null) {
				counter = new Counter(limits);
			}
			counter.add(success, time);
			return counter;
		});
	}

	/**
	 * 启动统计线程，每interval毫秒输出一次统计到名为name的日志；已启动时不做任何事
	 * @param name
	 * @param interval
	 * @param limits 耗时分段的上限(毫秒)
	 */
	public static synchronized void start(final String name, long interval, long[] limits) {
		// A later call keeps the first name, interval and limits.
		if (timer != null) {
			return;
		}
		StatisticsHandler.limits = limits;
		timer = new Timer(name, true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// An exception escaping a TimerTask ends the Timer thread and every later report,
				// so all are caught here.
				try {
					String report = report();
					Logger.getLogger(name).info(report);
					if ("true".equalsIgnoreCase(Constants.SEND_STATISTICS)) {
						StatisticsProducer.send(report);
					}
				} catch (Exception e) {
					Logger.getLogger(Constants.OPERATION).error("统计信息输出失败：", e);
				}
			}
		}, interval, interval);
	}

	/**
	 * 取出上次输出以来的统计，计数重新开始
	 */
	private static String report() {
		StringBuilder sb = new StringBuilder("jms-client statistics:");
		for (String key : counters.keySet()) {
			// A call counted after its key is removed starts a fresh Counter that appears in the
			// next report.
			Counter counter = counters.remove(key);
			if (counter != null) {
				sb.append(System.getProperty("line.separator")).append(key).append(": ").append(counter);
			}
		}
		return sb.toString();
	}

	private static class Counter {
		private final long[] limits;
		private final long[] times;
		private long calls;
		private long success;

		Counter(long[] limits) {
			this.limits = limits;
			// One slot more than limits holds times above the last limit.
			this.times = new long[limits.length + 1];
		}

		void add(boolean ok, long time) {
			calls++;
			if (ok) {
				success++;
			}
			if (time >= 0) {
				int i = 0;
				// Finds the first limit the time does not exceed: with limits 500, 1000, 3000,
				// time 1000 lands in slot 1, 1001 in slot 2, 3001 in the last slot.
				while (i < limits.length && time > limits[i]) {
					i++;
				}
				times[i]++;
			}
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("calls=").append(calls).append(", success=").append(success).append(", failure=").append(calls - success);
			for (int i = 0; i < limits.length; i++) {
				sb.append(", <=").append(limits[i]).append("ms=").append(times[i]);
			}
			if (limits.length > 0) {
				sb.append(", >").append(limits[limits.length - 1]).append("ms=").append(times[limits.length]);
			}
			return sb.toString();
		}
	}
}

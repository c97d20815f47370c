/*
 * Loads the jms settings and the log4j setup from the configuration centre and reloads both
 * whenever either file changes. configure() registers one listener for both files and then parses
 * both at once. parseConfig writes the values into the static fields of Constants, then resizes
 * both send thread pools and refreshes connections so they use the new values. Parse errors are
 * logged, printed and reported, never rethrown.
 */
package com.hc360.jms.activemq.utils;

import com.hc360.config.ConfigureCentreHelper;
import com.hc360.config.ConfigureCentreNotify;
import com.hc360.jms.activemq.ack.SendRequestHandler;
import com.hc360.jms.activemq.connection.ConnectionManager;
import com.hc360.jms.activemq.producer.SendMessageHandler;
import com.hc360.statistics.StatisticsProducer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ConfigureNotify {

	private static Logger logger = Logger.getLogger(ConfigureNotify.class);

	private static String projectName = "jms";
	private static String config = "jms-config.properties";

	//存放日志配置文件的名字
	private static String log4j = "jms-log4j.properties";

	public static void configure() {

		ConfigureCentreNotify configFileNotify = new ConfigureCentreNotify() {

			@Override
			public void notifyUpdate(String projectName, String fileName) {
				// The same listener serves both files, so a change to either one reparses log4j
				// first and then the main config, whatever fileName says.
				if (projectName.equals(ConfigureNotify.projectName)) {
					logger.warn("配置文件变化了，fileName:" + fileName);
					StatisticsProducer.add("配置文件变化了，fileName:" + fileName);
					parselog4j();
					parseConfig();
				}
			}
		};

		//添加监听
		ConfigureCentreHelper.addListener(projectName, config, configFileNotify);
		ConfigureCentreHelper.addListener(projectName, log4j, configFileNotify);
		// Logging is configured before parseConfig so that its messages already follow the
		// downloaded log4j settings.
		parselog4j();
		parseConfig();
	}

	private static void parseConfig() {
		try {
			System.out.println("开始加载配置信息......filename="+config);
			/** 从配置中心下载配置文件*/
			byte[] data = ConfigureCentreHelper.downloadConfig(projectName, config);
			ByteArrayInputStream in = new ByteArrayInputStream(data);
			Properties p = new Properties();
			p.load(in);
			int i = 0;
			// 创建新的List
			Constants.BROKER_URI_LIST = new ArrayList<String>();
			String uri = null;
			// Keys are read as BROKER_URI0, BROKER_URI1 and onward until the first absent or empty
			// one; with keys 0, 1 and 3, only two URIs are loaded.
			do {
				// 从p中获取BROKER_URI属性
				uri = p.getProperty("BROKER_URI" + i++);
				// 将获取的所有的BROKER_URI都添加进去(防止添加的是空值)
				if (uri != null && !uri.equals("")) {
					Constants.BROKER_URI_LIST.add(uri);
				}
				// 如果uri==null或uri==""就截门循环
			} while (uri != null && !uri.equals(""));
			// getProperty returns null for an absent key, so these string settings become null
			// rather than keeping their defaults.
			Constants.JMS_CLIENT = p.getProperty("JMS_CLIENT");
			Constants.ACTIVEMQ_USERNAME = p.getProperty("ACTIVEMQ_USERNAME");
			Constants.ACTIVEMQ_PASSWORD = p.getProperty("ACTIVEMQ_PASSWORD");
			Constants.SEND_STATISTICS = p.getProperty("SEND_STATISTICS");
			// An absent or non-numeric value throws here; the catch then leaves the earlier fields
			// updated and skips the rest, including the pool and connection refresh.
			Constants.ACTIVEMQ_SEND_TIMEOUT = Integer.valueOf(p.getProperty("ACTIVEMQ_SEND_TIMEOUT"));
			Constants.CONNECTION_RECONNECT = Integer.valueOf(p.getProperty("CONNECTION_RECONNECT"));
			Constants.RECREATE_CONSUMER = Integer.valueOf(p.getProperty("RECREATE_CONSUMER"));
			Constants.SEND_THREAD_NUM = Integer.valueOf(p.getProperty("SEND_THREAD_NUM"));
			Constants.RESEND_MESSAGE = Integer.valueOf(p.getProperty("RESEND_MESSAGE"));
			Constants.STATISTICS_INTERVAL = Integer.valueOf(p.getProperty("STATISTICS_INTERVAL"));
			Constants.RECEIVE_TIMEOUT = Integer.valueOf(p.getProperty("RECEIVE_TIMEOUT"));
			Constants.BROKER_URI_CONN = Integer.valueOf(p.getProperty("BROKER_URI_CONN"));
			// 在配置文件修改时候设置发送消息线程数
			SendMessageHandler.setThreadPoolNum();
			SendRequestHandler.setThreadPoolNum();
			// 配置文件发生更改，更新连接信息
			ConnectionManager.updateConnection();
			System.out.println("完成加载配置信息......filename=" + config);
		} catch (Exception e) {
			logger.error("解析配置文件信息 filename=" + config + "失败：", e);
			System.out
					.println("解析配置文件信息 filename=" + config + "失败：" + e.getLocalizedMessage());
			StatisticsProducer.add("解析配置文件信息 filename=" + config + "失败：", e);
		}
	}

	/**
	 * 解析jms-log4j.properties文件
	 */
	private static void parselog4j() {
		try {
			System.out.println("开始加载日志信息......filename=" + log4j);
			// 从配置中心读取log4j文件的二进制信息
			byte[] data = ConfigureCentreHelper.downloadConfig(projectName, log4j);
			// 将log4j文件的二进制信息数据转存到ByteArrayInputStream输入流中
			ByteArrayInputStream in = new ByteArrayInputStream(data);
			Properties p = new Properties();
			// 将log4j文件的二进制信息数据加载到Properties对象中
			p.load(in);
			// 将log4j的信息加载到jvm中
			PropertyConfigurator.configure(p);
			System.out.println("完成加载日志信息......filename=" + log4j);
		} catch (Exception e) {
			logger.error("解析配置文件信息 filename=" + log4j + "失败：", e);
			System.out
					.println("解析配置文件信息 filename=" + log4j + "失败：" + e.getLocalizedMessage());
			StatisticsProducer.add("解析配置文件信息 filename=" + log4j + "失败：", e);
		}
	}

	/**
	 * Standalone check of Properties parsing: prints the value of key "aa", with the spaces around
	 * the separator dropped.
	 */
	public static void main(String[] args) {
		ByteArrayInputStream in = new ByteArrayInputStream("aa = 1abadfsdfsdf1".getBytes());
		Properties p = new Properties();
		try {
			p.load(in);
			System.out.println(p.getProperty("aa"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

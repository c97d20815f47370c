/*
 * Serializable bean of SMS fields, filled only through setters.
 */
package com.hc360.hrmq.mo;

import java.io.Serializable;

/**
 * Stand-in for the SMS service's message class (outside code): the members test.TestProducer sets.
 */
public class TSmsMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String[] contents;
	private String mobile;
	private int level;
	private String sysName;
	private int templateId;

	public void setContents(String[] contents) {
		this.contents = contents;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setSysName(String sysName) {
		this.sysName = sysName;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}
}

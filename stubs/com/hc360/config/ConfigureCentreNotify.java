package com.hc360.config;

/**
 * Stand-in for the configuration centre client's listener type (an outside server's API,
 * replaced here): told when a watched file of a project changes.
 */
public interface ConfigureCentreNotify {

	public void notifyUpdate(String projectName, String fileName);
}

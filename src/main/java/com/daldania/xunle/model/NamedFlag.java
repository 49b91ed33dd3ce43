package com.daldania.xunle.model;

/**
 * Pairs a name with an on/off flag, which stays false until setEnabled(true) runs.
 */
public class NamedFlag {
	private boolean enabled;
	private String name;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

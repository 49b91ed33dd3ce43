package com.belrevex.mobile.core.log.api;

public enum SeverityLevel {
	TRACE, DEBUG, INFO, WARN, ERROR, FATAL
}

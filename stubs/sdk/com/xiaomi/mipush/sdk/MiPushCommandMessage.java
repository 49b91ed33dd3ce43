// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk): the result of a command
// ("register", "set-alias", "unset-alias"; result code 0 = success).
package com.xiaomi.mipush.sdk;

import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage {
	private final String command;
	private final List<String> arguments;
	private final long resultCode;
	private final String reason;

	public MiPushCommandMessage(String command, List<String> arguments, long resultCode, String reason) {
		this.command = command;
		this.arguments = arguments == null ? new ArrayList<String>() : arguments;
		this.resultCode = resultCode;
		this.reason = reason;
	}

	public String getCommand() {
		return command;
	}

	public List<String> getCommandArguments() {
		return arguments;
	}

	public long getResultCode() {
		return resultCode;
	}

	public String getReason() {
		return reason;
	}

	@Override
	public String toString() {
		return "command={" + command + "}, resultCode={" + resultCode + "}, reason={" + reason + "}, arguments="
				+ arguments;
	}
}

// Stand-in for Umeng update (com.umeng.update): the newest version the server names.
package com.umeng.update;

public class UpdateResponse {
	public boolean hasUpdate;
	public String version;
	public String updateLog;
	public String path;
}

/*
 * Stand-in for Umeng's update SDK, which no registry serves: a release the update check found.
 */
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public String updateLog;

	public UpdateResponse(String version, String updateLog) {
		this.version = version;
		this.updateLog = updateLog;
	}
}

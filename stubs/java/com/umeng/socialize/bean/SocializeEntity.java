/*
 * Stand-in for Umeng's social share SDK, which no registry serves: the entity a post is made for.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}

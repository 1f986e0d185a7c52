/*
 * Stand-in for Umeng's social share SDK, which no registry serves: its logging switch.
 */
package com.umeng.socialize.utils;

public class Log {
	public static boolean LOG = false;
}

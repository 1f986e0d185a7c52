/*
 * Stand-in for Umeng's social share SDK, which no registry serves.
 */
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}

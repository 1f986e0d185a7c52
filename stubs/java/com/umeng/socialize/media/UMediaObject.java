/*
 * Stand-in for Umeng's social share SDK, which no registry serves: what a post can carry as media.
 */
package com.umeng.socialize.media;

public interface UMediaObject {
}

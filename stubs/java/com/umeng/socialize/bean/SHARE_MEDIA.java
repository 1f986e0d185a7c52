/*
 * Stand-in for Umeng's social share SDK, which no registry serves: the platforms this app posts to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SINA, QZONE, QQ, TENCENT
}

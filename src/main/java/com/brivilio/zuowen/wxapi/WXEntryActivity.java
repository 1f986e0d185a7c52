package com.brivilio.zuowen.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * The WeChat SDK returns results to wxapi.WXEntryActivity; keep this name and package.
 */
public class WXEntryActivity extends WXCallbackActivity {
}

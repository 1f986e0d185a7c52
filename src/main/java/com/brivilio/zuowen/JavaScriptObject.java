/*
 * Bridge object for WebView JavaScript. Its openWxApp method, exposed through
 * @JavascriptInterface, uses the WeChat SDK to open the release build of the mini program named by
 * userName, optionally at the page path given in name.
 */
package com.brivilio.zuowen;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class JavaScriptObject {
    Context mContext;

    public JavaScriptObject(Context mContext){
        this.mContext=mContext;
    }

    @JavascriptInterface
    public void openWxApp(String name, String userName){
        final String APP_ID = "YOUR_WX_APP_ID";
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, APP_ID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        // An empty name leaves path unset.
        if(!"".equals(name)) req.path = name;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE; // 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

}

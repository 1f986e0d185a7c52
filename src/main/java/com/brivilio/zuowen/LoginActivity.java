/*
 * Opens a third-party sign-in page in an LWebView for the provider named by the type extra. The
 * authorize URL is built from a table of providers. It starts with the provider's base_url, then
 * adds a state parameter holding this app's success page under APP_HOST, then each of the
 * provider's query pairs, all URL-encoded. A progress dialog shows while each page loads, and
 * cookies are saved from webkit after every page finishes.
 */
package com.brivilio.zuowen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivilio.utils.Helper;
import com.brivilio.utils.LActivity;
import com.brivilio.utils.LCookieManager;
import com.brivilio.utils.ToRightGestureListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends LActivity {
	private Activity mActivity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		final ProgressDialog waiting = Helper.createProgressDialog(mActivity, "", "登录中...");
		waiting.setCanceledOnTouchOutside(false);
		
		LWebView wv = (LWebView) findViewById(R.id.login_webview);
		wv.setLongClickable(true);
        wv.setOnTouchListener(new ToRightGestureListener(){
			@Override
			protected void onToRightGesture() {
				mActivity.onBackPressed();
			}
        });
        

        // Must be one of the keys in the table below: tsina, qzone or weixin.
        String type = getIntent().getStringExtra("type");
        String state = App.Settings.getString("APP_HOST") + "/login/success.php";
        String url = "";
        JSONObject paras = null;
		try {
			paras = new JSONObject("{'tsina':{'base_url':'https://api.weibo.com/oauth2/authorize', 'querys':{'response_type':'code', 'display':'mobile', 'scope':'', 'client_id':'YOUR_TSINA_CLIENT_ID', 'redirect_uri':'http://www.site.example/login/tsina.php'}}, 'qzone':{'base_url':'https://graph.qq.com/oauth2.0/authorize', 'querys':{'response_type':'code', 'scope':'get_info', 'client_id':'YOUR_QZONE_CLIENT_ID', 'redirect_uri':'http://www.site.example/login/qzone.php'}}, 'weixin':{'base_url':'https://open.weixin.qq.com/connect/qrconnect', 'querys':{'response_type':'code', 'scope':'snsapi_login', 'appid':'YOUR_WEIXIN_APP_ID', 'redirect_uri':'http://www.site.example/login/weixin.php'}}}");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONObject para = null;
		try {
			para = paras.getJSONObject(type);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		try {
			// For base_url B and APP_HOST H this gives B?state= followed by the encoded
			// H/login/success.php, so slashes become %2F and colons become %3A.
			url = para.optString("base_url") + "?state=" + URLEncoder.encode(state, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		JSONObject querys = null;
		try {
			querys = para.getJSONObject("querys");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Appends &key=value for every query pair, in the JSONObject's key iteration order. The
		// empty scope under tsina still yields scope= with no value.
		Iterator<?> keys = querys.keys();
		while(keys.hasNext()){
			String key = keys.next().toString();
			try {
				url += "&" + key + "=" + URLEncoder.encode(querys.getString(key), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		App.log("login", url);
		
		wv.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Shown again on each redirect. setCanceledOnTouchOutside(false) keeps a tap
				// outside the dialog from closing it.
				waiting.show();
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads redirects inside this view instead of handing them to another app.
				view.loadUrl(url);
				return true;
			}
			@Override 
		    public void onPageFinished(WebView view, String url) {  
				super.onPageFinished(view, url);
		        waiting.dismiss();
				// Persists webkit's cookies for each finished URL through LCookieManager, the
				// counterpart of the cookie load in LWebView.init.
				LCookieManager.getInstance(mActivity).saveCookieByWebkit(url);
		    }
		});
		wv.loadUrl(url);
	}
}

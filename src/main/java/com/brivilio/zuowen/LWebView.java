/*
 * Hosts app pages in a WebView with JavaScript enabled and a two-way message channel. Native code
 * calls the page through sendMessage. That method runs HandleNativeMessage in the page with a type
 * name and the JSON argument escaped into a string literal. The page calls native code through the
 * bridge object registered as local, whose handleJSMessage picks an action by type name. The
 * confirm action uses both directions: the button chosen in a native dialog goes back to the page
 * as confirm_click. Cookies are loaded into webkit once per process, when the first instance is
 * built.
 */
package com.brivilio.zuowen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivilio.utils.Helper;
import com.brivilio.utils.LCookieManager;
import com.brivilio.utils.LThread;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LWebView extends WebView {
	/**
	 * Holds the last JSON the page sent with save_content. A parameter that fails to parse leaves
	 * the previous object in place.
	 */
	public JSONObject Content = new JSONObject();
	private Activity mActivity;
	/**
	 * Static, so only the first instance in the process loads cookies in init, and every later
	 * instance skips it.
	 */
	private static boolean mCookiesLoaded = false;
	/**
	 * Static, so calling setFadeColor on one view changes the edge color that getSolidColor
	 * returns for all instances.
	 */
	private static int mFadeColor = 0xFFBBBBBB;
	
	public LWebView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.webViewStyle);
	}

	public LWebView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be an Activity, because the bridge and sendMessage use it to start
		// screens and to reach the UI thread.
		this.mActivity = (Activity) context;
		this.init();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		this.setLongClickable(true);
		this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setAllowFileAccess(true);
        this.getSettings().setUserAgentString(App.UserAgent);
        // Pages reach the bridge by calling local.handleJSMessage(type, parameter).
        this.addJavascriptInterface(new JSCallNativeBridge(mActivity), "local");
        if(!mCookiesLoaded){
        	LCookieManager.getInstance(getContext()).loadCookiesByWebkit();
        	mCookiesLoaded = true;
        }
	}
	
    /**
     * Makes a JSON object fit inside a double-quoted JavaScript string. Each backslash is doubled
     * first, then each quote gets a backslash, so {"a":"x"} becomes {\"a\":\"x\"}. Doing the
     * quotes first would double the backslashes just added. A null object gives an empty string.
     */
    private String encodeJSONToJS(JSONObject srcJSON){
    	if(srcJSON == null)
    		return "";
    	String src = srcJSON.toString();
    	Pattern p = Pattern.compile("\\\\");   
    	String result = p.matcher(src).replaceAll("\\\\\\\\");
    	p = Pattern.compile("\\\"");
    	result = p.matcher(result).replaceAll("\\\\\"");
    	return result;
    }
    
	/**
	 * Queues the call on the UI thread and returns null at once, without waiting for the page.
	 * With type confirm_click and {"value":"OK"}, the page runs
	 * HandleNativeMessage("confirm_click", "{\"value\":\"OK\"}").
	 */
	public String sendMessage(final String typeFullName, final JSONObject jsonParameter){
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				String para = encodeJSONToJS(jsonParameter);
		        App.log("sendMessage", typeFullName + ":" + para);
				LWebView.this.loadUrl("javascript:HandleNativeMessage(\"" + typeFullName + "\", \"" + para + "\")");
			}
		});
		return null;
	}
	
	/**
	 * Android uses this color when drawing fading edges, so the faded edges blend into mFadeColor.
	 */
	@Override
	public int getSolidColor() {
		return mFadeColor;
	}
 
	public void setFadeColor(int fadeColor) {
		mFadeColor = fadeColor;
	}
 
	public int getFadeColor() {
		return mFadeColor;
	}
	
	class JSCallNativeBridge {
		private Activity mActivity;
		public JSCallNativeBridge(Activity activity){
			this.mActivity = activity;
		}
		@JavascriptInterface
		public void handleJSMessage(String typeFullName, final String parameter){
	        App.log("handleJSMessage", typeFullName + " : " + parameter);
			if(typeFullName.equals("save_content")){
				try {
					Content = new JSONObject(parameter);
				} catch (JSONException e) {
					;
				}
			}else if(typeFullName.equals("login")){
				mActivity.startActivity(new Intent(mActivity, UserActivity.class));
				mActivity.overridePendingTransition(0,0);
			}else if(typeFullName.equals("search")){
				// Unwinds the URL history to the last search results page under APP_HOST, matched
				// case-insensitively, before the new search screen opens.
				App.UrlList.popTo("^(?i)" + App.Settings.getString("APP_HOST") + "/zuowen/r.php.*?");
        		Intent intent = new Intent(mActivity, SearchActivity.class);
        		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		intent.putExtra("word", parameter);
        		mActivity.startActivity(intent);
			}else if(typeFullName.equals("copy")){
				ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE); 
				cmb.setText(parameter.trim());
				Helper.createToast(mActivity, "已成功复制到剪切板", Toast.LENGTH_LONG).show();
			}else if(typeFullName.equals("toast")){
				Helper.createToast(mActivity, parameter, Toast.LENGTH_LONG).show();
			}else if(typeFullName.equals("refresh_profile")){
				App.Data.getMyProfile(true);
			}else if(typeFullName.equals("favor")){
				App.Data.getMyProfile(true);
	        	Helper.createToast(mActivity, "收藏成功", Toast.LENGTH_LONG).show();
	        	mActivity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						((ImageView)mActivity.findViewById(R.id.img_favor)).setImageResource(R.drawable.favored);
					}
	        	});
			}else if(typeFullName.equals("unfavor")){
				App.Data.getMyProfile(true);
	        	Helper.createToast(mActivity, "取消收藏成功", Toast.LENGTH_LONG).show();
	        	mActivity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						((ImageView)mActivity.findViewById(R.id.img_favor)).setImageResource(R.drawable.unfavored);
					}
	        	});
			}else if(typeFullName.equals("confirm")){
				// The parameter is optional JSON with message, ok and cancel button labels, and
				// data. A missing or empty parameter gives an empty message and the default
				// labels.
				JSONObject para = new JSONObject();
				try {
					if(parameter != null && !parameter.equals(""))
						para = new JSONObject(parameter);
					String message = para.optString("message");
					String ok = para.optString("ok", "确定");
					String cancel = para.optString("cancel", "取消");
					final JSONObject data = para.optJSONObject("data");
					
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Builds the reply sent to the page as confirm_click. value is OK or
							// CANCEL, or empty for any other button, and data is echoed back
							// unchanged so the page can match the click to its request.
							JSONObject jsonReturn = new JSONObject();
							try {
								String s = "";
								if (whichButton == DialogInterface.BUTTON_POSITIVE) {
									s = "OK";
								} else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
									s = "CANCEL";
								}
								jsonReturn.put("value", s);
								jsonReturn.put("data", data);
							} catch (JSONException e) {}
							sendMessage("confirm_click", jsonReturn);
						}
					};
					Helper.showAlertDialog(mActivity, App.Title, message, AlertDialog.THEME_HOLO_LIGHT, ok, null, cancel, null, listener);
				} catch (JSONException e) {}
			}else if(typeFullName.equals("login_finish")){
				final ProgressDialog waiting = Helper.createProgressDialog(mActivity, "", "登录中...");
				waiting.show();
				new LThread(mActivity){
					protected void doInBackground() {
			           	// Waits 1.5 s before refreshing the profile. Then doInUI closes the
			           	// progress dialog, shows a toast and returns to MainActivity with
			           	// CLEAR_TOP.
			           	try { Thread.sleep(1500); } catch (InterruptedException e) {}
						App.Data.getMyProfile(true);
					}
					protected void doInUI() {
						waiting.dismiss();
			        	Helper.createToast(mActivity, "用户登录成功", Toast.LENGTH_LONG).show();
						Intent intent = new Intent(mActivity, MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mActivity.startActivity(intent);
					}
				}.start();
			}
		}
	}
}

/*
 * Keeps the "gs_pass" cookie alive across WebView cookie resets by copying it into the private
 * "cookies" SharedPreferences file and back again. saveCookieByWebkit reads the WebView cookies
 * for a matching URL and stores a rebuilt cookie string under the host key, or removes that key
 * when the cookie is absent. loadCookiesByWebkit pushes every stored entry back into the WebView
 * CookieManager, and clearCookies empties both stores. The context and host are static, so every
 * instance shares them, and the methods that touch the preferences lock on the class object.
 */
package com.brivilio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.brivilio.zuowen.App;

import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

public class LCookieManager {
	private static volatile LCookieManager mInstance = null;
	private static Context mContext = null;
	/**
	 * Used both as the SharedPreferences key for the stored cookie string and as the URL given to
	 * setCookie.
	 */
	private static String mHost = null;

	public LCookieManager(Context context,String host) {
		mContext = context;
		mHost = host;
	}

	public static LCookieManager getInstance(Context context){
		if(mInstance == null) {
			synchronized (LCookieManager.class) {
				if(mInstance == null) {
					// The host is read from App.Settings "APP_HOST" only on first creation; later
					// calls return the same instance and do not use their context argument.
					mInstance = new LCookieManager(context,App.Settings.getString("APP_HOST"));
				}
			}
		}
		return mInstance;
	}
	//WebView保存Cookie
	public void saveCookieByWebkit(String url){
		synchronized (LCookieManager.class) {
			CookieManager cookieManager = CookieManager.getInstance();
			String cookies = cookieManager.getCookie(url);
			// With no cookies for this URL, the stored state is left as it is.
			if(cookies == null)
				return;
			// Only plain http URLs whose host is a single label in front of the lesson domain,
			// optionally followed by a path, query or fragment, change the stored state; any other
			// URL does nothing.
			if(Pattern.matches("^(?i)http://[\\w\\-_]+\\.lessons\\.example([/?#].*)?", url)) {
				SharedPreferences sp  = mContext.getSharedPreferences("cookies", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				for(String cookie : cookies.split(";")) {
					// Splitting on '=' gives a value that contains '=' more than two parts, so it
					// is not matched. For example, " gs_pass=abc" trims to the name "gs_pass" with
					// the value "abc" and is stored as "gs_pass=abc; expires=...; path=/;
					// domain=lessons.example".
					String parts[] = cookie.split("=");
					parts[0] = parts[0].trim();
					if(parts.length == 2 && parts[0].equals("gs_pass")) {
						String cookie_fmt = parts[0]+"=%s; expires=Tue, 1-Jan-2030 00:00:00 GMT; path=/; domain=lessons.example";
						String cookStr = String.format(cookie_fmt, parts[1]);
						editor.putString(mHost,cookStr);
						editor.commit();
						App.log("save cookie",url+" "+mHost+" : "+cookStr);
						// Returning on the first match means the removal below runs only when no
						// gs_pass pair was found.
						return;
					}
				}
				// Dropping the stored copy keeps a later loadCookiesByWebkit from restoring a
				// cookie the WebView no longer has.
				editor.remove(mHost);
				editor.commit();
				App.log("remove cookie", mHost);
			}
		}
	}
	//WebView加载Cookie
	public void loadCookiesByWebkit(){
		synchronized (LCookieManager.class) {
			Map<String, ?> cookies = getCookies();
			CookieManager cookieManager = CookieManager.getInstance();
			for (Map.Entry<String,?> entry : cookies.entrySet()) {
				// Each key serves as the URL and each value as the whole cookie string, so the
				// stored expiry, path and domain go in with it.
				cookieManager.setCookie(entry.getKey(), entry.getValue().toString());
				App.log("webkit load cookie", entry.getKey() + " : "+ entry.getValue().toString());
			}
		}
	}

    public void setCookieByWebkit(String name,String value){
        CookieManager cookieManager = CookieManager.getInstance();
        final String cookie_fmt = "%s=%s; expires=%s; path=/; domain=lessons.example";
        Date date = new Date();
        // 60*1000 ms sets the expiry one minute after now.
        date.setTime(new Date().getTime() + 60*1000);
        String cookieStr = String.format(cookie_fmt,name,value,date.toGMTString());
        cookieManager.setCookie(mHost, cookieStr);
        App.log("webkit set cookie",mHost+" : "+ cookieStr);
    }
	public Map<String, ?> getCookies(){
		synchronized (LCookieManager.class) {
			App.log("get cookies", mContext.getSharedPreferences("cookies",Context.MODE_PRIVATE).getAll().toString());
			return mContext.getSharedPreferences("cookies", Context.MODE_PRIVATE).getAll();
		}
	}
	public  void clearCookies(){
		synchronized (LCookieManager.class) {
			// Removes the WebView cookies as well as the saved copies.
			CookieManager.getInstance().removeAllCookie();
			SharedPreferences sp  = mContext.getSharedPreferences("cookies", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.clear();
			editor.commit();
		}
	}
}

/*
 * Holds the data for one menu row: a layout type, a title given as text or as a string resource
 * id, and an icon given as a URI or as a drawable resource id.
 */
package com.brivilio.utils;

import android.net.Uri;

public class LMenuItem {
	public int type = 1;
	public String title = null;
	public int resTitle = 0;
	public Uri uriIcon = null;
	public int resIcon = 0;

	public LMenuItem(int _type, String _title, int _resTitle, Uri _uriIcon, int _resIcon) {
		type = _type;
		title = _title;
		resTitle = _resTitle;
		uriIcon = _uriIcon;
		resIcon = _resIcon;
	}
	
	/**
	 * The unused sources are left null or 0, which LMenuAdapter reads as absent.
	 */
	public LMenuItem(int _type, int _resTitle, int _resIcon) {
		type = _type;
		title = null;
		resTitle = _resTitle;
		uriIcon = null;
		resIcon = _resIcon;
	}

	public LMenuItem(int _type, String _title, Uri _uriIcon) {
		type = _type;
		title = _title;
		resTitle = 0;
		uriIcon = _uriIcon;
		resIcon = 0;
	}
}

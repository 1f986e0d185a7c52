/*
 * Plain data holder whose constructor copies its five arguments into public, mutable fields: three
 * strings, an int and a Drawable.
 */
package com.brivilio.zuowen;

import android.graphics.drawable.Drawable;

public class TypeConfig {
  public TypeConfig(String _name, String _url, String _title, int _resColor, Drawable _draw) {
    name = _name;
    url = _url;
    title = _title;
    resColor = _resColor;
    drawProgressBar = _draw;
  }

  public String url;
  public String name;
  public String title;
  public int resColor;
  public Drawable drawProgressBar;
}

/*
 * A title bar view that inflates navigator_bar into itself, shows the android:text attribute as
 * its title and makes its back button call onBackPressed on the hosting activity. The view's
 * context must be an Activity, or the cast in the click handler fails.
 */
package com.brivilio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivilio.zuowen.R;

public class NavigatorBar extends RelativeLayout {

	private TextView mtvTitle;
	private RelativeLayout mbtnBack;

	public NavigatorBar(Context context) {
		this(context, null);
	}

	/***
	 * 初始化标题栏控件
	 * @param context 上下文
	 * @param attrs 构建控件时的附加属性
	 */
	public NavigatorBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 获取标题栏布局文件为对象
		LayoutInflater.from(context).inflate(R.layout.navigator_bar,this, true);
		// 获取自定义属性值
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NavigatorBar);

		// 找到控件实例
		mtvTitle = (TextView) findViewById(R.id.tv_about_title);
		mbtnBack = (RelativeLayout) findViewById(R.id.btn_goback);

		// 初始化各个控件
		String title = ta.getString(R.styleable.NavigatorBar_android_text);
		// When the attribute is absent, title is null and the text view shows nothing.
		mtvTitle.setText(title);

		// 设置回退按钮点击事件
		mbtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((Activity)arg0.getContext()).onBackPressed();
			}
		});

		// Runs only after every value has been read, since ta must not be used after it is
		// recycled.
		ta.recycle();
	}

}

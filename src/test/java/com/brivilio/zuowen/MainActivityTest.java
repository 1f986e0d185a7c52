package com.brivilio.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class MainActivityTest extends AppTestBase {
	@Test
	public void startShowsTheHomeOfTheZuowenType() {
		network(ConnectivityManager.TYPE_WIFI);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity main = controller.get();
		LWebView web = main.findViewById(R.id.mWeb);
		assertEquals(HOST + "/zuowen/", shadowOf(web).getLastLoadedUrl());
		assertEquals("2.0.1", shadowOf(web).getLastAdditionalHttpHeaders().get("App-Version"));
		controller.start().resume().visible();
		assertEquals(main.getResources().getColor(R.color.zuowen), ((ColorDrawable) main.findViewById(R.id.m_bar).getBackground()).getColor());
		assertEquals(View.GONE, main.findViewById(R.id.btn_back).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_menu).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.splash).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(View.GONE, main.findViewById(R.id.splash).getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
	}
}

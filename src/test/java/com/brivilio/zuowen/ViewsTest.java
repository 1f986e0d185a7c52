/*
 * Tests custom views and listeners in isolation: the right-swipe gesture listener, the about
 * screen's navigator bar, LinearLayoutEx drawing, FlowLayout wrapping and SuggestionAdapter's
 * keyword span. Native graphics mode makes draw() write real pixels, which the tests read back.
 */
package com.brivilio.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brivilio.utils.FlowLayout;
import com.brivilio.utils.LinearLayoutEx;
import com.brivilio.utils.SuggestionAdapter;
import com.brivilio.utils.ToRightGestureListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest extends AppTestBase {
	private int mGestures;

	/**
	 * Points come in triples of x, y and milliseconds after a down event at (0,0); the result
	 * tells whether the listener's hook fired at least once.
	 */
	private boolean swipe(float... points) {
		ToRightGestureListener listener = new ToRightGestureListener() {
			@Override
			protected void onToRightGesture() {
				mGestures++;
			}
		};
		View view = new View(App.AppContext);
		long t = SystemClock.uptimeMillis();
		mGestures = 0;
		listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		for (int i = 0; i < points.length; i += 3) {
			listener.onTouch(view, MotionEvent.obtain(t, t + (long) points[i + 2], MotionEvent.ACTION_MOVE, points[i], points[i + 1], 0));
		}
		return mGestures > 0;
	}

	@Test
	public void rightSwipeNeedsDistanceSpeedAndLittleVerticalTravel() {
		// Reaching x 200 in 40 ms with little vertical drift counts as a swipe. Falling short
		// (99), drifting too far (y 80), moving too slowly (4000 ms) or moving left does not.
		assertTrue(swipe(120, 0, 20, 200, 10, 40));
		assertEquals(false, swipe(80, 0, 20, 99, 0, 40));
		assertEquals(false, swipe(120, 60, 20, 200, 80, 40));
		assertEquals(false, swipe(120, 0, 2000, 121, 0, 4000));
		assertEquals(false, swipe(-120, 0, 20, -200, 0, 40));
	}

	@Test
	public void navigatorBarTitlesAndGoesBack() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.tv_about_title)).getText().toString());
		about.findViewById(R.id.btn_goback).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void linearLayoutExDrawsOnlyWhatIsSet() {
		LinearLayoutEx layout = new LinearLayoutEx(App.AppContext);
		// Laid out by hand at 100×60 with nothing set, the layout draws only transparent pixels.
		layout.layout(0, 0, 100, 60);
		Bitmap plain = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
		layout.draw(new Canvas(plain));
		assertEquals(0, plain.getPixel(50, 30));
		assertEquals(0, plain.getPixel(1, 1));

		layout.setSeparator(40, Color.RED);
		layout.setBackground(Color.BLUE, false);
		layout.setBorderBlur(true, 10, Color.GREEN);
		Bitmap drawn = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
		layout.draw(new Canvas(drawn));
		// After the background changes to white, the center reads 0, the border blur shows green
		// near the left edge and the separator at x 40 stays red.
		assertTrue(Color.red(drawn.getPixel(40, 30)) > 100);
		assertEquals(Color.BLUE, drawn.getPixel(70, 30));
		layout.setBackground(Color.WHITE, false);
		drawn.eraseColor(0);
		layout.draw(new Canvas(drawn));
		assertTrue(Color.red(drawn.getPixel(40, 30)) > 100);
		assertTrue(Color.green(drawn.getPixel(10, 30)) > 0);
		assertEquals(0, drawn.getPixel(50, 30));
	}

	@Test
	public void flowLayoutWrapsAndSuggestionsMarkTheKeyword() {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		FlowLayout flow = new FlowLayout(activity, null);
		for (int i = 0; i < 3; i++) {
			View child = new View(activity);
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(60, 20);
			params.setMargins(5, 5, 5, 5);
			flow.addView(child, params);
		}
		flow.measure(View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		flow.layout(0, 0, 150, flow.getMeasuredHeight());
		// Each child takes 70 px across with its margins, so two fit in 150 and the third wraps.
		// The second child sits at 5+60+5+5 = 75. The third sits at x 5 and y 30+5 = 35. The
		// height is 2 × 30 = 60.
		assertEquals(60, flow.getMeasuredHeight());
		assertEquals(75, flow.getChildAt(1).getLeft());
		assertEquals(5, flow.getChildAt(2).getLeft());
		assertEquals(35, flow.getChildAt(2).getTop());

		SuggestionAdapter adapter = new SuggestionAdapter(activity, Arrays.asList("秋天的雨"), "天的", R.drawable.search);
		Spanned word = (Spanned) ((TextView) adapter.getView(0, null, null).findViewById(R.id.search_word)).getText();
		ForegroundColorSpan span = word.getSpans(0, word.length(), ForegroundColorSpan.class)[0];
		// The keyword 天的 covers indices 1 to 3 of 秋天的雨, and the colored span covers exactly that
		// range.
		assertEquals(1, word.getSpanStart(span));
		assertEquals(3, word.getSpanEnd(span));
	}
}

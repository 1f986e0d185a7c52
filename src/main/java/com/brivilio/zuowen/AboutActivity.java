/*
 * Shows the about screen, labelling it with App.Title and App.Version joined by a space.
 */
package com.brivilio.zuowen;

import android.os.Bundle;
import android.widget.TextView;

import com.brivilio.utils.LActivity;

public class AboutActivity extends LActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		((TextView) findViewById(R.id.about_app)).setText(App.Title + " " + App.Version);
	}
}

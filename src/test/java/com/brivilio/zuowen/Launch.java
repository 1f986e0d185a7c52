/*
 * Drives the app the way a launcher would: it asks the package manager for the launch intent,
 * builds whichever activity that intent names, and reports what the first screen ends up showing.
 * The order of steps matters. The web view's first load is read right after create, before start
 * and resume. The main looper is then idled two seconds so delayed work runs. Only after that are
 * the title, the buttons and the menu rows read and the decor view drawn into a PNG.
 */
package com.brivilio.zuowen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivilio.utils.LMenuItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (mvn -q test -Dtest=Launch): plays the host's part, launching the app's launcher
 * activity on Wi-Fi against the stub site, prints what the first screen shows and writes its
 * picture to target/launch.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestBase {
	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		// Wi-Fi is set before the activity exists, so its create step already sees a connected
		// network.
		network(ConnectivityManager.TYPE_WIFI);
		Intent intent = App.AppContext.getPackageManager().getLaunchIntentForPackage(App.AppContext.getPackageName());
		// The class name comes from the manifest at run time, so the cast is unchecked; nothing at
		// this point confirms that the class is an Activity.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).create();
		Activity activity = controller.get();
		LWebView web = activity.findViewById(R.id.mWeb);
		// Read straight after create, so this shows the URL and headers the activity requested on
		// its own, before any later lifecycle step.
		System.out.println("page view loads: " + shadowOf(web).getLastLoadedUrl() + " with headers " + shadowOf(web).getLastAdditionalHttpHeaders());
		controller.start().resume().visible();
		// Moving the paused main looper's clock on by 2000 ms runs callbacks posted with delays up
		// to that, such as the splash hide that MainActivityTest checks at the same interval.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

		System.out.println("title: " + ((TextView) activity.findViewById(R.id.title)).getText());
		for (String name : new String[] { "btn_menu", "btn_back", "btn_favor", "btn_share" }) {
			// When no id has that name, getIdentifier returns 0 and the lookup finds no view, so
			// the next line throws.
			View button = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
			System.out.println(name + ": " + (button.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
		}
		ListView menu = activity.findViewById(R.id.menu_wrapper);
		for (int i = 0; i < menu.getCount(); i++) {
			LMenuItem item = (LMenuItem) menu.getItemAtPosition(i);
			// A row carries either a literal title or a string resource id, and the literal wins
			// when set.
			System.out.println("menu row " + i + ": " + (item.title != null ? item.title : activity.getString(item.resTitle)));
		}

		View screen = activity.getWindow().getDecorView();
		// The decor view has a size only once visible() has laid it out; a zero width or height
		// would make createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory, so target/ must already exist.
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/launch.png");
	}
}

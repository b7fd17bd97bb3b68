/*
 * Drives one Robolectric run from start to finish. launch builds an activity from an intent's
 * component and sets it up. settle idles the main looper while it polls the AsyncTask pool, and
 * hands back any activity the app asked to start. start loops these two until no new screen
 * appears, then creates the services those screens queued and gives each one start command. A
 * fixed wait and a last settle let the services' work post notifications. The last launched
 * activity's decor view is then walked by print and drawn into an ARGB bitmap, which is saved as a
 * PNG.
 */
package com.brasanix.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import stubserver.ForumServer;

/**
 * The app's start, as a device would do it: the stand-in server, then the manifest's launcher
 * (or -Dstart.activity=class), each screen it opens followed; prints the visible texts of the
 * screen in front and the notifications, and writes a picture of it to target/start.png (or -Dstart.png=file).
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ForumServer.startShared();
		Application app = RuntimeEnvironment.getApplication();
		// An empty property means the manifest's launcher is used; otherwise the value must be a
		// fully qualified activity class, resolved inside this app's package by setClassName.
		String name = System.getProperty("start.activity", "");
		Intent intent = name.isEmpty()
				? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, name);
		Activity front = launch(intent);
		// Each settle returns either the activity the front screen started, which becomes the new
		// front, or null once background work has stayed quiet.
		for (Intent next = settle(app); next != null; next = settle(app)) {
			front = launch(next);
		}
		// The host runs the services the screens started (heart beat, update check).
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
			Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
			// startCommand(0, 1) passes no flags and start id 1, so each service sees one start
			// request.
			Robolectric.buildService(type, service).create().startCommand(0, 1);
		}
		// Gives the services' background threads time to finish before the final settle runs their
		// results on the main thread; the length is fixed and does not depend on when that work
		// completes.
		Thread.sleep(2000);
		settle(app);
		NotificationManager notices = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		for (Notification notice : shadowOf(notices).getAllNotifications()) {
			System.out.println("notification: " + notice.extras.get(Notification.EXTRA_TITLE) + " / " + notice.extras.get(Notification.EXTRA_TEXT));
		}
		System.out.println("== " + front.getClass().getName());
		print(front.getWindow().getDecorView());
		File png = new File(System.getProperty("start.png", "target/start.png"));
		View decor = front.getWindow().getDecorView();
		// The decor view has its laid-out size from setup(); createBitmap throws on a zero width
		// or height.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture: " + png.getAbsolutePath());
	}

	public static Activity launch(Intent intent) throws ClassNotFoundException {
		// The intent must name an explicit component; asSubclass throws ClassCastException when
		// the class is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, postCreate, resume and visible, so the
		// returned activity is laid out and in front.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main thread until the background loading has ended; the screen opened meanwhile, or null. */
	public static Intent settle(Application app) throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int quiet = 0;
		// Five quiet checks in a row, 100 ms apart, count as done, so the pool must stay idle for
		// about half a second; after 30 seconds it returns null even if the pool never empties.
		for (long end = System.currentTimeMillis() + 30000; quiet < 5 && System.currentTimeMillis() < end; ) {
			// Idling first runs whatever finished background tasks posted to the main thread,
			// which is where a result may start the next screen.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			// Any active or queued task resets the count, so three quiet checks followed by one
			// busy check drop it back to 0.
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
			Thread.sleep(100);
		}
		return null;
	}

	public static void print(View view) {
		// isShown needs the view and every ancestor to be visible, so a hidden subtree is skipped
		// whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

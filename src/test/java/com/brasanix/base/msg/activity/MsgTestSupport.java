/*
 * Gathers the helpers that the message tests share. Users are created and signed in through
 * UserServiceImpl and looked up by name in the shared Store, while messages and module models are
 * built directly. The heartbeat service is run for one poll under Robolectric, and views are found
 * by resource name and searched by the texts they show. Every read or write of the Store happens
 * inside synchronized (store). texts() and row() see only what the layout currently shows, so
 * callers settle or idle the main looper before calling them.
 */
package com.brasanix.base.msg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.brasanix.base.activity.HomeActivity;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.os.service.HeartMsgOSService;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.start.StartApp;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import stubserver.Store;

/** What the message tests share: their own users, the messages module, waiting, finding views. */
final class MsgTestSupport {

	/**
	 * The single password given to every user created here, so signIn only needs the name.
	 */
	static final String PASSWORD = "secret123";

	private MsgTestSupport() {
	}

	/** Registers a new user through the app (who is then signed in); his name. */
	static String newUser(Application app, String prefix) {
		// nanoTime modulo 10^8 keeps the name short: with prefix "rb" the name has at most ten
		// characters.
		String name = prefix + (System.nanoTime() % 100000000L);
		// Registration must give a positive user id, otherwise the test fails at once.
		assertTrue(new UserServiceImpl(app).register(name + "@msg.test", name, PASSWORD).getUserId() > 0);
		return name;
	}

	static void signIn(Application app, String name) {
		assertTrue(new UserServiceImpl(app).loginUser(name, PASSWORD).getUserId() > 0);
	}

	static long idOf(Store store, String name) {
		synchronized (store) {
			// The user row is found by name, and its id is read as a long.
			return Store.num(store.find("users", "name", name), "id");
		}
	}

	/** A private message as the stand-in keeps it (what message/send stores). */
	static void storeMessage(Store store, long fromId, long toId, String content, long time) {
		// Columns keep insertion order; every numeric value is stored as a long, as the other rows
		// are.
		Map<String, Object> msg = new LinkedHashMap<String, Object>();
		msg.put("from_id", fromId);
		msg.put("to_id", toId);
		msg.put("content", content);
		msg.put("create_date", time);
		msg.put("read", 0L);
		synchronized (store) {
			store.insert("messages", msg);
		}
	}

	/** The messages module as the stand-in configures it, with the given list style. */
	static ModuleModel messagesModule(int listStyle) {
		ModuleModel model = new ModuleModel();
		model.setModuleType(4);
		model.setListStyle(listStyle);
		model.setDetailStyle(1);
		return model;
	}

	/** The launcher as a device starts it, then the home screen it opens. */
	static TabActivity startHome(Application app) throws Exception {
		StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Intent next = StartApp.settle(app);
		// The launch intent must lead to HomeActivity; settle returns that intent, and it is then
		// launched in turn.
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		TabActivity home = (TabActivity) StartApp.launch(next);
		StartApp.settle(app);
		return home;
	}

	/** As in a new process: no counts kept and no screen listening. */
	static void freshMessageController() throws Exception {
		// The static field is set to null through reflection, and setAccessible lets it be written
		// whatever its access.
		Field instance = MessageControllerHelper.class.getDeclaredField("messageControllerHelper");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * One heart beat: the service as the forum's launch starts it (its first poll runs at once on
	 * its own thread), until done holds; then it is stopped, as when the forum closes.
	 */
	static void beat(Application app, Callable<Boolean> done) throws Exception {
		Intent intent = new Intent(app, HeartMsgOSService.class);
		intent.putExtra(HeartMsgOSService.APP_ICON_GET_INTENT, app.getApplicationInfo().icon);
		ServiceController<HeartMsgOSService> service = Robolectric.buildService(HeartMsgOSService.class, intent);
		// create comes before startCommand, as for a started service; the destroy in finally stops
		// the service even when the wait fails.
		service.create().startCommand(0, 1);
		try {
			await(done);
		} finally {
			service.destroy();
		}
	}

	/** Runs the main thread until the condition holds (at most 15 s). */
	static void await(Callable<Boolean> condition) throws Exception {
		// With a 15000 ms deadline and a 50 ms pause per round, the condition is checked about 300
		// times at most; each round first idles the main looper so that results posted back from
		// the service thread are applied before the check.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("condition not reached");
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(Activity activity, String id) {
		// MCResource maps the name to an id. The cast is unchecked, so a wrong T only fails where
		// the caller uses the view, and a view that is not found gives null.
		return (T) activity.findViewById(MCResource.getInstance(activity).getViewId(id));
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View view, String id) {
		return (T) view.findViewById(MCResource.getInstance(view.getContext()).getViewId(id));
	}

	static String string(Application app, String name) {
		return MCResource.getInstance(app).getString(name);
	}

	/** The texts shown in the view, in order. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// isShown is false for hidden views and for views under a hidden parent, so their texts
		// and those of their children are skipped.
		if (!view.isShown()) {
			return;
		}
		// Empty texts are left out; Buttons and EditTexts are TextViews, so their texts are
		// collected too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The list row (a child of the list) that shows the text. */
	static View row(ViewGroup list, String text) {
		// Only direct children are searched, that is the rows the list has laid out, so a text in
		// a row that is not on screen gives null.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}

/*
 * Guards actions that need a signed-in user. Both checks ask a fresh UserServiceImpl whether
 * someone is logged in and return true at once if so. Otherwise doInterceptor opens the login
 * screen directly, while doInterceptorByDialog first shows a confirm dialog. Either way the caller
 * gets false and should not go on. startLoginActivity is the one place that builds the login
 * intent.
 */
package com.brasanix.base.activity.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.brasanix.base.activity.LoginActivity;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.service.impl.UserServiceImpl;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Lets an action through only for a signed-in user. Otherwise the login screen opens, given the
 * screen to open after a successful login ("tag") and that screen's extras ("goParam"), and the
 * caller is told to stop.
 */
public class LoginInterceptor implements MCConstant {

	/**
	 * Same as the three-argument form, with no extras for the target screen.
	 */
	public static boolean doInterceptor(Context context, Class<?> goToActivityClass) {
		return doInterceptor(context, goToActivityClass, null);
	}

	/**
	 * @return true when the user is signed in; false when the login screen was opened instead
	 */
	public static boolean doInterceptor(Context context, Class<?> goToActivityClass,
			HashMap<String, Serializable> goParam) {
		if (new UserServiceImpl(context).isLogin()) {
			return true;
		}
		startLoginActivity(context, goToActivityClass, goParam);
		return false;
	}

	/**
	 * Like doInterceptor, but first asks the user whether to sign in; the login screen opens only
	 * on confirm.
	 */
	public static boolean doInterceptorByDialog(final Context context, MCResource resource,
			final Class<?> goToActivityClass, final HashMap<String, Serializable> goParam) {
		if (new UserServiceImpl(context).isLogin()) {
			return true;
		}
		// A tab's screen lives inside the home screen, whose window the dialog must use.
		Context dialogContext = context;
		// getParent is non-null for a screen embedded in another, as under a TabActivity.
		if (context instanceof Activity && ((Activity) context).getParent() != null) {
			dialogContext = ((Activity) context).getParent();
		}
		// show does not wait for the user; the answer arrives later through the listener.
		new AlertDialog.Builder(dialogContext)
				.setTitle(resource.getStringId("mc_forum_dialog_tip"))
				.setMessage(resource.getStringId("mc_forum_not_login_warn"))
				.setPositiveButton(resource.getStringId("mc_forum_dialog_confirm"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Runs only on confirm; cancel just closes the dialog.
								startLoginActivity(context, goToActivityClass, goParam);
							}
						})
				.setNegativeButton(resource.getStringId("mc_forum_dialog_cancel"), null)
				.show();
		// false is returned at once, whatever the user picks later, so the caller stops here in
		// every case.
		return false;
	}

	private static void startLoginActivity(Context context, Class<?> goToActivityClass,
			HashMap<String, Serializable> goParam) {
		Intent intent = new Intent(context, LoginActivity.class);
		// A Class is Serializable, so the target screen can travel as an extra.
		intent.putExtra("tag", goToActivityClass);
		// goParam may be null, as it is when the two-argument doInterceptor is used.
		intent.putExtra(GO_PARAM, goParam);
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK; without it Android throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}

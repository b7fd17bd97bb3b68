/*
 * Drives ReportActivity through Robolectric against a shared ForumServer and checks what each
 * submission stored by reading the server's in-memory reports table directly. setUp signs in one
 * account before every test. report() then opens the screen with reportType and oid extras, picks
 * a reason from the dialog by position, types the description and submits. StartApp.settle lets
 * the request and its toast finish before the test asserts. Row counts are always taken relative
 * to the size before the test, because the server and its table outlive a single test.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.start.StartApp;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.ForumServer;

/** Reporting a topic, a reply and a user from the report screen, as the detail's menus open it. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	private static ForumServer server;
	private Application app;

	/**
	 * Runs once per class; startShared hands back the running server, so rows from earlier tests
	 * stay in the store.
	 */
	@BeforeClass
	public static void server() throws Exception {
		server = ForumServer.startShared();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// assertReport expects user_id 2 on every row, which ties those rows to the account signed
		// in here.
		new UserServiceImpl(app).loginUser("alice", "alice123");
	}

	@Test
	public void topicReplyAndUserReportsReachTheServer() throws Exception {
		List<Map<String, Object>> reports = server.store.table("reports");
		int before = reports.size();

		// Type 1 with reason position 1 and a description: the stored reason is the picked label
		// and the text joined by a newline, as the first assertReport shows.
		Activity topic = report(1, 4, 1, "Selling things here");
		assertEquals("Report a post", text(topic, "mc_forum_report_text"));
		assertEquals("Thank you, the report was sent.", ShadowToast.getTextOfLatestToast());
		assertTrue(topic.isFinishing());

		// Types 2 and 3 become the post and user rows checked below; with an empty description the
		// stored reason is the label alone.
		report(2, 2, 0, "");
		Activity user = report(3, 3, 2, "");
		assertEquals("Report a user", text(user, "mc_forum_report_text"));

		// The three rows are appended in submission order, so before, before + 1 and before + 2
		// index them.
		assertEquals(before + 3, reports.size());
		assertReport(reports.get(before), "topic", 4, "Adult content\nSelling things here");
		assertReport(reports.get(before + 1), "post", 2, "Advertising or spam");
		assertReport(reports.get(before + 2), "user", 3, "Abuse or harassment");
	}

	@Test
	public void noReasonAndSecondReportAreRefused() throws Exception {
		List<Map<String, Object>> reports = server.store.table("reports");
		int before = reports.size();
		// No reason is picked here, so submitting must be refused with a toast and must add no
		// row.
		Activity report = open(1, 5);
		click(report, "mc_forum_report_submit_btn");
		StartApp.settle(app);
		assertEquals("Pick a reason", ShadowToast.getTextOfLatestToast());
		assertEquals(before, reports.size());

		report(1, 5, 4, "");
		assertEquals(before + 1, reports.size());
		// The same type, target and reason a second time is refused: the toast says so, the screen
		// stays open and the count stays one higher.
		Activity again = report(1, 5, 4, "");
		assertEquals("You have already reported this.", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
		assertEquals(before + 1, reports.size());
	}

	private Activity open(int reportType, long oid) throws Exception {
		Intent intent = new Intent(app, ReportActivity.class);
		intent.putExtra("reportType", reportType);
		intent.putExtra("oid", oid);
		return StartApp.launch(intent);
	}

	/** Opens the report screen, picks the reason at that place of the list, adds the text and sends. */
	private Activity report(int reportType, long oid, int reason, String description) throws Exception {
		Activity report = open(reportType, oid);
		click(report, "mc_forum_report_reason_box");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// clickOnItem takes a list position, so reason is an index into the dialog's items.
		shadowOf(dialog).clickOnItem(reason);
		((EditText) view(report, "mc_forum_report_detail_description_edit")).setText(description);
		click(report, "mc_forum_report_submit_btn");
		// Waits for the submit's background work, so the toast and the store row exist before the
		// caller asserts.
		StartApp.settle(app);
		return report;
	}

	/**
	 * Numeric columns are read through Number, so the check holds whether the store keeps an
	 * Integer or a Long.
	 */
	private static void assertReport(Map<String, Object> row, String type, long target, String reason) {
		assertEquals(2L, ((Number) row.get("user_id")).longValue());
		assertEquals(type, row.get("type"));
		assertEquals(target, ((Number) row.get("target_id")).longValue());
		assertEquals(reason, row.get("reason"));
	}

	private android.view.View view(Activity activity, String id) {
		return activity.findViewById(MCResource.getInstance(app).getViewId(id));
	}

	private void click(Activity activity, String id) {
		assertTrue(view(activity, id).performClick());
	}

	private String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}
}

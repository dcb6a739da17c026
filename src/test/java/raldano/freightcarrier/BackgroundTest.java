/*
 * Robolectric tests of the app's background work and remaining screens: the paged message centre,
 * polling services that turn unpushed messages into notifications and remind about undelivered
 * orders, location reports, update checks, feedback, the about screen and truck navigation.
 * Polling runs on real threads, so pollers() finds the loops by scanning live stack traces, and
 * counts are compared with a count taken earlier. Server replies are awaited with idleUntil and
 * awaitDialog, and the Harness server records what the app sent so the tests can assert on it
 * afterwards.
 */
package raldano.freightcarrier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static raldano.freightcarrier.Harness.click;
import static raldano.freightcarrier.Harness.confirm;
import static raldano.freightcarrier.Harness.dialogTitle;
import static raldano.freightcarrier.Harness.idleUntil;
import static raldano.freightcarrier.Harness.text;
import static raldano.freightcarrier.Harness.next;
import static raldano.freightcarrier.Harness.tapTab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import raldano.freightcarrier.android.AAbout;
import raldano.freightcarrier.android.AFeedback;
import raldano.freightcarrier.android.AInfoCenter;
import raldano.freightcarrier.android.ALogin;
import raldano.freightcarrier.android.AMe;
import raldano.freightcarrier.android.AOrderCheck;
import raldano.freightcarrier.android.AServerInfo;
import raldano.freightcarrier.android.ASettings;
import raldano.freightcarrier.android.DriverAssistant;
import raldano.freightcarrier.android.FAMain;
import raldano.freightcarrier.android.R;
import raldano.freightcarrier.android.service.MessageService;
import raldano.freightcarrier.android.service.ProcessGuidanceService;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	/**
	 * Shortcut for the Robolectric application, whose shadow records started activities and the
	 * notification service.
	 */
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void infoCentrePagesTheMessagesAndATapMarksOneRead() throws Exception {
		AMe me = Harness.me("13800000001", "123456");
		click(me, R.id._li_infocenter);
		AInfoCenter centre = next(me, AInfoCenter.class);
		ListView lv = centre.findViewById(R.id._lv);
		// The first page is expected to hold 10 messages.
		idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
		Harness.settle(); // the screen asks twice as it opens
		// There is no real scrolling, so the list's own listener is read from the private
		// mOnScrollListener field. onScroll with first 0, 10 visible and 10 total puts the last
		// row in view, and the IDLE state then loads the next page: 10 + 3 = 13 rows.
		AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) org.robolectric.util.ReflectionHelpers.getField(lv, "mOnScrollListener");
		scroll.onScroll(lv, 0, 10, 10);
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idleUntil(() -> lv.getAdapter().getCount() == 13);

		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("您的订单1004已支付，请尽快装货", ((TextView) first.findViewById(R.id._tv_content)).getText().toString());
		// Row 0 is drawn black and the last row is not, so the colour of a row follows its
		// message's state.
		assertEquals(Color.BLACK, ((TextView) first.findViewById(R.id._tv_content)).getCurrentTextColor());
		assertTrue(Color.BLACK != ((TextView) lv.getAdapter().getView(12, null, lv).findViewById(R.id._tv_content)).getCurrentTextColor());

		// Tapping row 0 must tell the server to mark it read, and the server's copy of that
		// message then shows state "1".
		lv.performItemClick(null, 0, 0);
		idleUntil(() -> Harness.get("/user/message?id=1&flag=1&pageNumber=1&limit=1").toString().contains("\"state\":\"1\",\"createDate\":\"2026-12-16"));
		// The detail screen is built from the intent the tap started, and it shows that message's
		// time and content.
		AServerInfo info = Robolectric.buildActivity(AServerInfo.class, shadowOf(centre).getNextStartedActivity()).setup().get();
		assertEquals("2026-12-16 09:00:00", text(info, R.id._tv_time));
		assertEquals("您的订单1004已支付，请尽快装货", text(info, R.id._tv_content));

		// Tab 1 lists 2 messages. Going back to tab 0 reloads from page one, so the count is 10,
		// not 13.
		tapTab(centre, R.id.tab_1_li);
		idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		tapTab(centre, R.id.tab_0_li);
		idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10); // from the first page again
	}

	@Test
	public void unpushedMessagesBecomeNotificationsThatEachOpenTheirOrder() throws Exception {
		String id = Harness.backend().addCarrier("13644440001", "pw0001", "2");
		String order = Harness.server.addOrder(id, "501", "1");
		Harness.server.addMessage(id, order, "1", "您的订单" + order + "已支付，请尽快装货");
		java.util.Set<Thread> earlier = pollers(ALogin.class); // other tests' logins
		FAMain main = Harness.launch(30.59, 114.30);
		Harness.login(main, "13644440001", "pw0001");
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The first login's poll posts one notification for the one unpushed message.
		idleUntil(() -> shadowOf(nm).getAllNotifications().size() == 1);
		String later = Harness.server.addOrder(id, "502", "1");
		Harness.server.addMessage(id, later, "1", "您的订单" + later + "已支付，请尽快装货");
		Harness.server.addMessage(id, later, "1", "订单" + later + "已取消"); // no comma, and in the same poll
		ALogin again = Robolectric.buildActivity(ALogin.class).setup().get(); // logged in anew, the next poll comes at once
		Harness.submit(again, "13644440001", "pw0001");
		// The two messages added later bring the total to three notifications.
		idleUntil(() -> shadowOf(nm).getAllNotifications().size() == 3);
		idleUntil(() -> { // the new login's poll replaced the first one
			java.util.Set<Thread> started = pollers(ALogin.class);
			started.removeAll(earlier);
			return started.size() == 1;
		});
		Notification notification = null; // the shadow keeps no order among notifications
		java.util.Set<String> texts = new java.util.HashSet<String>();
		for (Notification posted : shadowOf(nm).getAllNotifications()) {
			View shown = posted.contentView.apply(app(), new FrameLayout(app()));
			texts.add(((TextView) shown.findViewById(R.id.view_content)).getText().toString());
			// The expected text keeps the message up to its first "，" and appends ",点击进行下一步操作！".
			// For example, "您的订单X已支付，请尽快装货" becomes "您的订单X已支付,点击进行下一步操作！". A message without that
			// comma, such as the cancellation, keeps its whole text.
			if (("您的订单" + order + "已支付,点击进行下一步操作！").equals(((TextView) shown.findViewById(R.id.view_content)).getText().toString())) notification = posted;
		}
		assertNotNull(notification);
		assertTrue(texts.contains("订单" + later + "已取消,点击进行下一步操作！"));
		// Once posted, every message must be marked pushed on the server, which leaves the
		// unpushed list empty.
		assertEquals("[]", Harness.get("/user/get_unpushed_message?userId=" + id).getJSONArray("messageList").toString());

		// Sending the notification's PendingIntent must open AOrderCheck, with JSON in the "data"
		// extra whose bidId is that message's order.
		notification.contentIntent.send();
		idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent check = shadowOf(app()).getNextStartedActivity();
		assertEquals(AOrderCheck.class.getName(), check.getComponent().getClassName());
		assertEquals(order, new JSONObject(check.getStringExtra("data")).getString("bidId"));
	}

	@Test
	public void deliveryReminderAsksTheCarrierWhoLogsInAfterItStarted() throws Exception {
		String id = Harness.backend().addCarrier("13644440002", "pw0002", "2");
		String order = Harness.server.addOrder(id, "502", "2");
		FAMain main = Harness.launch(30.59, 114.30);
		// Launching the main screen starts ProcessGuidanceService. Robolectric only records the
		// start, so the test creates the service and runs its start command itself, before the
		// login.
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(ProcessGuidanceService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(ProcessGuidanceService.class, service).create().startCommand(0, 1);
		Harness.login(main, "13644440002", "pw0002");
		// The reminder is a plain AlertDialog, so the wait checks its type and that it is showing.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("有未确定交货的订单，请向发货方索取回执码!", shadowOf(prompt).getMessage().toString());
		// The positive button must open the order check for the undelivered order.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent check = shadowOf(app()).getNextStartedActivity();
		assertEquals(AOrderCheck.class.getName(), check.getComponent().getClassName());
		assertEquals(order, new JSONObject(check.getStringExtra("data")).getString("bidId"));
	}

	@Test
	public void servicesStartedTwiceKeepOnePollerAndStopItWhenDestroyed() throws Exception {
		int before = pollers(MessageService.class).size() + pollers(ProcessGuidanceService.class).size(); // other tests' services live on
		// MessageService gets three starts and ProcessGuidanceService two, and each must still run
		// only one poller, so the total grows by exactly 2.
		ServiceController<MessageService> messages = Robolectric.buildService(MessageService.class, new Intent()).create().startCommand(0, 1).startCommand(0, 2);
		messages.get().onStart(null, 3); // restarted by the system after it was killed
		ServiceController<ProcessGuidanceService> guidance = Robolectric.buildService(ProcessGuidanceService.class).create().startCommand(0, 1).startCommand(0, 2);
		// The pollers are real threads, so they get time to start before they are counted.
		Thread.sleep(300);
		assertEquals(before + 2, pollers(MessageService.class).size() + pollers(ProcessGuidanceService.class).size());
		messages.destroy();
		guidance.destroy();
		// Destroying both services must end their loops, bringing the count back to what it was
		// before.
		idleUntil(() -> pollers(MessageService.class).size() + pollers(ProcessGuidanceService.class).size() == before);
	}

	/** The live threads that run a polling loop of that class. */
	private static java.util.Set<Thread> pollers(Class<?> owner) {
		// A thread counts when any of its frames is a run method of a nested or anonymous class of
		// owner. For example, MessageService$1.run matches, but MessageService.run does not. The
		// Set counts a thread with several matching frames once.
		java.util.Set<Thread> found = new java.util.HashSet<Thread>();
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : thread.getValue())
				if (frame.getClassName().startsWith(owner.getName() + "$") && frame.getMethodName().equals("run"))
					found.add(thread.getKey());
		return found;
	}

	@Test
	public void eachFixOfALoggedInCarrierIsReportedAndTheListMeasuresFromTheLast() throws Exception {
		FAMain main = Harness.launch(30.59, 114.30);
		Harness.login(main, "13800000001", "123456");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(5)); // the next fix comes 5 minutes on
		Harness.fix(39.9042, 116.4074);
		idleUntil(() -> Harness.server.locations.containsKey("1") && "北京".equals(Harness.server.locations.get("1").optString("city")));
		// The reported latitude is kept as the same text that was passed to the fix.
		assertEquals("39.9042", Harness.server.locations.get("1").getString("lat"));

		click(main, R.id.tab_0_li); // still the city of the map: Wuhan, now about 1050 km away
		ListView lv = main.findViewById(R.id._lv);
		// The list is expected to hold three rows.
		idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		for (int i = 0; i < 3; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// Only the 钢材 row's distance is checked. The pattern accepts 1040.0 to 1069.9, with
			// one decimal and " km".
			if (((TextView) row.findViewById(R.id._tv_sourcetype)).getText().toString().equals("钢材"))
				assertTrue(((TextView) row.findViewById(R.id._tv_fromcurpos)).getText().toString().matches("10[4-6]\\d\\.\\d km"));
		}
	}

	@Test
	public void updatesAreOfferedWhenNewerAndTheMainScreenRefusesAForeignPackage() throws Exception {
		Harness.backend();
		FAMain start = Harness.launch(30.59, 114.30);
		Harness.login(start, "13800000001", "123456");
		click(start, R.id.btn_me);
		AMe me = next(start, AMe.class);
		click(me, R.id._li_right);
		ASettings settings = next(me, ASettings.class);
		// The settings screen shows "V" plus the version name.
		assertEquals("V1.0", text(settings, R.id._tv_versionname));
		click(settings, R.id._li_check_update);
		// With the server at version 1.0, the check reports that this version is the newest.
		Harness.awaitDialog("当前版本:V1.0 已是最新版!");

		// The server now announces version 2.0, and the finally block puts it back to 1.0 so other
		// tests still see no update.
		Harness.server.setVersion("2.0", "2");
		try {
			click(settings, R.id._li_check_update);
			confirm("发现新版本:V2.0 ,是否更新？");
			idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
			Intent install = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The update must be saved as hcdh_update.apk in external storage, with the same size
			// as the server's file.
			File apk = new File(install.getData().getPath());
			assertEquals(new File(Environment.getExternalStorageDirectory(), "hcdh_update.apk"), apk);
			assertEquals(new File("stubs/server/files/app.apk").length(), apk.length());

			ShadowToast.reset();
			// A new main screen offers the same update. This time the download is expected to fail
			// its check, after which a toast appears and the saved file is deleted.
			FAMain main = Harness.launch(30.59, 114.30);
			confirm("发现新版本:V2.0 ,是否更新？");
			idleUntil(() -> "更新包校验失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(new File(Environment.getExternalStorageDirectory(), "hcdh_update.apk").exists());
		} finally {
			Harness.server.setVersion("1.0", "1");
		}
	}

	@Test
	public void feedbackNeedsFiveCharactersAndIsStored() {
		AMe me = Harness.me("13800000001", "123456");
		click(me, R.id._li_right);
		ASettings settings = next(me, ASettings.class);
		click(settings, R.id._li_feedback);
		AFeedback feedback = next(settings, AFeedback.class);
		// "太慢" has two characters, below the five the form requires.
		Harness.type(feedback, R.id._et_feedback, "太慢");
		click(feedback, R.id._bt_submit);
		assertEquals("请至少输入5个字符", dialogTitle());
		// Ten characters pass the length rule and are sent to the server.
		Harness.type(feedback, R.id._et_feedback, "希望增加夜间货源提醒");
		click(feedback, R.id._bt_submit);
		Harness.awaitDialog("提交成功");
		assertTrue(Harness.server.feedbacks.toString().contains("希望增加夜间货源提醒"));
	}

	@Test
	public void aboutShowsTheVersionAndTheAssistantIsUnderConstruction() {
		AMe me = Harness.me("13800000001", "123456");
		click(me, R.id._li_aboutus);
		AAbout about = next(me, AAbout.class);
		// The app name, then " V", then the version name.
		assertEquals("货运司机 V1.0", text(about, R.id._tv_versionname));

		FAMain main = Harness.launch(30.59, 114.30);
		click(main, R.id.tab_2_li);
		DriverAssistant assistant = next(main, DriverAssistant.class);
		// The assistant's item only shows a placeholder dialog.
		click(assistant, R.id.im_layout);
		assertEquals("该板块正在建设中....", dialogTitle());
	}

	@Test
	public void truckNavigationNeedsALoginAndOffersToInstallTheModule() {
		FAMain main = Harness.launch(30.59, 114.30);
		// While logged out, the navigation tab asks for a login, and confirming opens ALogin.
		click(main, R.id.tab_1_fr);
		confirm("请先登录");
		assertEquals(ALogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		Harness.login(main, "13800000001", "123456");
		shadowOf(app()).checkActivities(true); // the module is not installed
		click(main, R.id.tab_1_fr);
		// Logged in but without the module, the tab offers to install it.
		Harness.awaitDialog("请安装货车专用导航模块！");
		shadowOf(app()).checkActivities(false); // the app store is
		confirm("请安装货车专用导航模块！");
		Intent store = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("market://details?id="));
		assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}

/*
 * Robolectric tests of the carrier side of orders, mostly logged in as account 1: the three tabs
 * of My Orders, the order detail and its rating button, the loading and delivery steps on the
 * check screen, the rating form, and the evaluation lists. Orders are created on the StubServer
 * through Harness.server.addOrder with the account id, a requirement id and a state code, and each
 * step's stored result is read back over HTTP through Harness.get. Screens are built from intents
 * that the tests write or take from a shadow, and dialogs are answered through Harness.confirm,
 * which waits for a title and then presses the confirm button.
 */
package raldano.freightcarrier;

import static org.junit.Assert.assertEquals;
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
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import raldano.freightcarrier.android.ADoEvaluate;
import raldano.freightcarrier.android.AEvaluate;
import raldano.freightcarrier.android.AEvaluateDetail;
import raldano.freightcarrier.android.AMe;
import raldano.freightcarrier.android.AMyOrder;
import raldano.freightcarrier.android.AOrderCheck;
import raldano.freightcarrier.android.AOrderDetail;
import raldano.freightcarrier.android.FAMain;
import raldano.freightcarrier.android.R;
import raldano.freightcarrier.dao.FileUtils;

/**
 * Each test reaches Harness.backend, directly or through launch or me, so failing paths one test
 * sets are cleared before the next.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/** Order number to its row's state text, once the list shows that order. */
	private static Map<String, String> rows(ListView lv, String waitFor) {
		// Waiting for a given order number, not just for any adapter, also covers tab switches:
		// the previous tab's rows stay shown until the new reply arrives, so callers pass a number
		// only the new tab lists, such as 1009 for the all tab.
		idleUntil(() -> {
			for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
				if (((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id._tv_ordernum)).getText().toString().equals(waitFor))
					return true;
			return false;
		});
		Map<String, String> states = new HashMap<String, String>();
		// Maps each row's order number to its state text; if two rows share a number, the later
		// row's state wins.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			states.put(((TextView) row.findViewById(R.id._tv_ordernum)).getText().toString(), ((TextView) row.findViewById(R.id._tv_state)).getText().toString());
		}
		return states;
	}

	private static void clickRow(ListView lv, String bidId) {
		// Clicks every row with that order number; with no match nothing is clicked, and the
		// caller's check of the started intent then fails.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id._tv_ordernum)).getText().toString().equals(bidId))
				lv.performItemClick(null, i, i);
	}

	/** The order as the "all" tab lists it. */
	private static JSONObject listed(String bidId) throws Exception {
		// Reads from the server rather than the screen, so tests check stored state; if the bid is
		// absent, it throws an AssertionError carrying the id.
		JSONArray bids = Harness.get("/order/cyz/all_bid?cyzId=1").getJSONArray("bids");
		for (int i = 0; i < bids.length(); i++)
			if (bids.getJSONObject(i).getString("bidId").equals(bidId))
				return bids.getJSONObject(i);
		throw new AssertionError(bidId);
	}

	private static AOrderCheck orderCheck(String bidId) {
		// The data extra is JSON holding only bidId, and the screen loads the rest; the order
		// number appearing shows that the load is done.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AOrderCheck.class).putExtra("data", "{\"bidId\":\"" + bidId + "\"}");
		AOrderCheck check = Robolectric.buildActivity(AOrderCheck.class, intent).setup().get();
		idleUntil(() -> text(check, R.id._tv_ordernum).length() > 0);
		return check;
	}

	@Test
	public void myOrdersListsBidsAndOrdersInThreeTabs() {
		AMe me = Harness.me("13800000001", "123456");
		click(me, R.id._li_myorder);
		AMyOrder orders = next(me, AMyOrder.class);
		ListView lv = orders.findViewById(R.id._lv);
		// Tab 0 lists bids in their bid states, and a bid row opens the order detail with
		// orderType 0.
		Map<String, String> bids = rows(lv, "1002");
		assertEquals("确定中", bids.get("1001"));
		assertEquals("已取消", bids.get("1002"));
		assertEquals("已确定", bids.get("1003"));
		clickRow(lv, "1003");
		Intent detail = shadowOf(orders).getNextStartedActivity();
		assertEquals(AOrderDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("0", detail.getStringExtra("orderType"));

		// tapTab touches the middle of the tab's column, so only a tab laid out there switches.
		tapTab(orders, R.id.tab_1_li);
		Map<String, String> going = rows(lv, "1006");
		assertEquals("待支付", going.get("1003"));
		assertEquals("等待装货", going.get("1004"));
		assertEquals("运输中", going.get("1005"));
		assertEquals("已交货", going.get("1006"));
		// 1009 shows only in the all tab, and 1001, still a bid, is not listed there.
		assertTrue(!going.containsKey("1009"));
		clickRow(lv, "1005");
		assertEquals(AOrderCheck.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());

		tapTab(orders, R.id.tab_2_li);
		Map<String, String> all = rows(lv, "1009");
		assertEquals("已完成", all.get("1008"));
		assertEquals("已取消", all.get("1009"));
		assertTrue(!all.containsKey("1001"));
		clickRow(lv, "1008");
		// A row in the all tab opens the detail with orderType 1, not the 0 used by the bid tab.
		assertEquals("1", shadowOf(orders).getNextStartedActivity().getStringExtra("orderType"));

		FileUtils.getInstance(me).freshLoginInfo(); // logged out meanwhile
		ShadowDialog.reset();
		Robolectric.buildActivity(AMyOrder.class).setup();
		// With the login cleared, a fresh AMyOrder must close the wait dialog it opened instead of
		// leaving it showing.
		assertTrue("no login: the wait dialog closes", !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void orderDetailOffersRatingOnlyForACompletedUnratedOrder() throws Exception {
		Harness.login(Harness.launch(30.59, 114.30), "13800000001", "123456");
		// A completed order for requirement 501 is created on the server, and the detail gets the
		// same JSON the all tab would pass it.
		String done = Harness.server.addOrder("1", "501", "4");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AOrderDetail.class)
				.putExtra("data", listed(done).toString()).putExtra("orderType", "1");
		AOrderDetail detail = Robolectric.buildActivity(AOrderDetail.class, intent).setup().get();
		idleUntil(() -> text(detail, R.id._tv_sourcetype).equals("钢材"));
		assertEquals("已完成", text(detail, R.id._tv_state));
		assertEquals("1000元", text(detail, R.id._tv_price));
		assertEquals("武汉顺达物流有限公司", text(detail, R.id._tv_deliveryhost));
		assertEquals(View.VISIBLE, detail.findViewById(R.id._bt_evaluate).getVisibility());
		click(detail, R.id._bt_evaluate);
		ShadowActivity.IntentForResult rate = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(ADoEvaluate.class.getName(), rate.intent.getComponent().getClassName());
		// The rating screen is started with request code 0x80, which is 128, for this order and
		// shipper 201.
		assertEquals(0x80, rate.requestCode);
		assertEquals(done, rate.intent.getStringExtra("orderId"));
		assertEquals("201", rate.intent.getStringExtra("fbzId"));

		// The follow click toggles, so the current state is read first and the wait is for it to
		// flip either way, whatever an earlier test left.
		boolean followed = Harness.get("/user/follow_list?id=1").toString().contains("武汉顺达物流有限公司");
		click(detail, R.id._iv_follow);
		idleUntil(() -> Harness.get("/user/follow_list?id=1").toString().contains("武汉顺达物流有限公司") != followed);

		AOrderDetail rated = Robolectric.buildActivity(AOrderDetail.class, new Intent(RuntimeEnvironment.getApplication(), AOrderDetail.class)
				.putExtra("data", listed("1008").toString()).putExtra("orderType", "1")).setup().get();
		// Order 1008 is already rated in the server data, so the rating button is hidden.
		assertEquals(View.GONE, rated.findViewById(R.id._bt_evaluate).getVisibility());

		Harness.server.failing.add("/order/cyz/cyz_view_bid_detail");
		AOrderDetail failed = Robolectric.buildActivity(AOrderDetail.class, intent).setup().get();
		// The same intent with the detail path failing must show the server-error string resource
		// as a dialog title.
		Harness.awaitDialog(failed.getString(R.string.requesterror_servererror));
	}

	@Test
	public void loadingMovesTheOrderIntoTransitAndARefusalIsAnError() throws Exception {
		FAMain main = Harness.launch(30.59, 114.30);
		Harness.login(main, "13800000001", "123456");
		String order = Harness.server.addOrder("1", "505", "1");
		AOrderCheck check = orderCheck(order);
		// Two check screens on one order: the first does the loading step and moves the stored
		// state to 2, and the second, still showing the old state, must be refused with the server
		// error.
		AOrderCheck stale = orderCheck(order);
		assertEquals("装货完成", text(check, R.id._bt_));
		click(check, R.id._bt_);
		confirm("是否继续操作？");
		confirm("装货完成");
		assertTrue(check.isFinishing());
		assertEquals("2", listed(order).getString("orderState"));

		ShadowDialog.reset();
		click(stale, R.id._bt_);
		confirm("是否继续操作？");
		Harness.awaitDialog("服务器错误，请稍后再试");
	}

	private static void enterReceiptCode(String code) {
		// The receipt code is entered in the latest popup window's field and sent with its OK
		// button.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) popup.findViewById(R.id._et)).setText(code);
		popup.findViewById(R.id._bt_ok).performClick();
	}

	@Test
	public void deliveryNeedsTheShippersReceiptCode() throws Exception {
		FAMain main = Harness.launch(30.59, 114.30);
		Harness.login(main, "13800000001", "123456");
		String order = Harness.server.addOrder("1", "502", "2");
		AOrderCheck check = orderCheck(order);
		assertEquals("确认交货", text(check, R.id._bt_));
		click(check, R.id._bt_);
		confirm("是否继续操作？");
		// An empty code is rejected on the screen with the empty-code title, and the stored state
		// stays as it was.
		enterReceiptCode("");
		assertEquals("回执码不能为空", dialogTitle());
		click(check, R.id._bt_);
		confirm("是否继续操作？");
		String right = Harness.server.receiptCode(order);
		// The wrong code is chosen from the one the server issued, 111111 if that is 000000 and
		// 000000 otherwise, so it never matches by chance; the stored state must stay 2.
		enterReceiptCode(right.equals("000000") ? "111111" : "000000");
		confirm("服务器错误，请稍后再试");
		assertEquals("2", listed(order).getString("orderState"));

		// A new check screen takes the right code, which moves the state to 3 and starts the
		// rating screen for a result with this order's id.
		AOrderCheck again = orderCheck(order);
		click(again, R.id._bt_);
		confirm("是否继续操作？");
		enterReceiptCode(right);
		confirm("交货成功是否继续操作？");
		assertEquals("3", listed(order).getString("orderState"));
		ShadowActivity.IntentForResult rate = shadowOf(again).getNextStartedActivityForResult();
		assertEquals(ADoEvaluate.class.getName(), rate.intent.getComponent().getClassName());
		assertEquals(order, rate.intent.getStringExtra("orderId"));
	}

	@Test
	public void ratingNeedsEveryScoreAndIsStoredForTheOrder() throws Exception {
		Harness.backend();
		String order = Harness.server.addOrder("1", "504", "4");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ADoEvaluate.class)
				.putExtra("fbzId", "203").putExtra("cyzId", "1").putExtra("orderId", order);
		ADoEvaluate rate = Robolectric.buildActivity(ADoEvaluate.class, intent).setup().get();
		((RatingBar) rate.findViewById(R.id._ra_describe)).setRating(5);
		((RatingBar) rate.findViewById(R.id._ra_payspeed)).setRating(4);
		click(rate, R.id._bt_submit);
		assertEquals("评分项不能为空", dialogTitle());
		((RatingBar) rate.findViewById(R.id._ra_responsecooperate)).setRating(3);
		((TextView) rate.findViewById(R.id._et_comment)).setText("货物与描述相符");
		// Reset so that the earlier error dialog cannot stand in for the outcome of the second
		// submit.
		ShadowDialog.reset();
		click(rate, R.id._bt_submit);
		idleUntil(rate::isFinishing);
		// The screen finishes with result code 129, then the server must mark the order as
		// commented and list the comment under the carrier's own comments.
		assertEquals(129, shadowOf(rate).getResultCode());
		assertEquals("1", listed(order).getString("isComment"));
		assertTrue(Harness.get("/comment/cyz/from_me?cyzId=1&pageNumber=1&limit=20").toString().contains("货物与描述相符"));
	}

	@Test
	public void evaluationsShowCommentsToAndFromMe() throws Exception {
		AMe me = Harness.me("13800000001", "123456");
		click(me, R.id._li_evaluatemanage);
		AEvaluate evaluate = next(me, AEvaluate.class);
		ListView lv = evaluate.findViewById(R.id._lv);
		// The to-me tab loads two comments, and opening one passes EvaluateToMe as true.
		idleUntil(() -> lv.getAdapter().getCount() == 2);
		lv.performItemClick(null, 0, 0);
		Intent toMe = shadowOf(evaluate).getNextStartedActivity();
		assertTrue(toMe.getBooleanExtra("EvaluateToMe", false));
		AEvaluateDetail detail = Robolectric.buildActivity(AEvaluateDetail.class, toMe).setup().get();
		assertEquals("服务态度", text(detail, R.id._tv_speedpayment));
		// The deliverTime in the passed JSON is replaced with a date alone, and the detail must
		// show it unchanged.
		JSONObject dateOnly = new JSONObject(toMe.getStringExtra("data")).put("deliverTime", "2026-12-01");
		AEvaluateDetail dated = Robolectric.buildActivity(AEvaluateDetail.class, new Intent(toMe).putExtra("data", dateOnly.toString())).setup().get();
		assertEquals("2026-12-01", text(dated, R.id._tv_deliverytime));
		assertEquals("13900000201", text(detail, R.id._tv_telphone));

		tapTab(evaluate, R.id.tab_1_li);
		// Tab 1 lists comments from me; the wait is for a row with the steel goods type, which the
		// to-me rows need not have.
		idleUntil(() -> {
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				if (((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id._tv_sroucetype)).getText().toString().equals("钢材"))
					return true;
			return false;
		});
		lv.performItemClick(null, 0, 0);
		AEvaluateDetail fromMe = Robolectric.buildActivity(AEvaluateDetail.class, shadowOf(evaluate).getNextStartedActivity()).setup().get();
		// The detail opened from this tab shows the service-line label in place of a shipper's
		// phone, and its description rating is above zero.
		assertEquals("客服电话", text(fromMe, R.id.tv_id_tel));
		assertTrue(((RatingBar) fromMe.findViewById(R.id._ra_describe)).getRating() > 0);
	}
}

/*
 * Robolectric tests that drive the freight screens through Harness: the map of open requirements,
 * the filtered freight list, the requirement detail, and taking, following, calling and sharing an
 * order. Each test launches the app or opens a detail screen, runs the main looper until the
 * StubServer's replies show up, and then checks the text, markers, dialogs and intents that
 * result. Harness.launch calls backend, which nulls the app's singletons and clears the server's
 * failing paths, so a failure one test sets does not reach the next. Screens an activity starts
 * are not run by themselves: the tests take the recorded intent from the activity's shadow and
 * build the next screen from it by hand.
 */
package raldano.freightcarrier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static raldano.freightcarrier.Harness.click;
import static raldano.freightcarrier.Harness.confirm;
import static raldano.freightcarrier.Harness.dialogTitle;
import static raldano.freightcarrier.Harness.idleUntil;
import static raldano.freightcarrier.Harness.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import raldano.freightcarrier.android.ALogin;
import raldano.freightcarrier.android.ASourceInfoDetail;
import raldano.freightcarrier.android.FAMain;
import raldano.freightcarrier.android.FNavigation;
import raldano.freightcarrier.android.R;
import raldano.freightcarrier.android.ViewSourceInfoPic;
import raldano.freightcarrier.android.sortlistview.CitySelectActivity;

/**
 * Every test goes through Harness.backend, directly or through launch, so each one talks to the
 * same StubServer that Harness keeps in a static field and starts only once.
 */
@RunWith(RobolectricTestRunner.class)
public class FreightTest {
	/** The titles of the markers on the map, seen from high enough to take in the whole city. */
	private static Set<String> markerTitles(FAMain main) {
		AMap map = ((MapView) main.findViewById(R.id._map)).getMap();
		// Zooming out to level 9 before the lookup lets markers across the whole city fall on
		// screen, because getMapScreenMarkers reports on-screen markers.
		map.moveCamera(CameraUpdateFactory.zoomTo(9));
		// A set, so a title shared by two markers counts once and callers compare against an exact
		// set.
		Set<String> titles = new HashSet<String>();
		for (Marker m : map.getMapScreenMarkers()) {
			if (m.getTitle() != null) // the my-location marker has none
				titles.add(m.getTitle());
		}
		return titles;
	}

	/** Picks a city in the city picker the screen has started for a result, and hands the result back. */
	private static void pickCity(Activity from, String city) {
		// Both of the shadow's lists hold this one start, so the plain list is drained too;
		// otherwise a later getNextStartedActivity in the test would return the picker instead of
		// the screen it expects.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).getNextStartedActivity();
		assertEquals(CitySelectActivity.class.getName(), started.intent.getComponent().getClassName());
		// The picker is built by hand from the recorded intent, because Robolectric does not run
		// activities that are started.
		CitySelectActivity picker = Robolectric.buildActivity(CitySelectActivity.class, started.intent).setup().get();
		ListView lv = picker.findViewById(R.id._lv);
		// Clicking the row whose item equals the city should finish the picker with its result; if
		// no row matches, nothing is clicked and the isFinishing assertion fails.
		for (int i = 0; i < lv.getCount(); i++) {
			if (lv.getItemAtPosition(i).equals(city))
				lv.performItemClick(null, i, i);
		}
		assertTrue(picker.isFinishing());
		// Passes the picker's result code and intent back to the caller under the intent that
		// started it, as onActivityResult would receive them, then idles the looper so any work
		// posted from the result runs.
		shadowOf(from).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static ASourceInfoDetail openDetail(String reqId) {
		// The requirement id travels in the reqId extra, the same extra the map and the list put
		// on the intents they start.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ASourceInfoDetail.class).putExtra("reqId", reqId);
		ASourceInfoDetail detail = Robolectric.buildActivity(ASourceInfoDetail.class, intent).setup().get();
		// The goods-type field becoming non-empty marks the loaded requirement, so callers can
		// read the other fields straight away; if the detail request fails, this wait times out
		// after Harness's 10 s.
		idleUntil(() -> text(detail, R.id._tv_sroucetype).length() > 0);
		return detail;
	}

	@Test
	public void mapShowsTheCitysOpenRequirementsAndAMarkerOpensItsDetail() {
		FAMain main = Harness.launch(30.59, 114.30);
		// Equality with the exact set means a missing marker or an extra one, such as one from
		// another city, keeps the loop running until the time limit fails the test.
		idleUntil(() -> markerTitles(main).equals(new HashSet<String>(Arrays.asList("钢材", "电子产品"))));
		Marker steel = null;
		// markerTitles has already zoomed the camera out, so the steel marker is among the
		// on-screen markers here; if none matched, steel stays null and getSnippet throws.
		for (Marker m : ((MapView) main.findViewById(R.id._map)).getMap().getMapScreenMarkers())
			if ("钢材".equals(m.getTitle()))
				steel = m;
		assertEquals("20.0吨", steel.getSnippet());

		FNavigation map = (FNavigation) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// getInfoWindow builds the view for the marker's info window, and the button in that view
		// starts the detail screen for the marker's requirement.
		View window = map.getInfoWindow(steel);
		assertEquals("钢材", text(window, R.id.title));
		window.findViewById(R.id.start_amap_app).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ASourceInfoDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("501", detail.getStringExtra("reqId"));

	}

	@Test
	public void aFixThatComesAfterTheMapWasLeftAndResumedSetsTheCity() {
		// backend is called by hand because this test skips launch: FAMain is built before any
		// fix, paused and resumed, and only then does the fix at Beijing's coordinates arrive,
		// which the city label must still pick up.
		Harness.backend();
		ActivityController<FAMain> main = Robolectric.buildActivity(FAMain.class).setup(); // opened before any fix
		main.pause().resume();
		Harness.fix(39.9042, 116.4074);
		idleUntil(() -> text(main.get(), R.id._tv_city).equals("北京"));
	}

	@Test
	public void choosingTheMapsCityMovesTheCameraAndShowsThatCitysMarkers() {
		FAMain main = Harness.launch(30.59, 114.30);
		click(main, R.id._tv_city);
		// Pausing before the picker's result and resuming after it follows the order a real return
		// to the screen takes, so pickCity has to run between the two calls.
		Harness.mainScreen.pause();
		pickCity(main, "北京");
		Harness.mainScreen.resume();
		assertEquals("北京", text(main, R.id._tv_city));
		AMap map = ((MapView) main.findViewById(R.id._map)).getMap();
		// The camera target is checked to within 0.01 degrees of the picked city's latitude, not
		// for an exact value.
		idleUntil(() -> Math.abs(map.getCameraPosition().target.latitude - 39.9042) < 0.01);
		idleUntil(() -> markerTitles(main).equals(new HashSet<String>(Arrays.asList("家具", "日用品"))));
		assertFalse(markerTitles(main).contains("钢材"));

		FNavigation navigation = (FNavigation) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// searchCity is called directly with a name that gives no address, and the test waits for
		// the error toast.
		navigation.searchCity("火星");
		idleUntil(() -> "无法获取地址信息".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void freightListFiltersAndOpensARow() throws Exception {
		FAMain left = Harness.launch(30.59, 114.30);
		// With the list path failing, the main screen is destroyed before the reply arrives, so
		// the error lands on a fragment that is no longer shown; nothing is asserted, so this part
		// passes as long as that late error throws nothing.
		Harness.server.failing.add("/order/requirement/search");
		click(left, R.id.tab_0_li);
		Harness.mainScreen.pause().stop().destroy(); // left before the list's reply came
		Harness.settle(); // the error reaches a fragment no longer on screen
		// Clearing the failing path lets the second launch load the list; launch's own call to
		// backend also clears it.
		Harness.server.failing.clear();

		FAMain main = Harness.launch(30.59, 114.30);
		click(main, R.id.tab_0_li);
		ListView lv = main.findViewById(R.id._lv);
		// The adapter exists only once the list reply has come in, so null is checked first; three
		// rows is the unfiltered list for the starting city.
		idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		View steel = null, grain = null;
		for (int i = 0; i < 3; i++) {
			// Each row view is built from the adapter with no recycled view, so it shows only that
			// item's data.
			View row = lv.getAdapter().getView(i, null, lv);
			if (text(row, R.id._tv_sourcetype).equals("钢材"))
				steel = row;
			if (text(row, R.id._tv_sourcetype).equals("粮食"))
				grain = row;
		}
		assertEquals("武汉.江岸区", text(steel, R.id._tv_order_start_address));
		assertEquals("剩余20.0吨", text(steel, R.id._tv_leftweight));
		assertEquals("平板", text(steel, R.id._tv_carTypeReq));
		assertEquals("武汉顺达物流有限公司", text(steel, R.id._tv_fbzName));
		assertEquals("2026-12-20", text(steel, R.id._tv_deliverytime));
		// The distance from the current fix must be a single digit under one km, for example 0.3
		// km; the assertion message shows the actual text, and the grain row, which has no
		// location, shows the fallback text instead.
		assertTrue(text(steel, R.id._tv_fromcurpos), text(steel, R.id._tv_fromcurpos).matches("0\\.\\d km"));
		assertEquals("暂未获取到位置信息", text(grain, R.id._tv_fromcurpos));

		click(main, R.id.tab_1_li);
		// Picking another city through tab 1 narrows the list to the one row in that city.
		pickCity(main, "北京");
		idleUntil(() -> lv.getAdapter().getCount() == 1);
		click(main, R.id.tab_2_li);
		// The type filter opens as a popup, reached through the application's latest popup window;
		// item 3 selects the type that tab 2 then shows, and no row matches it.
		AdapterView<?> types = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id._gv);
		types.performItemClick(null, 3, 3);
		idleUntil(() -> lv.getAdapter().getCount() == 0);
		assertEquals("厢式", text(main, R.id.tab_2_tv));
		click(main, R.id.tab_2_li);
		types = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id._gv);
		// Item 1 of the reopened type grid and item 6 of the length grid, which reads 9.6 on tab
		// 3, bring the list back to one row.
		types.performItemClick(null, 1, 1);
		click(main, R.id.tab_3_li);
		AdapterView<?> lengths = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id._gv);
		lengths.performItemClick(null, 6, 6);
		assertEquals("9.6", text(main, R.id.tab_3_tv));
		idleUntil(() -> lv.getAdapter().getCount() == 1);

		lv.performItemClick(null, 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals("501", detail.getStringExtra("reqId"));
	}

	@Test
	public void detailShowsTheRequirementAndItsPhotosOpenFullScreen() {
		// No login here: backend alone serves the detail, and no main screen is launched.
		Harness.backend();
		ASourceInfoDetail detail = openDetail("501");
		assertEquals("3000元", text(detail, R.id._tv_price));
		assertEquals("余20.0吨", text(detail, R.id._tv_weight));
		assertEquals("平板", text(detail, R.id._tv_freightrequire));
		assertEquals("20吨", text(detail, R.id._tv_weight_capacity));
		assertEquals("武汉顺达物流有限公司", text(detail, R.id._tv_fbzName));
		assertEquals("2026-12-20 08:00:00", text(detail, R.id._tv_deliverytime));
		assertEquals("30", text(detail, R.id._tv_goodnum));

		AdapterView<?> gallery = detail.findViewById(R.id.gallery);
		// Because the gallery gets its adapter after the text fields fill in, openDetail's wait is
		// not enough before clicking a photo.
		idleUntil(() -> gallery.getAdapter() != null); // the photos come in after the text
		gallery.performItemClick(null, 0, 0);
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(ViewSourceInfoPic.class.getName(), viewer.getComponent().getClassName());
		ViewSourceInfoPic pictures = Robolectric.buildActivity(ViewSourceInfoPic.class, viewer).setup().get();
		AdapterView<?> full = pictures.findViewById(R.id.gallery);
		// The full-screen viewer, built from the recorded intent, must load both photos of the
		// requirement.
		idleUntil(() -> full.getAdapter() != null && full.getAdapter().getCount() == 2);

		ASourceInfoDetail undelivered = openDetail("502"); // nothing delivered yet: no finished weight
		// The same screen with another requirement checks the price fallback text and the
		// remaining weight when nothing has been delivered.
		assertEquals("面议", text(undelivered, R.id._tv_price));
		assertEquals("余12.0吨", text(undelivered, R.id._tv_weight));
	}

	@Test
	public void takingAnOrderNeedsALoginAndAVerifiedCarrier() throws Exception {
		Harness.backend();
		ASourceInfoDetail detail = openDetail("507");
		// Without a login, the take-order tab shows the login prompt, and confirming it starts
		// ALogin.
		click(detail, R.id.tab_1_li);
		confirm("请先登录");
		assertEquals(ALogin.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		FAMain main = Harness.launch(30.59, 114.30);
		// The second account is logged in; the same click must now show the verification title,
		// and ShadowDialog.reset drops the earlier dialog so dialogTitle cannot return it.
		Harness.login(main, "13800000002", "123456");
		detail = openDetail("507");
		ShadowDialog.reset();
		click(detail, R.id.tab_1_li);
		assertEquals("请先认证", dialogTitle());
	}

	@Test
	public void takingAnOrderBidsTheTonnageTheTruckCanCarry() throws Exception {
		FAMain main = Harness.launch(30.59, 114.30);
		Harness.login(main, "13800000001", "123456");
		ASourceInfoDetail detail = openDetail("507");
		click(detail, R.id.tab_1_li);
		// Account 1 can take the order: the prompt quotes 20.0 t, the success dialog finishes the
		// screen, and the server's bid list for cyzId 1 must then hold a bid on 507 in state 0 for
		// 20 t.
		confirm("是否确定接单20.0吨");
		confirm("接单成功");
		assertTrue(detail.isFinishing());
		JSONArray bids = Harness.get("/order/cyz/my_bid?cyzId=1").getJSONArray("bids");
		boolean found = false;
		// found is ORed over every bid, so any single matching bid is enough.
		for (int i = 0; i < bids.length(); i++)
			found |= bids.getJSONObject(i).getString("requirementId").equals("507") && bids.getJSONObject(i).getString("bidState").equals("0")
					&& bids.getJSONObject(i).getString("bidWeight").equals("20");
		assertTrue(found);

		ASourceInfoDetail full = openDetail("503");
		click(full, R.id.tab_1_li);
		// Requirement 503 has nothing left: the prompt quotes 0.0 t, and the test waits for the
		// sold-out title without pressing it.
		confirm("是否确定接单0.0吨");
		Harness.awaitDialog("该货源已被抢完");
	}

	@Test
	public void followingTheShipperTogglesTheStarAndTheFollowList() throws Exception {
		Harness.backend();
		ASourceInfoDetail detail = openDetail("504");
		click(detail, R.id._li_followstate);
		// Without a login, the follow row shows the login prompt instead of changing anything.
		assertEquals("请先登录", dialogTitle());

		FAMain main = Harness.launch(30.59, 114.30);
		Harness.login(main, "13800000001", "123456");
		ASourceInfoDetail logged = openDetail("504");
		click(logged, R.id._li_followstate);
		// Both the server's follow list for user 1 and the star drawable must change, and the
		// second click must reverse both.
		idleUntil(() -> Harness.get("/user/follow_list?id=1").toString().contains("北京通达货运有限公司"));
		idleUntil(() -> shadowOf(((android.widget.ImageView) logged.findViewById(R.id._iv_followstate)).getDrawable()).getCreatedFromResId() == R.drawable.img_followed);
		click(logged, R.id._li_followstate);
		idleUntil(() -> !Harness.get("/user/follow_list?id=1").toString().contains("北京通达货运有限公司"));
		idleUntil(() -> shadowOf(((android.widget.ImageView) logged.findViewById(R.id._iv_followstate)).getDrawable()).getCreatedFromResId() == R.drawable.img_unfollow);
	}

	@Test
	public void callingNeedsALoginAndSharingSendsTheGoods() {
		Harness.backend();
		ASourceInfoDetail detail = openDetail("501");
		click(detail, R.id.tab_0_li);
		assertEquals("请先登录", dialogTitle());
		click(detail, R.id.tab_2_li);
		// Sharing needs no login: the started intent is a chooser that wraps the ACTION_SEND
		// intent in EXTRA_INTENT, and the shared text names the goods and their weight.
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("钢材 30吨"));

		FAMain main = Harness.launch(30.59, 114.30);
		Harness.login(main, "13800000001", "123456");
		ASourceInfoDetail logged = openDetail("501");
		click(logged, R.id.tab_0_li);
		// Once logged in, the call tab starts ACTION_DIAL with the shipper's number.
		Intent dial = shadowOf(logged).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000201", dial.getDataString());

		// With the detail path failing, openDetail would time out, so the screen is built directly
		// and allowed to settle; the call tab must then show the still-loading title, and the
		// failing path is cleared by the next test's backend.
		Harness.server.failing.add("/order/requirement/detail");
		ASourceInfoDetail unloaded = Robolectric.buildActivity(ASourceInfoDetail.class,
				new Intent(main, ASourceInfoDetail.class).putExtra("reqId", "501")).setup().get();
		Harness.settle();
		ShadowDialog.reset();
		click(unloaded, R.id.tab_0_li);
		assertEquals("数据正在加载请稍后再试！", dialogTitle());
	}
}

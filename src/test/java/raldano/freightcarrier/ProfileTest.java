/*
 * Robolectric tests of the carrier's profile screens, driven from AMe the way a user would tap
 * through them. Each test clicks a row, takes the activity that click started, fills forms through
 * `choose` (popup lists) and `pickPicture` (a gallery answered by a local content provider), then
 * checks the dialogs shown and reads the saved carrier back from the server with `baseInfo`.
 * `ShadowDialog.reset` runs before a click whose dialog is checked, so the check cannot see an
 * older dialog. `Harness.server.failing` is shared state: a path added to it makes that request
 * fail until the set is cleared.
 */
package raldano.freightcarrier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static raldano.freightcarrier.Harness.click;
import static raldano.freightcarrier.Harness.dialogTitle;
import static raldano.freightcarrier.Harness.idleUntil;
import static raldano.freightcarrier.Harness.text;
import static raldano.freightcarrier.Harness.next;
import static raldano.freightcarrier.Harness.tapTab;
import static raldano.freightcarrier.Harness.type;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import raldano.freightcarrier.android.AIndividualInfo;
import raldano.freightcarrier.android.AMe;
import raldano.freightcarrier.android.AMyAccount;
import raldano.freightcarrier.android.AMyFollow;
import raldano.freightcarrier.android.ASourceInfoDetail;
import raldano.freightcarrier.android.AVerification;
import raldano.freightcarrier.android.FAMain;
import raldano.freightcarrier.android.R;
import raldano.freightcarrier.widgets.picselect.APicSelect;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/** Clicks the row, then the item of the list or grid popup it opens. */
	private static void choose(Activity a, int row, int position) {
		click(a, row);
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The popup carries both a list and a grid, and only the visible one is in use.
		// `performItemClick` passes a null view, so this works only with item listeners that read
		// the position rather than the clicked view.
		AdapterView<?> items = content.findViewById(R.id._lv).getVisibility() == View.VISIBLE ? content.findViewById(R.id._lv) : content.findViewById(R.id._gv);
		items.performItemClick(null, position, position);
	}

	/** The host's gallery: a picture file made for the run, found through its content uri. */
	private static void pickPicture(Activity screen, int imageView) throws Exception {
		// The file name carries the image view's id, so each of the six pictures in the
		// verification test gets its own file and none overwrites another.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + imageView + ".jpg");
		Files.copy(new File("stubs/server/files/goods_1.png").toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The provider answers any query under the "gallery" authority with one row: the cache
		// path of the file named by the uri's last segment. The row has one value, so a query
		// asking for more than one column makes `MatrixCursor.addRow` throw.
		ShadowContentResolver.registerProviderInternal("gallery", new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(projection);
				cursor.addRow(new Object[]{new File(RuntimeEnvironment.getApplication().getCacheDir(), uri.getLastPathSegment()).getPath()});
				return cursor;
			}

			@Override public boolean onCreate() { return true; }
			@Override public String getType(Uri uri) { return "image/jpeg"; }
			@Override public Uri insert(Uri uri, ContentValues values) { return null; }
			@Override public int delete(Uri uri, String s, String[] a) { return 0; }
			@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});
		click(screen, imageView);
		// Taking the intent here also removes it from Robolectric's queue, so a later
		// `getNextStartedActivity` sees only what comes after it.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(APicSelect.class.getName(), started.getComponent().getClassName());
		APicSelect picker = Robolectric.buildActivity(APicSelect.class, started).setup().get();
		click(picker, R.id._bt_galllery);
		// The gallery button must start an `ACTION_PICK` for a result. Feeding `RESULT_OK` back
		// with the content uri sends the picker through the provider above.
		ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/" + file.getName())));
		assertNotNull(((ImageView) screen.findViewById(imageView)).getDrawable());
		// The file's length is compared with the source png, so any write to the picked file by
		// the app fails the test.
		assertEquals("the picked photo stays as it was", new File("stubs/server/files/goods_1.png").length(), file.length());
	}

	/**
	 * Reads back what the app saved: the `cyzBaseInfo` object of the server's `view_baseInfo`
	 * answer for that carrier id.
	 */
	private static JSONObject baseInfo(String id) throws Exception {
		return Harness.get("/user/cyz/view_baseInfo?cyzId=" + id).getJSONObject("cyzBaseInfo");
	}

	@Test
	public void verificationSavesTheFormThenUploadsAllSixPictures() throws Exception {
		// User state "0" is a carrier who has not applied yet. After the form is saved the server
		// reports "1", as checked below.
		String id = Harness.backend().addCarrier("13633330001", "pw0001", "0");
		AMe me = Harness.me("13633330001", "pw0001");
		click(me, R.id._li_individualinfo);
		AIndividualInfo info = next(me, AIndividualInfo.class);
		assertEquals("您还未认证，请点击右上角进行认证", text(info, R.id._tv_validated));
		click(info, R.id._tv_right);
		ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
		// `startActivityForResult` is also recorded among the plain started activities. Draining
		// it here keeps that queue empty for later steps.
		shadowOf(info).getNextStartedActivity();
		AVerification verify = Robolectric.buildActivity(AVerification.class, started.intent).setup().get();

		// Each submit names only the first missing group, so the fields are filled one group at a
		// time in the form's own order: name, plate, vehicle size, vehicle type, route.
		click(verify, R.id._bt_submit0);
		assertEquals("请填写真实姓名", dialogTitle());
		type(verify, R.id._et_name, "钱七");
		ShadowDialog.reset();
		click(verify, R.id._bt_submit0);
		assertEquals("请填写车牌号", dialogTitle());
		choose(verify, R.id._li_licensenum0, 16);
		choose(verify, R.id._li_licensenum1, 1);
		// The plate is saved as 鄂BC5678: the two characters chosen above, then the typed "c5678"
		// in upper case.
		type(verify, R.id._et_licensenum2, "c5678");
		ShadowDialog.reset();
		click(verify, R.id._bt_submit0);
		assertEquals("请填写车辆的基本信息", dialogTitle());
		choose(verify, R.id._li_vehiclelength, 3);
		choose(verify, R.id._li_vehiclewidth, 2);
		choose(verify, R.id._li_vehicleheight, 3);
		choose(verify, R.id._li_capacity, 3);
		ShadowDialog.reset();
		click(verify, R.id._bt_submit0);
		// Length, width, height and capacity are not enough. The vehicle type is also needed,
		// under the same message.
		assertEquals("请填写车辆的基本信息", dialogTitle()); // no vehicle type yet
		choose(verify, R.id._li_vehicletype, 3);
		ShadowDialog.reset();
		click(verify, R.id._bt_submit0);
		assertEquals("请填写常跑路线", dialogTitle());
		choose(verify, R.id._li_frequentroute_depature, 16);
		choose(verify, R.id._li_frequentroute_dest, 2);
		ShadowDialog.reset();
		click(verify, R.id._bt_submit0);
		Harness.awaitDialog("个人信息提交成功！");
		JSONObject saved = baseInfo(id);
		assertEquals("鄂BC5678", saved.getString("license"));
		assertEquals("3", saved.getString("carType"));
		// Position 3 of the length list is saved as "6.8", while position 3 of the type list is
		// saved as its index "3".
		assertEquals("6.8", saved.getString("vlength"));
		assertEquals("1", saved.getString("userState"));
		// A successful save shows the picture part of the form, whose own submit button is
		// `_bt_submit1`.
		assertEquals(View.VISIBLE, verify.findViewById(R.id.tail_info).getVisibility());

		ShadowDialog.reset();
		click(verify, R.id._bt_submit1);
		assertEquals("请上传所有图片信息", dialogTitle());
		int[] pictures = {R.id._iv_idpic, R.id._iv_idpic_backside, R.id._iv_licensepic, R.id._iv_drivingpic, R.id._iv_vehiclepicfront, R.id._iv_vehiclepicflank};
		for (int picture : pictures)
			pickPicture(verify, picture);
		// With the upload path failing, the error dialog must appear and the activity must stay
		// open so the user can retry. After clearing, the same six pictures are sent again.
		Harness.server.failing.add("/user/upload/cyz/upload_pic");
		click(verify, R.id._bt_submit1);
		Harness.awaitDialog("图片上传失败，请重试");
		assertTrue(!verify.isFinishing());
		Harness.server.failing.clear();
		click(verify, R.id._bt_submit1);
		idleUntil(verify::isFinishing);
		// A finished upload closes the screen with `RESULT_OK` for `AIndividualInfo`, and every
		// one of the six picture fields on the server is then non-empty.
		assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
		saved = baseInfo(id);
		for (String field : new String[]{"idImg", "idImgBackside", "carLicenseImg", "driverLicenseImg", "carFrontImg", "carSideImg"})
			assertTrue(field, saved.getString(field).length() > 0);
	}

	@Test
	public void profileShowsTheVerifiedCarrierAndKeepsAnEdit() throws Exception {
		// Carrier 1 (13800000001, 赵六) comes already verified, with plate 鄂A12345 and route 武汉 to
		// 北京.
		AMe me = Harness.me("13800000001", "123456");
		click(me, R.id._li_individualinfo);
		AIndividualInfo info = next(me, AIndividualInfo.class);
		idleUntil(() -> text(info, R.id._tv_name).equals("赵六"));
		assertEquals("鄂", text(info, R.id._tv_licensenum0));
		assertEquals("A", text(info, R.id._tv_licensenum1));
		assertEquals("12345", text(info, R.id._tv_licensenum2));
		assertEquals("平板", text(info, R.id._tv_vehicletype));
		assertEquals("武汉", text(info, R.id._tv_frequentroute_depature));
		assertEquals("北京", text(info, R.id._tv_frequentroute_dest));
		idleUntil(() -> ((ImageView) info.findViewById(R.id._iv_idpic)).getDrawable() != null);
		// The second tab swaps the pages: the vehicle page is shown and the personal page, with
		// the name, is hidden.
		tapTab(info, R.id.tab_1_li);
		assertTrue(info.findViewById(R.id.car_info_scroll).isShown());
		assertTrue(!info.findViewById(R.id._tv_name).isShown());

		click(info, R.id._tv_bankName);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) popup.findViewById(R.id._et)).setText("建设银行");
		popup.findViewById(R.id._bt_ok).performClick();
		// Any edit shows both pages' submit buttons. A bank name is edited on the first page and a
		// capacity on the second.
		assertEquals(View.VISIBLE, info.findViewById(R.id._bt_submit0).getVisibility());
		choose(info, R.id._li_capacity, 6);
		assertEquals(View.VISIBLE, info.findViewById(R.id._bt_submit1).getVisibility());
		click(info, R.id._bt_submit0);
		Harness.awaitDialog("修改成功");
		assertEquals("建设银行", baseInfo("1").getString("bankName"));
		assertEquals("25", baseInfo("1").getString("carLoad")); // one modify_baseInfo sends both pages

		// A fresh screen loads the profile from the server again, so the new bank name proves the
		// save rather than the old screen's fields.
		AIndividualInfo again = Robolectric.buildActivity(AIndividualInfo.class).setup().get();
		idleUntil(() -> text(again, R.id._tv_bankName).equals("建设银行"));
	}

	@Test
	public void aVerifiedCarrierWithoutPlateOrRouteKeepsTheRouteChosenBeforeLeaving() throws Exception {
		// User state "2" is a verified carrier, here added with no plate and no route.
		String id = Harness.backend().addCarrier("13633330003", "pw0003", "2");
		AMe me = Harness.me("13633330003", "pw0003");
		click(me, R.id._li_individualinfo);
		ActivityController<AIndividualInfo> screen = Robolectric.buildActivity(AIndividualInfo.class, shadowOf(me).getNextStartedActivity()).setup();
		AIndividualInfo info = screen.get();
		Harness.settle();
		assertEquals("", text(info, R.id._tv_licensenum0));
		tapTab(info, R.id.tab_1_li);
		choose(info, R.id._li_frequentroute_depature, 17);
		choose(info, R.id._li_frequentroute_dest, 2);
		// The screen is stopped and restarted without being rebuilt. The route chosen before
		// leaving (17 gives 长沙, 2 gives 上海) must still be shown, and not be replaced by the
		// server's empty route when the screen comes back.
		screen.pause().stop().restart().resume(); // off to the picture picker and back
		Harness.settle();
		assertEquals("长沙", text(info, R.id._tv_frequentroute_depature));
		click(info, R.id._bt_submit1);
		Harness.awaitDialog("修改成功");
		// The route is saved as the first entry of the `line` array, outside `cyzBaseInfo`.
		JSONObject line = Harness.get("/user/cyz/view_baseInfo?cyzId=" + id).getJSONArray("line").getJSONObject(0);
		assertEquals("长沙", line.getString("startAddress"));
		assertEquals("上海", line.getString("arriveAddress"));
	}

	@Test
	public void profileNotesFollowTheUserState() throws Exception {
		Harness.backend().addCarrier("13633330002", "pw0002", "1");
		AMe me = Harness.me("13633330002", "pw0002");
		click(me, R.id._li_individualinfo);
		AIndividualInfo waiting = next(me, AIndividualInfo.class);
		// User state "1" means waiting for review: the note says so, and the button that starts
		// verification is hidden.
		assertEquals("资料审核中，请耐心等待", text(waiting, R.id._tv_validated));
		assertTrue(waiting.findViewById(R.id._tv_validated).isShown());
		assertTrue(!waiting.findViewById(R.id._tv_right).isShown());
	}

	@Test
	public void changedIdPicturesAreUploadedAndTheResultShown() throws Exception {
		String id = "1";
		AMe me = Harness.me("13800000001", "123456");
		click(me, R.id._li_individualinfo);
		AIndividualInfo info = next(me, AIndividualInfo.class);
		// A changed picture on the first page goes up with that page's submit and is confirmed
		// with "上传成功".
		pickPicture(info, R.id._iv_idpic_backside);
		ShadowDialog.reset();
		click(info, R.id._bt_submit0);
		Harness.awaitDialog("上传成功");
		assertTrue(baseInfo(id).getString("idImgBackside").length() > 0);

		String front = baseInfo(id).getString("carFrontImg");
		pickPicture(info, R.id._iv_vehiclepicfront);
		ShadowDialog.reset();
		click(info, R.id._bt_submit1);
		// While the vehicle picture uploads, a SweetAlert progress dialog with this title is
		// shown. The test waits for it to close before checking that `carFrontImg` changed.
		android.app.Dialog upload = ShadowDialog.getLatestDialog();
		assertEquals("正在上传中,请稍后...", text(upload.getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.title_text));
		idleUntil(() -> !upload.isShowing());
		assertTrue(!baseInfo(id).getString("carFrontImg").equals(front));
	}

	@Test
	public void myAccountListsTheRecordsWithTheirStates() {
		AMe me = Harness.me("13800000001", "123456");
		click(me, R.id._li_myaccount);
		AMyAccount account = next(me, AMyAccount.class);
		ListView lv = account.findViewById(R.id._lv);
		idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		StringBuilder states = new StringBuilder();
		for (int i = 0; i < 3; i++)
			states.append(text(lv.getAdapter().getView(i, null, lv), R.id._tv_paystate)).append(' ');
		// Carrier 1 has three account records, listed in this order with these pay states.
		assertEquals("已支付给司机 已支付给平台 待支付 ", states.toString());
	}

	@Test
	public void myFollowsListsTheShippersAndDialsThem() {
		AMe me = Harness.me("13800000001", "123456");
		// The detail of request 501 is loaded first, since tapping its follow row below is how a
		// shipper is added to the follow list.
		ASourceInfoDetail detail = Robolectric.buildActivity(ASourceInfoDetail.class,
				new Intent(me, ASourceInfoDetail.class).putExtra("reqId", "501")).setup().get();
		idleUntil(() -> text(detail, R.id._tv_sroucetype).length() > 0);
		click(me, R.id._li_myfollow);
		AMyFollow follows = next(me, AMyFollow.class);
		ListView lv = follows.findViewById(R.id._lv);
		idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		View zhang = null;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (text(row, R.id._tv_phone).equals("13900000202"))
				zhang = row;
		}
		assertEquals("张三", text(zhang, R.id._tv_name));
		// Row 13900000202 is a person, 张三, so the company name title is hidden for it.
		assertEquals(View.GONE, zhang.findViewById(R.id._tv_title_companyname).getVisibility());
		zhang.findViewById(R.id.phone).performClick();
		Intent dial = shadowOf(follows).getNextStartedActivity();
		assertEquals("tel:13900000202", dial.getDataString());

		int before = lv.getAdapter().getCount();
		click(detail, R.id._li_followstate);
		// The follow request is sent in the background, so the test waits until the server's
		// follow list has the firm before it opens a new list.
		idleUntil(() -> Harness.get("/user/follow_list?id=1").toString().contains("武汉顺达物流有限公司"));
		AMyFollow again = Robolectric.buildActivity(AMyFollow.class).setup().get();
		ListView lv2 = again.findViewById(R.id._lv);
		idleUntil(() -> lv2.getAdapter() != null && lv2.getAdapter().getCount() == before + 1);
		View firm = null;
		int person = -1;
		for (int i = 0; i < lv2.getAdapter().getCount(); i++) {
			View row = lv2.getAdapter().getView(i, null, lv2);
			if (text(row, R.id._tv_firmname).equals("武汉顺达物流有限公司"))
				firm = row;
			if (text(row, R.id._tv_phone).equals("13900000202"))
				person = i;
		}
		// Passing the firm's row as `convertView` for the person's position imitates ListView
		// reuse. The adapter must overwrite the firm name with the person's empty one.
		assertEquals("", text(lv2.getAdapter().getView(person, firm, lv2), R.id._tv_firmname)); // a firm's row scrolled into a person's
	}
}

/*
 * Robolectric tests that drive the account screens (registration, login, password recovery and
 * change, logout and the personal centre) against the server object Harness exposes. Screens are
 * chained the way the app chains them: a click records a started intent on the shadow,
 * startedForResult builds the next activity from that intent, and results go back with
 * receiveResult. Server replies arrive asynchronously, so the tests wait with idleUntil or
 * awaitDialog instead of asserting at once. submitLogin is the shared probe: it returns null when
 * the login screen finishes and the title of the shown dialog otherwise.
 */
package raldano.freightcarrier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static raldano.freightcarrier.Harness.click;
import static raldano.freightcarrier.Harness.dialogTitle;
import static raldano.freightcarrier.Harness.idleUntil;
import static raldano.freightcarrier.Harness.text;
import static raldano.freightcarrier.Harness.next;
import static raldano.freightcarrier.Harness.type;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import raldano.freightcarrier.android.AAbout;
import raldano.freightcarrier.android.AEvaluate;
import raldano.freightcarrier.android.AIndividualInfo;
import raldano.freightcarrier.android.AInfoCenter;
import raldano.freightcarrier.android.ALogin;
import raldano.freightcarrier.android.AMe;
import raldano.freightcarrier.android.AMyAccount;
import raldano.freightcarrier.android.AMyFollow;
import raldano.freightcarrier.android.AMyOrder;
import raldano.freightcarrier.android.APasswordFind;
import raldano.freightcarrier.android.APasswordModify;
import raldano.freightcarrier.android.APasswordReset;
import raldano.freightcarrier.android.ARegist;
import raldano.freightcarrier.android.ASettings;
import raldano.freightcarrier.android.FAMain;
import raldano.freightcarrier.android.R;
import raldano.freightcarrier.dao.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Takes the next for-result start from the shadow and also pops the next plain started
	 * activity, so a later next() or getNextStartedActivity does not see this same start. It
	 * asserts the target class, then builds and sets up the activity from that exact intent.
	 */
	private static <T extends Activity> T startedForResult(Activity from, Class<T> cls, ShadowActivity.IntentForResult[] holder) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		// The holder hands the caller the recorded intent and request code, which receiveResult
		// needs later.
		holder[0] = started;
		return Robolectric.buildActivity(cls, started.intent).setup().get();
	}

	private static ALogin openLogin(FAMain main) {
		// While logged out, btn_me is expected to start ALogin for a result. If it starts anything
		// else, the class assertion in startedForResult fails.
		click(main, R.id.btn_me);
		return startedForResult(main, ALogin.class, new ShadowActivity.IntentForResult[1]);
	}

	private static String submitLogin(ALogin login, String tel, String password) {
		// Clearing the dialogs makes any dialog found afterwards belong to this submission.
		ShadowDialog.reset();
		Harness.submit(login, tel, password);
		// && binds tighter than ||, so the wait ends when the screen finishes, or when a dialog
		// exists whose title is not the "正在登录...." progress text. For example, a wrong password
		// first shows the progress dialog and then one titled "手机号或密码错误", which is returned.
		idleUntil(() -> login.isFinishing() || ShadowDialog.getLatestDialog() != null && !"正在登录....".equals(titleOrNull()));
		return login.isFinishing() ? null : dialogTitle();
	}

	private static String titleOrNull() {
		// A null title covers a dialog without SweetAlert's title view. The caller only reaches
		// this after checking that a dialog exists.
		TextView t = ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.title_text);
		return t == null ? null : t.getText().toString();
	}

	@Test
	public void registerReturnsTheAccountToTheLoginScreen() throws Exception {
		Harness.backend();
		FAMain main = Harness.launch(30.59, 114.30);
		ALogin login = openLogin(main);
		click(login, R.id._tv_right);
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		ARegist regist = startedForResult(login, ARegist.class, started);
		// The register screen is expected to be opened with request code 133.
		assertEquals(133, started[0].requestCode);

		type(regist, R.id._et_tel, "13611112222");
		click(regist, R.id._tv_verify);
		// The server records the code it issued, so the test types the real code instead of
		// guessing it.
		idleUntil(() -> Harness.server.issuedCode("register", "13611112222") != null);
		String code = Harness.server.issuedCode("register", "13611112222");
		type(regist, R.id._et_verificationcode, code);
		type(regist, R.id._et_password, "abc123");
		type(regist, R.id._et_confirm, "abc123");
		click(regist, R.id._bt_regist);
		idleUntil(regist::isFinishing);
		Intent result = shadowOf(regist).getResultIntent();
		// Delivers the register screen's result to the login screen as the system would. The login
		// screen is expected to fill in the phone and password from it.
		shadowOf(login).receiveResult(started[0].intent, shadowOf(regist).getResultCode(), result);
		assertEquals("13611112222", text(login, R.id._et_tel));
		assertEquals("abc123", text(login, R.id._et_password));
		// null means the login screen finished, that is, the login succeeded.
		assertNull(submitLogin(login, "13611112222", "abc123"));
	}

	@Test
	public void registerChecksTheFormAndTheServerRefusesWrongCodesAndKnownPhones() {
		Harness.backend();
		ARegist regist = Robolectric.buildActivity(ARegist.class).setup().get();
		click(regist, R.id._bt_regist);
		// Each click reports the first rule the form still breaks: empty phone, then phone format
		// on the verify button, missing code, empty password, and then mismatched passwords.
		assertEquals("手机号码不能为空", dialogTitle());
		type(regist, R.id._et_tel, "1361111");
		click(regist, R.id._tv_verify);
		assertEquals("手机号码格式错误", dialogTitle());
		click(regist, R.id._bt_regist);
		assertEquals("请输入验证码", dialogTitle());
		type(regist, R.id._et_verificationcode, "123456");
		click(regist, R.id._bt_regist);
		assertEquals("密码不能为空", dialogTitle());
		type(regist, R.id._et_password, "abc123");
		type(regist, R.id._et_confirm, "abc124");
		click(regist, R.id._bt_regist);
		assertEquals("两次输入的密码不一致", dialogTitle());

		type(regist, R.id._et_tel, "13611113333");
		click(regist, R.id._tv_verify);
		idleUntil(() -> Harness.server.issuedCode("register", "13611113333") != null);
		// Chooses a code that surely differs from the issued one: 111111 if the server issued
		// 000000, otherwise 000000.
		String wrong = Harness.server.issuedCode("register", "13611113333").equals("000000") ? "111111" : "000000";
		type(regist, R.id._et_tel, "13611113333");
		type(regist, R.id._et_verificationcode, wrong);
		type(regist, R.id._et_password, "abc123");
		type(regist, R.id._et_confirm, "abc123");
		ShadowDialog.reset();
		click(regist, R.id._bt_regist);
		// The refusal comes from the server reply, so the dialog is awaited rather than read at
		// once.
		Harness.awaitDialog("验证码错误");

		// The test name says this phone is already known, so asking for a register code for it is
		// expected to fail.
		type(regist, R.id._et_tel, "13800000001");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the code came: the countdown ends with its next tick
		ShadowDialog.reset();
		click(regist, R.id._tv_verify);
		Harness.awaitDialog("验证码获取失败");
	}

	@Test
	public void loginStoresTheSessionAndAWrongPasswordStoresNothing() throws Exception {
		// addCarrier returns the new account's id, and its last argument comes back below as the
		// stored user state "2".
		String id = Harness.backend().addCarrier("13611114444", "pw4444", "2");
		// Two messages for this account make the expected unread count "2" after login.
		Harness.server.addMessage(id, "", "0", "欢迎，一路平安");
		Harness.server.addMessage(id, "", "0", "系统维护，请留意");
		FAMain main = Harness.launch(30.59, 114.30);
		ALogin login = openLogin(main);
		// Each failed submission leaves the login screen open and returns the title of the dialog
		// it showed.
		assertEquals("手机号码不能为空", submitLogin(login, "", ""));
		assertEquals("密码不能为空", submitLogin(login, "13611114444", ""));
		assertEquals("手机号或密码错误", submitLogin(login, "13611114444", "wrong"));
		FileUtils fu = FileUtils.getInstance(main);
		// Failed attempts must store no session.
		assertNull(fu.getLoginID());

		Harness.login(main, "13611114444", "pw4444");
		assertEquals(id, fu.getLoginID());
		assertEquals("2", fu.getUserState());
		assertEquals("2", fu.getUnreadMsgCnt());
		assertNull("the password is not kept on the device", fu.getLoginPassword());
		// A logged-in main screen hides its not-logged-in view.
		assertTrue(main.findViewById(R.id._tv_unlogin).getVisibility() != View.VISIBLE);
	}

	@Test
	public void forgottenPasswordIsResetWithTheCode() throws Exception {
		Harness.backend().addCarrier("13622220001", "old111", "2");
		FAMain main = Harness.launch(30.59, 114.30);
		ALogin login = openLogin(main);
		click(login, R.id._tv_forgetpassword);
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		APasswordFind find = startedForResult(login, APasswordFind.class, started);
		((TextView) find.findViewById(R.id._et_tel)).setText("13622220001"); // pasted
		click(find, R.id._tv_verify);
		// The verify button shows a 180-second countdown once a code is requested.
		assertEquals("180", text(find, R.id._tv_verify));
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(find, "onRestart"); // back to the screen while it counts down
		// A second click during the countdown must not start a second timer or restart the first.
		// One second later the button reads 179, not 178 and not 180.
		click(find, R.id._tv_verify);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals("179", text(find, R.id._tv_verify));
		Harness.settle();
		idleUntil(() -> Harness.server.issuedCode("reset", "13622220001") != null);
		type(find, R.id._et_verificationcode, Harness.server.issuedCode("reset", "13622220001"));
		click(find, R.id._bt_submit);
		ShadowActivity.IntentForResult[] resetStarted = new ShadowActivity.IntentForResult[1];
		// The reset screen opens only after the server accepts the code, so the test waits for the
		// start before building it.
		idleUntil(() -> shadowOf(find).peekNextStartedActivityForResult() != null);
		APasswordReset reset = startedForResult(find, APasswordReset.class, resetStarted);
		type(reset, R.id._et_newpassword, "new222");
		type(reset, R.id._et_confirm, "new222");
		click(reset, R.id._bt_submit);
		idleUntil(reset::isFinishing);
		// Results travel back two levels, from reset to find and from find to login, and the login
		// screen ends up holding the new password.
		shadowOf(find).receiveResult(resetStarted[0].intent, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
		shadowOf(login).receiveResult(started[0].intent, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
		assertEquals("new222", text(login, R.id._et_password));

		// After the reset, the old password is refused and the new one logs in.
		assertEquals("手机号或密码错误", submitLogin(login, "13622220001", "old111"));
		assertNull(submitLogin(login, "13622220001", "new222"));
	}

	@Test
	public void changedPasswordIsCheckedAndThenLogsIn() throws Exception {
		Harness.backend().addCarrier("13622220002", "old111", "2");
		FAMain main = Harness.launch(30.59, 114.30);
		Harness.login(main, "13622220002", "old111");
		AMe me = Harness.openMe(main);
		click(me, R.id._li_right);
		ASettings settings = next(me, ASettings.class);
		click(settings, R.id._li_modify_pwd);
		APasswordModify modify = next(settings, APasswordModify.class);
		// The change screen is prefilled with the logged-in account's phone.
		assertEquals("13622220002", text(modify, R.id._et_phonenum));
		type(modify, R.id._et_originalpassword, "bad000");
		type(modify, R.id._et_newpassword, "new333");
		type(modify, R.id._et_confirm, "new333");
		click(modify, R.id._bt_submit);
		Harness.awaitDialog("原密码错误");
		type(modify, R.id._et_originalpassword, "old111");
		// Only the original and confirm fields are retyped, and the new-password field keeps
		// "new333" from before.
		type(modify, R.id._et_confirm, "new333");
		ShadowDialog.reset();
		click(modify, R.id._bt_submit);
		Harness.awaitDialog("密码修改成功");

		// A fresh login screen, built without an intent, checks that the server now holds the
		// changed password.
		ALogin login = Robolectric.buildActivity(ALogin.class).setup().get();
		assertEquals("手机号或密码错误", submitLogin(login, "13622220002", "old111"));
		assertNull(submitLogin(login, "13622220002", "new333"));
	}

	@Test
	public void logoutForgetsTheSession() {
		Harness.backend();
		FAMain main = Harness.launch(30.59, 114.30);
		// This account already exists on the backend without addCarrier.
		Harness.login(main, "13800000001", "123456");
		AMe me = Harness.openMe(main);
		click(me, R.id._li_right);
		ASettings settings = next(me, ASettings.class);
		click(settings, R.id._li_logout);
		// Logging out ends by starting an activity, so the test waits for that start before
		// checking the stored session.
		idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
		assertNull(FileUtils.getInstance(settings).getLoginID());
		// The last logout the server recorded must carry this account's phone.
		assertEquals("13800000001", Harness.server.logouts.get(Harness.server.logouts.size() - 1).optString("tel"));
		FAMain again = next(settings, FAMain.class);
		// The restarted main screen shows its not-logged-in view again.
		assertEquals(View.VISIBLE, again.findViewById(R.id._tv_unlogin).getVisibility());
	}

	@Test
	public void personalCentreShowsTheUnreadDotAndOpensEachRow() throws Exception {
		Harness.backend();
		FAMain main = Harness.launch(30.59, 114.30);
		Harness.login(main, "13800000001", "123456");
		AMe me = Harness.openMe(main);
		idleUntil(() -> me.findViewById(R.id._iv_me_reddot).getVisibility() == View.VISIBLE);
		// Makes the unread-count call fail, and the personal centre opened next must stay open.
		Harness.server.failing.add("/user/getUnreadMsgCnt");
		AMe offline = Harness.openMe(main);
		Harness.settle();
		assertTrue("the count failed to load, the screen stays", !offline.isFinishing());
		Harness.server.failing.clear();

		// Parallel arrays: clicking rows[i] must start screens[i], for seven pairs.
		int[] rows = {R.id._li_individualinfo, R.id._li_infocenter, R.id._li_myorder, R.id._li_myaccount, R.id._li_myfollow, R.id._li_evaluatemanage, R.id._li_aboutus};
		Class<?>[] screens = {AIndividualInfo.class, AInfoCenter.class, AMyOrder.class, AMyAccount.class, AMyFollow.class, AEvaluate.class, AAbout.class};
		for (int i = 0; i < rows.length; i++) {
			click(me, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
		}

		// A second account with no messages, whose unread count is expected to load as "0".
		String id = Harness.server.addCarrier("13622220003", "pw0003", "2");
		FAMain other = Harness.launch(30.59, 114.30);
		Harness.login(other, "13622220003", "pw0003");
		AMe quiet = Harness.openMe(other);
		idleUntil(() -> "0".equals(FileUtils.getInstance(quiet).getUnreadMsgCnt()));
		// With a count of "0", the dot is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, quiet.findViewById(R.id._iv_me_reddot).getVisibility());
	}
}

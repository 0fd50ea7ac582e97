/*
 * Drives the account screens under Robolectric, starting from the home screen: it clicks views and
 * types into EditTexts. It then checks the started Intents, activity results, toasts and on-screen
 * messages, and the shared UserInfo singleton. Each test begins from a cleared user, a cleared
 * WeChat request and a fresh MainActivity built in setUp. SMS codes are read from the object
 * TestEnv.server() returns, through lastCode. Asynchronous answers are awaited with
 * TestEnv.waitUntil on a condition. Helpers open the login screen, sign in and report whether a
 * screen started, and make random phone numbers so registrations in separate tests are unlikely to
 * collide.
 */
package com.calnerix.watermelonraised;

import static com.calnerix.watermelonraised.TestEnv.nextScreen;
import static com.calnerix.watermelonraised.TestEnv.shows;
import static com.calnerix.watermelonraised.TestEnv.text;
import static com.calnerix.watermelonraised.TestEnv.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calnerix.watermelonraised.activity.ChangePhoneActivity;
import com.calnerix.watermelonraised.activity.ChangePwdActivity;
import com.calnerix.watermelonraised.activity.ForgetPasswordActivity;
import com.calnerix.watermelonraised.activity.LoginActivity;
import com.calnerix.watermelonraised.activity.MainActivity;
import com.calnerix.watermelonraised.activity.RegisterActivity;
import com.calnerix.watermelonraised.common.Constant;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.model.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXApiImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

/** Account jobs from MainActivity: login (password, QQ, WeChat), register, reset, password, phone, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * One generator shared by freshPhone; random numbers keep each test's registration apart from
	 * accounts made earlier.
	 */
	private static final Random RANDOM = new Random();
	private ActivityController<MainActivity> home;
	private MainActivity main;

	@Before
	public void setUp() {
		// Called for its effect before MainActivity is built; later calls read SMS codes from the
		// same object.
		TestEnv.server();
		// Clearing the singleton user and the static last WeChat request keeps one test's login or
		// auth request from leaking into the next.
		UserInfo.getInstance().clear();
		WXApiImpl.lastRequest = null;
		// The controller is kept so a test can hand MainActivity a new Intent with newIntent.
		home = Robolectric.buildActivity(MainActivity.class).setup();
		main = home.get();
	}

	@Test
	public void passwordLoginStoresUserAndMainShowsNickname() {
		LoginActivity login = openLogin();
		Intent started = signIn(login, "13800000000", "123456");
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("success", started.getStringExtra("login"));
		assertTrue(login.isFinishing());
		assertEquals("演示用户", UserInfo.getInstance().getUserNickName());
		// The id comes from the server, so only its form is checked: a positive decimal with no
		// leading zero.
		assertTrue(UserInfo.getInstance().getUserId().matches("[1-9]\\d*"));
		// Delivers the login Intent to the running home screen, so it updates the signed-in entry
		// and shows the log-out row.
		home.newIntent(started);
		assertEquals("演示用户", text(main, R.id.phone_login));
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_out).getVisibility());
	}

	@Test
	public void passwordLoginRefusesEmptyFieldsAndWrongPassword() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.login_button).performClick();
		assertHud(login, "请输入账号！");
		type(login, R.id.login_account, "13800000000");
		login.findViewById(R.id.login_button).performClick();
		assertHud(login, "请输入密码！");
		// With a wrong password, no screen starts by the end of signIn's wait, so it returns null.
		assertNull(signIn(login, "13800000000", "wrong"));
		assertHud(login, login.getString(R.string.fail));
		// An unregistered number is refused too, and the user id keeps its cleared value "0".
		assertNull(signIn(login, "13000000009", "123456"));
		assertEquals("0", UserInfo.getInstance().getUserId());
		assertFalse(login.isFinishing());
	}

	@Test
	public void qqLoginStoresThirdPartyUserAndOpensMain() {
		final LoginActivity login = openLogin();
		login.findViewById(R.id.login_qq).performClick();
		// QQ login answers asynchronously, so the test waits for the started screen instead of
		// reading it right after the click.
		Intent started = waitForStart(login);
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("success", started.getStringExtra("login"));
		UserInfo user = UserInfo.getInstance();
		assertEquals("1", user.getThirdLogin());
		// The nickname and avatar path are both built from the assigned id, so the id is read
		// first and both are compared against it.
		String id = user.getUserId();
		assertEquals("QQ用户" + id, user.getUserNickName());
		assertEquals("upload/avatar/u" + id + ".png", user.getUserAvatar());
		assertTrue(login.isFinishing());
	}

	@Test
	public void weChatLoginHandsAuthRequestToWeChat() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.login_wechat).performClick();
		// The SDK class keeps the last request in a static field, cleared in setUp; the click must
		// leave an auth request there and start no screen of its own.
		SendAuth.Req req = (SendAuth.Req) WXApiImpl.lastRequest;
		assertEquals("snsapi_userinfo", req.scope);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerWithSmsCodeCountsDownThenSignsIn() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.register_login).performClick();
		final RegisterActivity reg = nextScreen(login, RegisterActivity.class);
		final String phone = freshPhone();
		type(reg, R.id.register_phone, phone);
		reg.findViewById(R.id.code_bn).performClick();
		// The label reads 60 once the request goes out and ticks to 59 a second later; waiting for
		// the code between the two shows the request reached the server.
		TestEnv.waitUntil("60秒", () -> "60秒".equals(text(reg, R.id.code_bn)));
		TestEnv.waitUntil("SMS code", () -> TestEnv.server().lastCode(phone) != null);
		TestEnv.waitUntil("59秒", () -> "59秒".equals(text(reg, R.id.code_bn)));
		// skip ahead to the last second of the countdown
		java.lang.reflect.Field count = RegisterActivity.class.getDeclaredField("count");
		// The private field is reached by reflection; at 1, the next tick ends the countdown and
		// the label returns without a minute's wait.
		count.setAccessible(true);
		count.setInt(reg, 1);
		TestEnv.waitUntil("发送验证码 again", () -> "发送验证码".equals(text(reg, R.id.code_bn)));
		type(reg, R.id.register_code, TestEnv.server().lastCode(phone));
		type(reg, R.id.register_pwd, "pw1");
		// The suffix is the last four digits of the 11-digit number, so 13712345678 gives 西瓜5678,
		// which can be matched after signing in.
		type(reg, R.id.register_nickname, "西瓜" + phone.substring(7));
		reg.findViewById(R.id.register_bn).performClick();
		// Registering opens a new LoginActivity and finishes the register screen; signing in there
		// with the new password shows the account exists.
		LoginActivity back = nextScreen(reg, LoginActivity.class);
		assertTrue(reg.isFinishing());
		assertNotNull(signIn(back, phone, "pw1"));
		assertEquals("西瓜" + phone.substring(7), UserInfo.getInstance().getUserNickName());
	}

	@Test
	public void registerRefusesEmptyFieldAndWrongCode() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.register_login).performClick();
		final RegisterActivity reg = nextScreen(login, RegisterActivity.class);
		final String phone = freshPhone();
		type(reg, R.id.register_phone, phone);
		reg.findViewById(R.id.code_bn).performClick();
		TestEnv.waitUntil("SMS code", () -> TestEnv.server().lastCode(phone) != null);
		type(reg, R.id.register_pwd, "pw1");
		type(reg, R.id.register_nickname, "nick");
		reg.findViewById(R.id.register_bn).performClick();
		// The code field is still empty, so the screen refuses before sending anything.
		assertHud(reg, "请输入！");
		// Picks a code that differs from the one sent: 000000, or 111111 if 000000 was sent.
		String wrong = TestEnv.server().lastCode(phone).equals("000000") ? "111111" : "000000";
		type(reg, R.id.register_code, wrong);
		reg.findViewById(R.id.register_bn).performClick();
		TestEnv.waitUntil("server message", () -> shows(reg, "验证码错误"));
		assertFalse(reg.isFinishing());
		// The HTTP layer is called directly to show that the refused registration made no account.
		assertTrue(HttpData.login(phone, "pw1").contains("该手机号未注册"));
	}

	@Test
	public void forgottenPasswordResetsWithCode() {
		final String phone = freshPhone();
		// The account is made straight through HttpData, so only the reset flow is driven through
		// the screens.
		HttpData.getCode(phone);
		HttpData.register(phone, TestEnv.server().lastCode(phone), "old1", "忘记");
		LoginActivity login = openLogin();
		login.findViewById(R.id.forget_password_login).performClick();
		final ForgetPasswordActivity forget = nextScreen(login, ForgetPasswordActivity.class);
		// A new random number is not registered, so asking for a code must fail first.
		type(forget, R.id.forget_phone, freshPhone());
		forget.findViewById(R.id.code_bn).performClick();
		TestEnv.waitUntil("unregistered number refused", () -> shows(forget, "获取验证码失败!"));
		type(forget, R.id.forget_phone, phone);
		forget.findViewById(R.id.code_bn).performClick();
		TestEnv.waitUntil("SMS code", () -> TestEnv.server().lastCode(phone) != null);
		type(forget, R.id.forget_code, TestEnv.server().lastCode(phone));
		type(forget, R.id.new_pwd, "new1");
		type(forget, R.id.new_pwd_two, "new2");
		forget.findViewById(R.id.submit_bn).performClick();
		assertHud(forget, "两次输入的密码不一致！");
		type(forget, R.id.new_pwd_two, "new1");
		forget.findViewById(R.id.submit_bn).performClick();
		TestEnv.waitUntil("reset closes the screen", forget::isFinishing);
		// Each sign-in opens its own login screen from main; the old password must now be refused
		// and the new one accepted.
		assertNull(signIn(openLogin(), phone, "old1"));
		assertNotNull(signIn(openLogin(), phone, "new1"));
	}

	@Test
	public void changePasswordChecksRepeatAndReturnsOk() {
		main.findViewById(R.id.rlPwdChange).performClick();
		// The screen is started for a result, so the request code is checked and ChangePwdActivity
		// is built from that exact Intent.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Constant.CHANGEPASSWORD, started.requestCode);
		ChangePwdActivity pwd = Robolectric.buildActivity(ChangePwdActivity.class, started.intent).setup().get();
		type(pwd, R.id.etOriginPwd, "123456");
		type(pwd, R.id.etNewPwd, "abc1");
		type(pwd, R.id.etRepeatPwd, "abc2");
		pwd.findViewById(R.id.btEnsure).performClick();
		// A mismatched repeat shows a toast and keeps the screen open; after the match, RESULT_OK
		// is set and the screen finishes.
		assertEquals(pwd.getString(R.string.error_repeat_pwd), ShadowToast.getTextOfLatestToast());
		assertFalse(pwd.isFinishing());
		type(pwd, R.id.etRepeatPwd, "abc1");
		pwd.findViewById(R.id.btEnsure).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pwd).getResultCode());
		assertTrue(pwd.isFinishing());
	}

	@Test
	public void changePhoneChecksNumberCountsDownAndIsStored() {
		main.findViewById(R.id.rlPhone).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Constant.CHANGEPHONE, started.requestCode);
		final ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class, started.intent)
				.setup().get();
		// A seven-digit number is refused with a toast and leaves the button enabled; the 11-digit
		// one disables it and starts the countdown label.
		type(change, R.id.etNewPhone, "1234567");
		change.findViewById(R.id.btSendCode).performClick();
		assertEquals("对不起请输入正确手机号", ShadowToast.getTextOfLatestToast());
		assertTrue(change.findViewById(R.id.btSendCode).isEnabled());
		type(change, R.id.etNewPhone, "13912345678");
		change.findViewById(R.id.btSendCode).performClick();
		assertFalse(change.findViewById(R.id.btSendCode).isEnabled());
		TestEnv.waitUntil("countdown", () -> text(change, R.id.btSendCode).matches("\\d+s后可重新发送"));
		change.findViewById(R.id.btEnsure).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
		Intent result = shadowOf(change).getResultIntent();
		assertEquals("13912345678", result.getStringExtra("userPhone"));
		// Hands the result back to MainActivity as onActivityResult would receive it, so main
		// stores the number and shows its message.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
		assertEquals("13912345678", UserInfo.getInstance().getUserPhone());
		assertHud(main, "手机号已更换");
	}

	@Test
	public void changePhoneCountdownsKeepTheirOwnCountAndStopWithTheScreen() {
		// Two ChangePhoneActivity screens count down at once; the second must tick once a second
		// on its own, and the first must stop when destroyed.
		ActivityController<ChangePhoneActivity> first = Robolectric.buildActivity(ChangePhoneActivity.class).setup();
		final ChangePhoneActivity closed = first.get();
		type(closed, R.id.etNewPhone, "13912345678");
		closed.findViewById(R.id.btSendCode).performClick();
		TestEnv.waitUntil("first countdown", () -> text(closed, R.id.btSendCode).matches("\\d+s后可重新发送"));
		final ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
		type(change, R.id.etNewPhone, "13912345679");
		change.findViewById(R.id.btSendCode).performClick();
		long start = System.currentTimeMillis();
		// one second a tick, whatever the other screen's countdown does: 57 after three seconds
		TestEnv.waitUntil("57s", () -> text(change, R.id.btSendCode).matches("([1-4]\\d|5[0-7])s后可重新发送"));
		// The lower bound of 2.5 s leaves room for timing while still failing a countdown that
		// ticks faster than once a second.
		assertTrue(System.currentTimeMillis() - start >= 2500);
		// the first screen closed: its countdown stops with it
		first.pause().stop().destroy();
		TestEnv.waitUntil("idle", () -> true);
		// The destroyed screen's label is recorded here; it must be unchanged after the other
		// screen ticks on to 55 or below, so no later tick reached it.
		String left = text(closed, R.id.btSendCode);
		TestEnv.waitUntil("55s", () -> text(change, R.id.btSendCode).matches("([1-4]\\d|5[0-5])s后可重新发送"));
		assertEquals(left, text(closed, R.id.btSendCode));
	}

	@Test
	public void logOutClearsUserAndShowsSignedOutEntry() {
		// The user is set before a new MainActivity is built, so the screen opens signed in.
		UserInfo.getInstance().setUserNickName("演示用户");
		UserInfo.getInstance().setUserId("1");
		UserInfo.getInstance().setUserPhone("13800000000");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("演示用户", text(main, R.id.phone_login));
		main.findViewById(R.id.login_out).performClick();
		// Logging out resets the id to "0" and the nickname and phone to empty strings, the same
		// values setUp's clear leaves.
		assertEquals("0", UserInfo.getInstance().getUserId());
		assertEquals("", UserInfo.getInstance().getUserNickName());
		assertEquals("", UserInfo.getInstance().getUserPhone());
		assertEquals("登录", text(main, R.id.phone_login));
		assertEquals(View.GONE, main.findViewById(R.id.login_out).getVisibility());
		assertHud(main, "已退出登录");
	}

	// ---------------------------------------------------------------- helpers

	private LoginActivity openLogin() {
		// Tapping the sign-in entry starts the login screen; nextScreen returns it as a
		// LoginActivity.
		main.findViewById(R.id.phone_login).performClick();
		return nextScreen(main, LoginActivity.class);
	}

	/** Types and taps login; the Intent it started once the answer came, or null on a refusal. */
	private Intent signIn(final LoginActivity login, String account, String password) {
		type(login, R.id.login_account, account);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_button).performClick();
		// A one-element array lets the lambda store the Intent it finds. The wait ends on a
		// started screen or on the connection-failure message, and the slot stays null in the
		// second case.
		final Intent[] started = new Intent[1];
		TestEnv.waitUntil("login answer", () -> (started[0] = shadowOf(login).getNextStartedActivity()) != null
				|| shows(login, "连接失败，请稍后重试！"));
		return started[0];
	}

	private static String freshPhone() {
		// "137" plus eight zero-padded digits always makes 11 digits: nextInt 42 gives
		// 13700000042.
		return "137" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	private static void assertHud(Activity a, String message) {
		// The expected text goes into the failure message, so a failed check names what was
		// missing.
		assertTrue("HUD shows " + message, shows(a, message));
	}
}

/*
 * Opens the registration screen the way the login screen does, by tapping its register button and
 * building RegisterUserActicity from the intent started for a result, then fills the form against
 * the StubServer. The name is checked with the server when focus leaves the name field, and the
 * result shows as an icon beside it. OK checks the fields locally, registers, and returns the new
 * name to the login screen, which can then log in with it. A failed name check or a broken
 * registration reply must leave the screen open.
 */
package com.talsatra.posonline.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.talsatra.posonline.baidu.activity.RegisterUserActicity;
import com.talsatra.posonline.baidu.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registering a user against the registration host, and what it refuses. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest
{
	private PosOnline login;
	private Intent request;
	private RegisterUserActicity register;
	private StubServer server;

	@Before
	public void setUp() throws Exception
	{
		server = Host.startServer();
		login = Robolectric.buildActivity(PosOnline.class).setup().get();
		login.findViewById(R.id.home_bn_regist).performClick();
		// The register screen is started for a result, so its intent is kept to deliver that
		// result back later.
		request = shadowOf(login).getNextStartedActivityForResult().intent;
		// Takes the same start off the plain started-activity queue, so later checks on the login
		// screen see only new starts.
		shadowOf(login).getNextStartedActivity();
		register = Robolectric.buildActivity(RegisterUserActicity.class, request).setup().get();
	}

	@After
	public void tearDown()
	{
		// garbled is static, so a broken reply set in one test is cleared before the next.
		StubServer.garbled = null;
	}

	private void type(int id, String text)
	{
		EditText field = (EditText) register.findViewById(id);
		// Focus is taken before typing because the name check runs when focus later leaves the
		// name field.
		field.requestFocus();
		field.setText(text);
	}

	/** Types the name and moves on to the password field; returns the icon beside the name once shown. */
	private int typeName(String name)
	{
		type(R.id.et_user_info, name);
		register.findViewById(R.id.et_password_info).requestFocus();
		ImageView icon = (ImageView) register.findViewById(R.id.iv_error_info1);
		Host.waitFor(() -> icon.getVisibility() == View.VISIBLE);
		// Returns the icon's drawable resource: icon_right_bg for a free name and icon_error_bg
		// for a taken one.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/** Types the same good password in both fields and ticks the agreement. */
	private void fillPasswordsAndAgree()
	{
		type(R.id.et_password_info, "car2013");
		type(R.id.et_confirmPwd_info, "car2013");
		register.findViewById(R.id.cb_tongyi).performClick();
	}

	private void tapOk()
	{
		register.findViewById(R.id.btn_qd).performClick();
		// Idling runs the work posted by the tap, so the toast is in place when the caller reads
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newUserIsRegisteredAndCanLogIn()
	{
		assertEquals(R.drawable.icon_right_bg, typeName("fleet01"));
		fillPasswordsAndAgree();
		tapOk();
		// A successful registration finishes the screen.
		Host.waitFor(() -> register.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		// Delivers the register screen's result to the login screen by hand, which fills in the
		// new user name.
		shadowOf(login).receiveResult(request, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertEquals("fleet01", ((EditText) login.findViewById(R.id.inputuser)).getText().toString());
		((EditText) login.findViewById(R.id.inputpassword)).setText("car2013");
		login.findViewById(R.id.login).performClick();
		Host.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(TestActivityGroup.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRegistrationReplyThatIsNotXmlClosesTheDialogAndSaysItFailed()
	{
		assertEquals(R.drawable.icon_right_bg, typeName("fleet02"));
		fillPasswordsAndAgree();
		// Only the registration request gets a reply that is not XML; the name check before it
		// works normally.
		StubServer.garbled = "register.aspx";
		tapOk();
		// Both the toast and the closed progress dialog are awaited, because both follow from the
		// same reply.
		Host.waitFor(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(register.isFinishing());
	}

	@Test
	public void aNameCheckThatCannotReachTheServerSaysSoMarksNothingAndChecksAgainAtOk() throws Exception
	{
		server.stop(); // the fixed hosts' listener now answers a plain error text
		type(R.id.et_user_info, "fleet03");
		register.findViewById(R.id.et_password_info).requestFocus();
		Host.waitFor(() -> register.findViewById(R.id.progressBar_user).getVisibility() == View.GONE
				&& "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
		ImageView icon = (ImageView) register.findViewById(R.id.iv_error_info1);
		assertEquals(View.GONE, icon.getVisibility());
		// The server is back before OK, and OK repeats the name check, which now marks the name as
		// free.
		Host.startServer();
		fillPasswordsAndAgree();
		tapOk();
		Host.waitFor(() -> icon.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.icon_right_bg, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	private void refused(String message)
	{
		tapOk();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());
	}

	@Test
	public void takenNameEmptyFieldsShortOrUnequalPasswordsAndNoAgreementAreRefused()
	{
		View ok = register.findViewById(R.id.btn_qd);
		// OK is enabled only while the agreement box is ticked.
		assertFalse(ok.isEnabled());
		register.findViewById(R.id.cb_tongyi).performClick();
		assertTrue(ok.isEnabled());
		// Refusals come one at a time in a fixed order: empty name, empty password, empty
		// confirmation, length 4 to 16, mismatch, and lastly the taken name once all else is
		// valid.
		refused("用户名不能为空");
		assertEquals(R.drawable.icon_error_bg, typeName("demo"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("用户名已存在或不合法，请重新输入", ShadowToast.getTextOfLatestToast());
		refused("密码不能为空");
		type(R.id.et_password_info, "abc");
		refused("重复密码不能为空");
		type(R.id.et_confirmPwd_info, "abc");
		// "abc" has three characters, one below the minimum of four.
		refused("密码长度不能少于4位大于16位");
		type(R.id.et_password_info, "abcd");
		refused("两次输入的密码不一致");
		type(R.id.et_confirmPwd_info, "abcd");
		// With both passwords valid, the name that failed its check still blocks OK.
		refused("用户名已存在");
		register.findViewById(R.id.cb_tongyi).performClick();
		assertFalse(ok.isEnabled());
	}
}

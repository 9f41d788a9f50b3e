/*
 * Drives registration and login end to end against ShopServer. The first test walks the three
 * registration steps and reads the SMS code the server recorded in ShopServer.codes. It then
 * checks that a wrong password leaves the login flag false, and that the right password sets it
 * and closes the login screen. The second test checks that a number with a bad second digit is
 * refused before any code is requested.
 */
package com.elrono.ddxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elrono.util.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

public class AccountTest extends AppTest {
	@Test
	public void registersInThreeStepsThenLogsIn() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		byText(login, "注册").performClick();
		final RegisterActivity register = started(login, RegisterActivity.class);
		// A well-formed mobile number; the second test shows that "12912345678" is refused.
		String tel = "13912345678";
		((EditText) register.findViewById(R.id.username_edit)).setText(tel);
		byText(register, "获取验证码").performClick();
		// Each step reveals the next panel only after the server answers, so the test waits on
		// visibility rather than clicking straight on.
		waitFor(() -> register.findViewById(R.id.secondspan).getVisibility() == View.VISIBLE);
		((EditText) register.findViewById(R.id.duanxinyanzheng)).setText(ShopServer.codes.get(tel));
		byText(register, "下一步").performClick();
		waitFor(() -> register.findViewById(R.id.thirdspan).getVisibility() == View.VISIBLE);
		((EditText) register.findViewById(R.id.newpassword)).setText("xiyi123");
		((EditText) register.findViewById(R.id.passwordrepeat)).setText("xiyi123");
		((CheckBox) register.findViewById(R.id.xieyi)).setChecked(true);
		byText(register, "注册").performClick();
		// Registration must close its screen before the test returns to the login screen
		// underneath.
		waitFor(register::isFinishing);

		((EditText) login.findViewById(R.id.username)).setText(tel);
		((EditText) login.findViewById(R.id.password)).setText("xiyi124");
		login.findViewById(R.id.login).performClick();
		waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The flag must stay false after the server rejects the password.
		assertFalse(MyApplication.getInstance().getLoginstate());
		((EditText) login.findViewById(R.id.password)).setText("xiyi123");
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);
		assertTrue(MyApplication.getInstance().getLoginstate());
	}

	@Test
	public void registrationRefusesAnInvalidPhoneNumber() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.username_edit)).setText("12912345678");
		byText(register, "获取验证码").performClick();
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		// No code was stored for the number, which shows the refusal happened before any request.
		assertFalse(ShopServer.codes.containsKey("12912345678"));
	}
}

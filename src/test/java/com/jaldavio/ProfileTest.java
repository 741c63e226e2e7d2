/*
 * Covers profile screens for a logged-in customer: choosing and saving the sex, the policy page
 * and its folding sections, the gesture lock with its countdown and logout, and the ListDialog
 * helper. State lives in three preference files, userInfo, otherinfo and ActivityInfo. Tests seed
 * these before starting a screen and read them back afterwards. Gestures are simulated by
 * dispatching touch events across the lock's 3x3 grid.
 */
package com.jaldavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.android_atuoviewpager.ListDialog;
import com.example.utils.CookieUtil;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AppTestBase {

	@Test
	public void theSexIsPickedAndStored() throws Exception {
		login(CUSTOMER);
		MySexActivity sex = start(MySexActivity.class, null);
		// Right after login the field reads 未知.
		assertEquals("未知", text(sex, R.id.sex_edit));
		sex.findViewById(R.id.sex_rel).performClick();
		// Row 1 of the popup is 女士. Picking it closes the popup, and the saved code becomes "02".
		PopupWindow popup = shadowOf(sex.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.lv_dialog)).performItemClick(null, 1, 1);
		assertFalse(popup.isShowing());
		assertEquals("女士", text(sex, R.id.sex_edit));
		sex.findViewById(R.id.mysex_submit).performClick();
		// The save finishes the screen and leaves the code in otherinfo.
		waitFor(sex::isFinishing);
		assertEquals("02", prefs("otherinfo").getString("sex", null));
	}

	@Test
	public void anUnknownSexMustBePickedAndARefusalSaysItFailed() throws Exception {
		login(CUSTOMER);
		MySexActivity sex = start(MySexActivity.class, null);
		sex.findViewById(R.id.mysex_submit).performClick();
		// Submitting while 未知 is shown brings up a dialog prompt instead of saving.
		assertNotNull(withText(latestDialogView(), "请选择性别"));

		// Seeding "01" shows 男士. The stale token then makes the save fail while the screen stays
		// open.
		prefs("otherinfo").edit().putString("sex", "01").commit();
		prefs("userInfo").edit().putString("Login_TOKEN", "stale").commit();
		sex = start(MySexActivity.class, null);
		assertEquals("男士", text(sex, R.id.sex_edit));
		sex.findViewById(R.id.mysex_submit).performClick();
		waitFor(() -> toast().equals("性别修改失败！"));
		assertFalse(sex.isFinishing());
	}

	@Test
	public void aFreshSessionWithoutCookiesShowsThePolicyAndChangesTheSex() throws Exception {
		login(CUSTOMER);
		// With CookieUtil's cookies cleared, both the policy load and the sex save must still
		// succeed.
		CookieUtil.setCookies(null);
		PolicyInfoActivity policy = start(PolicyInfoActivity.class, new Intent().putExtra("policy_code", "P20260001"));
		waitFor(() -> text(policy, R.id.box_company).equals("安心人寿"));
		prefs("otherinfo").edit().putString("sex", "01").commit();
		MySexActivity sex = start(MySexActivity.class, null);
		sex.findViewById(R.id.mysex_submit).performClick();
		waitFor(sex::isFinishing);
	}

	@Test
	public void aPolicyFillsEveryFieldAndItsSectionsFold() throws Exception {
		login(CUSTOMER);
		PolicyInfoActivity policy = start(PolicyInfoActivity.class, new Intent().putExtra("policy_code", "P20260001"));
		waitFor(() -> text(policy, R.id.box_company).equals("安心人寿"));
		// Every field must have text. The resource entry name is the failure message, so an empty
		// field names itself.
		int[] fields = { R.id.box_time, R.id.box_num, R.id.applicant_name, R.id.applicant_sex, R.id.applicant_type,
				R.id.applicant_num, R.id.insured_name, R.id.insured_sex, R.id.insured_type, R.id.insured_num, R.id.major_name,
				R.id.major_type, R.id.major_basic_money, R.id.major_deadline, R.id.major_pay, R.id.major_frequency,
				R.id.major_pay_term, R.id.beneficiary_type };
		for (int field : fields) {
			assertFalse(policy.getResources().getResourceEntryName(field), text(policy, field).isEmpty());
		}
		assertEquals("康乐重疾险", text(policy, R.id.major_name));
		assertEquals("法定", text(policy, R.id.beneficiary_type));

		// Each row lists a clickable header, the body it folds and its arrow. A first tap sets the
		// body GONE with arrow_down, and a second restores VISIBLE with arrow_up.
		int[][] sections = { { R.id.p_i_relat1, R.id.applicant_insured_rel, R.id.p_i_arrow1 },
				{ R.id.p_i_relat2, R.id.major_additional_rel, R.id.p_i_arrow2 }, { R.id.p_i_relat3, R.id.beneficiary_rel, R.id.p_i_arrow3 } };
		for (int[] section : sections) {
			View body = policy.findViewById(section[1]);
			ImageView arrow = policy.findViewById(section[2]);
			policy.findViewById(section[0]).performClick();
			assertEquals(View.GONE, body.getVisibility());
			assertEquals(R.drawable.arrow_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
			policy.findViewById(section[0]).performClick();
			assertEquals(View.VISIBLE, body.getVisibility());
			assertEquals(R.drawable.arrow_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());
		}
	}

	/** Draws a code such as "1235789" across the 3x3 points. */
	private static void draw(Activity activity, String code) {
		afterPullDelay();
		// The drawing surface is the first child of the first child of gesture_container.
		View grid = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.gesture_container)).getChildAt(0)).getChildAt(0);
		float x = 0, y = 0;
		for (int i = 0; i < code.length(); i++) {
			// Digits 1 to 9 become points 0 to 8 in row-major order, and each touch aims at a cell
			// centre. For "5", point 4 gives column 1 and row 1, so x = 1.5 * width / 3 and y =
			// 1.5 * height / 3, the grid's middle.
			int point = code.charAt(i) - '1';
			x = (point % 3 + 0.5f) * grid.getWidth() / 3;
			y = (point / 3 + 0.5f) * grid.getHeight() / 3;
			// The first point is a DOWN and the rest are MOVEs. x and y live outside the loop so
			// the closing UP lands on the last point.
			grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static GestureVerifyActivity lockedApp() throws InterruptedException {
		login(CUSTOMER);
		prefs("otherinfo").edit().putString("sex", "02").commit();
		// Stores gesture 1235789 and enables the lock with setting_g_show "1". Sex is seeded so a
		// successful unlock can be shown to keep it.
		prefs("ActivityInfo").edit().putString("gesture_pw", "1235789").putString("setting_g_show", "1").commit();
		return start(GestureVerifyActivity.class, null);
	}

	/**
	 * A logout must empty userInfo and otherinfo and set page to 2. It must blank setting_g_show
	 * but keep gesture_pw, then return to AllPageActivity with only CLEAR_TOP while the lock
	 * finishes.
	 */
	private static void assertLoggedOut(Activity lock) {
		assertTrue(prefs("userInfo").getAll().isEmpty());
		assertTrue(prefs("otherinfo").getAll().isEmpty());
		SharedPreferences activityInfo = prefs("ActivityInfo");
		assertEquals(2, activityInfo.getInt("page", 0));
		assertEquals("", activityInfo.getString("setting_g_show", null));
		assertEquals("1235789", activityInfo.getString("gesture_pw", null));
		Intent home = next(lock);
		assertEquals(AllPageActivity.class.getName(), screen(home));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
		assertTrue(lock.isFinishing());
	}

	@Test
	public void theStoredGestureUnlocks() throws Exception {
		GestureVerifyActivity lock = lockedApp();
		draw(lock, "1235789");
		assertEquals("验证成功", toast());
		assertTrue(lock.isFinishing());
		// The last broadcast sent is the one checked. Its data extra must be "close".
		List<Intent> broadcasts = shadowOf(lock.getApplication()).getBroadcastIntents();
		Intent close = broadcasts.get(broadcasts.size() - 1);
		assertEquals("close", close.getStringExtra("data"));
		assertEquals("02", prefs("otherinfo").getString("sex", null));
	}

	@Test
	public void fiveWrongGesturesLogOut() throws Exception {
		GestureVerifyActivity lock = lockedApp();
		// "123" is not the stored gesture. Four misses step the tip down to the last-chance text,
		// and the fifth miss logs out.
		String[] tips = { "密码错误，还可以再输入4次", "密码错误，还可以再输入3次", "密码错误，还可以再输入2次", "最后的机会咯" };
		for (String tip : tips) {
			draw(lock, "123");
			assertEquals(tip, text(lock, R.id.text_tip));
			assertFalse(lock.isFinishing());
		}
		draw(lock, "123");
		assertLoggedOut(lock);
	}

	@Test
	public void forgettingTheGestureOrSwitchingAccountLogsOut() throws Exception {
		GestureVerifyActivity lock = lockedApp();
		// The forgot-gesture link and the other-account link must both log out the same way.
		lock.findViewById(R.id.text_forget_gesture).performClick();
		assertLoggedOut(lock);

		lock = lockedApp();
		lock.findViewById(R.id.text_other_account).performClick();
		assertLoggedOut(lock);
	}

	@Test
	public void aListDialogShowsItsTitledListAndHandsOnTheTappedRow() {
		final int[] picked = { -1 };
		// With 3 as the third argument, the dialog shows the title 请选择交费方式. The anonymous subclass
		// receives the tapped row through item.
		new ListDialog(start(Activity.class, null), new String[] { "年交", "月交" }, 3) {
			@Override
			public void item(int position) {
				picked[0] = position;
			}
		};
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("请选择交费方式", ((TextView) dialog.findViewById(R.id.tv_title_dialog)).getText().toString());
		ListView rows = dialog.findViewById(R.id.lv_dialog);
		assertEquals("月交", rows.getItemAtPosition(1));
		rows.performItemClick(null, 1, 1);
		// Tapping a row dismisses the dialog and hands item the position, here 1.
		assertFalse(dialog.isShowing());
		assertEquals(1, picked[0]);

		// The one-argument constructor shows an empty list.
		new ListDialog(start(Activity.class, null)) {
			@Override
			public void item(int position) {
			}
		};
		assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog)).getCount());
	}
}

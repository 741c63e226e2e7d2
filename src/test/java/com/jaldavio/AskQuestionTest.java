/*
 * Drives the ask-a-question wizard through its four screens against the test server and checks the
 * extras each step hands on and the row that finally appears in the user's own question list. Each
 * step's Intent is caught with next and passed to start for the following screen, so the steps run
 * in order without real navigation. Further cases cover the direct-question shortcut, a relative
 * skipping the sex choice, refused input, hidden text, a session without cookies, and submits that
 * the server rejects or cannot receive.
 */
package com.jaldavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.example.utils.CookieUtil;

import java.util.Map;

import org.junit.Test;

public class AskQuestionTest extends AppTestBase {

	/** The newest question, as the logged-in user's list shows it. */
	private static Map<String, Object> newestOwnQuestion() throws InterruptedException {
		// The list fills asynchronously, so the wait for at least one row must come before row 0
		// is read.
		MyQuestionListActivity mine = start(MyQuestionListActivity.class, null);
		ListView list = mine.findViewById(R.id.my_q_xlist);
		waitFor(() -> rows(list) > 0);
		return row(list, 0);
	}

	/**
	 * Builds the extras the earlier steps would have produced, so a test can start on the last
	 * screen with chosen codes. The stored row later reads them back; for example, types "04"
	 * comes back as 寿险.
	 */
	private static ClientQFourActivity lastStep(String object, String sex, String types, String income) {
		Intent intent = new Intent().putExtra("insuranceObject", object).putExtra("sex", sex)
				.putExtra("insuranceType", types).putExtra("annualIncome", income);
		return start(ClientQFourActivity.class, intent);
	}

	@Test
	public void theWizardStoresTheQuestion() throws Exception {
		login(CUSTOMER);
		ClientQuestionActivity one = start(ClientQuestionActivity.class, null);
		// This option opens a dialog. Tapping its 女性 entry sets the sex extra, which the check
		// below expects as "02".
		one.findViewById(R.id.one_step_my).performClick();
		withText(latestDialogView(), "女性").performClick();
		Intent toTwo = next(one);
		assertEquals("02", toTwo.getStringExtra("sex"));

		ClientQTwoActivity two = start(ClientQTwoActivity.class, toTwo);
		((CheckBox) two.findViewById(R.id.two_step_check01)).setChecked(true);
		((CheckBox) two.findViewById(R.id.two_step_check03)).setChecked(true);
		// Boxes 01 and 03 leave this screen as the space-joined "01 03". The stored row at the end
		// reads them back as the comma-joined names 重疾险,医疗险.
		two.findViewById(R.id.two_step_in).performClick();
		Intent toThree = next(two);
		assertEquals("01 03", toThree.getStringExtra("insuranceType"));

		ClientQThreeActivity three = start(ClientQThreeActivity.class, toThree);
		type(three, R.id.three_step_edit, "20");
		three.findViewById(R.id.three_step_in).performClick();

		ClientQFourActivity four = start(ClientQFourActivity.class, next(three));
		// One tap on edit_arrow shows the text box before typing. hiddenTextIsNotSent shows that a
		// second tap sets it to GONE.
		four.findViewById(R.id.edit_arrow).performClick();
		type(four, R.id.four_step_edit, "想给自己配重疾险");
		four.findViewById(R.id.four_step_submit).performClick();
		// The submit finishes asynchronously, so the test polls for the success toast before
		// reading where the screen went.
		waitFor(() -> toast().equals("提问成功"));
		Intent home = next(four);
		assertEquals(AllPageActivity.class.getName(), screen(home));
		// The whole flag set is compared, so FLAG_ACTIVITY_CLEAR_TOP must be the only flag on the
		// home Intent.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());

		Map<String, Object> stored = newestOwnQuestion();
		assertEquals("想给自己配重疾险", stored.get("question_context"));
		assertEquals("重疾险,医疗险", stored.get("Insurance_Type"));
		assertEquals("01", stored.get("insuranceObject"));
		assertEquals("02", stored.get("sex"));
		assertEquals("20", stored.get("annualIncome"));
		// "1" is the CUSTOMER account's id, the same value LoginTest reads from Login_UID.
		assertEquals("1", stored.get("user_id"));
	}

	@Test
	public void aDirectQuestionIsStored() throws Exception {
		login(CUSTOMER);
		ClientQuestionActivity one = start(ClientQuestionActivity.class, null);
		// The direct button skips the middle steps and opens the last screen with insuranceObject
		// "08".
		one.findViewById(R.id.one_direct).performClick();
		Intent direct = next(one);
		assertEquals(ClientQFourActivity.class.getName(), screen(direct));
		assertEquals("08", direct.getStringExtra("insuranceObject"));

		ClientQFourActivity four = start(ClientQFourActivity.class, direct);
		four.findViewById(R.id.edit_arrow).performClick();
		type(four, R.id.four_step_edit, "重疾险能保哪些病？");
		four.findViewById(R.id.four_step_submit).performClick();
		waitFor(() -> toast().equals("提问成功"));
		Map<String, Object> stored = newestOwnQuestion();
		assertEquals("重疾险能保哪些病？", stored.get("question_context"));
		assertEquals("08", stored.get("insuranceObject"));
	}

	@Test
	public void aRelativeSkipsTheSexQuestion() {
		// No login is needed because only the Intent leaving step one is inspected.
		ClientQuestionActivity one = start(ClientQuestionActivity.class, null);
		one.findViewById(R.id.one_step_daughter).performClick();
		Intent toTwo = next(one);
		assertEquals("07", toTwo.getStringExtra("insuranceObject"));
		// For this choice the sex extra is a single space rather than absent.
		assertEquals(" ", toTwo.getStringExtra("sex"));
	}

	@Test
	public void eachStepRefusesMissingInput() {
		// An empty Intent means the checks run with no earlier step's extras.
		ClientQTwoActivity two = start(ClientQTwoActivity.class, new Intent());
		CheckBox box = two.findViewById(R.id.two_step_check02);
		// Ticking and then unticking leaves no box checked, so the screen must judge the current
		// state, not past toggles.
		box.setChecked(true);
		box.setChecked(false);
		two.findViewById(R.id.two_step_in).performClick();
		assertEquals("请输入保险类型", toast());
		// A refused step must start nothing, which the null from next confirms.
		assertNull(next(two));

		ClientQThreeActivity three = start(ClientQThreeActivity.class, new Intent());
		three.findViewById(R.id.three_step_in).performClick();
		assertEquals("请输入正确年薪", toast());
		assertNull(next(three));
		// The field drops a lone "0" as it is typed yet keeps "10" whole.
		type(three, R.id.three_step_edit, "0");
		assertEquals("", text(three, R.id.three_step_edit));
		type(three, R.id.three_step_edit, "10");
		assertEquals("10", text(three, R.id.three_step_edit));
	}

	@Test
	public void hiddenTextIsNotSent() throws Exception {
		login(CUSTOMER);
		ClientQFourActivity four = lastStep("02", " ", "03", "30");
		four.findViewById(R.id.edit_arrow).performClick();
		type(four, R.id.four_step_edit, "不要发送");
		// The second tap hides the box. The typed text is then not sent, so question_context is
		// stored as an empty string and types "03" reads back as 医疗险.
		four.findViewById(R.id.edit_arrow).performClick();
		assertEquals(View.GONE, four.findViewById(R.id.four_step_edit).getVisibility());
		four.findViewById(R.id.four_step_submit).performClick();
		waitFor(() -> toast().equals("提问成功"));
		Map<String, Object> stored = newestOwnQuestion();
		assertEquals("", stored.get("question_context"));
		assertEquals("医疗险", stored.get("Insurance_Type"));
	}

	@Test
	public void aFreshSessionWithoutCookiesAsksAndListsItsQuestions() throws Exception {
		login(CUSTOMER);
		// Clearing CookieUtil's cookies after login checks that submitting and listing still
		// succeed with no cookies held.
		CookieUtil.setCookies(null);
		lastStep("02", "01", "04", "50").findViewById(R.id.four_step_submit).performClick();
		waitFor(() -> toast().equals("提问成功"));
		assertEquals("寿险", newestOwnQuestion().get("Insurance_Type"));
	}

	@Test
	public void aRefusedOrFailedSubmitSaysSo() throws Exception {
		login(CUSTOMER);
		// A stale Login_TOKEN makes the server refuse the submit. This gives the failure toast and
		// no navigation.
		prefs("userInfo").edit().putString("Login_TOKEN", "stale").commit();
		ClientQFourActivity four = lastStep("01", "01", "02", "12");
		four.findViewById(R.id.four_step_submit).performClick();
		waitFor(() -> toast().equals("提问失败"));
		assertNull(next(four));

		// With the test server stopped, the same submit becomes a network failure, and the screen
		// must stay open.
		server.stop();
		four.findViewById(R.id.four_step_submit).performClick();
		waitFor(() -> toast().equals("网络连接失败，请确认网络连接后重试"));
		assertFalse(four.isFinishing());
	}
}

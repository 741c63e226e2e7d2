/*
 * Drives the main page as a user would. The first test presses each button and the search,
 * checking which screen each one starts and the query passed along. The second checks that a
 * stored lock setting sends the user to the gesture check first.
 */
package com.jaldavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

public class AllPageActivityTest extends AppTestBase {

	@Test
	public void eachButtonOpensItsScreen() {
		AllPageActivity page = start(AllPageActivity.class, null);
		// No lock setting is stored, so no lock screen is started.
		assertNull(next(page));
		int[] buttons = { R.id.all_question_list, R.id.all_help_to_do, R.id.all_my_question, R.id.all_shop, R.id.all_sex,
				R.id.all_login };
		Class<?>[] screens = { QuestionListActivity.class, HelpToDoActivity.class, MyQuestionListActivity.class,
				InsuranceShopActivity.class, MySexActivity.class, LoginActivity2.class };
		for (int i = 0; i < buttons.length; i++) {
			page.findViewById(buttons[i]).performClick();
			// next consumes the started intent, so each check sees only its own click.
			assertEquals(screens[i].getName(), screen(next(page)));
		}
		type(page, R.id.all_search_edit, "医疗");
		page.findViewById(R.id.all_search).performClick();
		Intent search = next(page);
		assertEquals(QuestionSearchActivity.class.getName(), screen(search));
		assertEquals("医疗", search.getStringExtra("question"));
	}

	@Test
	public void aSetGestureLockIsAskedForFirst() {
		prefs("ActivityInfo").edit().putString("setting_g_show", "1").commit();
		Activity page = start(AllPageActivity.class, null);
		assertEquals(GestureVerifyActivity.class.getName(), screen(next(page)));
	}
}

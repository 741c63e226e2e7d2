/*
 * Drives the question list screens (the hall, search, the user's own questions and the expert's
 * to-do tabs) through Robolectric, using helpers from AppTestBase. The tests check which question
 * ids each list shows, what a tap on a row sends to the next screen, and how paging,
 * pull-to-refresh and a lost connection behave. Rows are compared as their ids joined together, so
 * "65432" means five rows with ids 6 down to 2. login, offline and online are each called before
 * the screen start or load whose result they must affect.
 */
package com.jaldavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class QuestionListsTest extends AppTestBase {

	/**
	 * Every failed load must show exactly this toast text, compared whole.
	 */
	private static final String NETWORK = "网络连接失败，请确认网络连接后重试";

	/**
	 * Joins each row's "id", so rows with ids 5, 3 and 1 give "531". When rows reports -1 or 0 the
	 * loop never runs and the result is "".
	 */
	private static String ids(ListView list) {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < rows(list); i++) {
			ids.append(row(list, i).get("id"));
		}
		return ids.toString();
	}

	/** The load-more footer, the last position of the list. */
	private static TextView footer(ListView list) {
		// getCount includes the header and footer views, so the last position is the footer.
		// HeaderViewListAdapter hands back the footer view itself there, so clicks and text reads
		// act on the view the list shows.
		return (TextView) ((HeaderViewListAdapter) list.getAdapter()).getView(list.getCount() - 1, null, list);
	}

	private static void loadMore(ListView list) {
		footer(list).performClick();
		afterPullDelay();
	}

	/** A next page that fails says so, and the next load asks for it again. */
	private void aFailedPageIsAskedForAgain(ListView list) throws Exception {
		// The helper runs for three lists in one test, so old toasts are cleared and the wait
		// below can only match one raised by this load.
		ShadowToast.reset();
		offline();
		loadMore(list);
		waitFor(() -> toast().equals(NETWORK));
		online();
		loadMore(list);
		waitFor(() -> rows(list) == 6);
	}

	private static Intent tap(Activity activity, ListView list, int row) {
		// Positions are one past the data row, as the list holds one view ahead of its rows, so
		// data row 0 is position 1.
		list.performItemClick(null, row + 1, row + 1);
		return next(activity);
	}

	@Test
	public void theHallPagesRefreshesAndOpensAQuestion() throws Exception {
		login(CUSTOMER);
		QuestionListActivity hall = start(QuestionListActivity.class, null);
		ListView list = hall.findViewById(R.id.question_xlist);
		waitFor(() -> rows(list) == 5);
		assertEquals("65432", ids(list));

		// A negative pull distance loads the next page: one more row, id 1.
		pull(list, -600);
		afterPullDelay();
		waitFor(() -> rows(list) == 6);
		assertEquals("654321", ids(list));

		// A positive pull refreshes, so the list drops back to the first five rows.
		pull(list, 900);
		afterPullDelay();
		waitFor(() -> rows(list) == 5);
		assertEquals("65432", ids(list));

		// Row 0 is question 6, the newest. Its asker, mobile and type name travel to the info
		// screen as extras.
		Intent info = tap(hall, list, 0);
		assertEquals(QuestionInfoActivity.class.getName(), screen(info));
		assertEquals("6", info.getStringExtra("question_id"));
		assertEquals("4", info.getStringExtra("ask_user_id"));
		assertEquals("13600004444", info.getStringExtra("mobile"));
		assertEquals("养老险", info.getStringExtra("Insurance_Type"));

		hall.findViewById(R.id.question_bulb).performClick();
		assertEquals(ClientQuestionActivity.class.getName(), screen(next(hall)));
	}

	@Test
	public void aHallWithoutItsServerIsEmpty() throws Exception {
		// With the server stopped, the list must end empty and the loading dialog closed. The
		// latest dialog is read after start, so it is the one opened for this load.
		server.stop();
		ListView list = start(QuestionListActivity.class, null).findViewById(R.id.question_xlist);
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> rows(list) == 0 && !dialog.isShowing());
	}

	@Test
	public void onlyCustomersSeeTheAskButton() throws Exception {
		// No login, then an expert, then a customer: only the customer sees the button.
		assertEquals(View.GONE, start(QuestionListActivity.class, null).findViewById(R.id.question_bulb).getVisibility());
		login(EXPERT);
		assertEquals(View.GONE, start(QuestionListActivity.class, null).findViewById(R.id.question_bulb).getVisibility());
		login(CUSTOMER);
		assertEquals(View.VISIBLE, start(QuestionListActivity.class, null).findViewById(R.id.question_bulb).getVisibility());
	}

	@Test
	public void searchShowsOnlyMatchingQuestions() throws Exception {
		QuestionSearchActivity search = start(QuestionSearchActivity.class, new Intent().putExtra("question", "医疗"));
		ListView list = search.findViewById(R.id.question_xlist);
		waitFor(() -> rows(list) >= 0);
		assertEquals("31", ids(list));
	}

	@Test
	public void myQuestionsAreTheLoggedInUsers() throws Exception {
		login(CUSTOMER);
		MyQuestionListActivity mine = start(MyQuestionListActivity.class, null);
		ListView list = mine.findViewById(R.id.my_q_xlist);
		waitFor(() -> rows(list) >= 0);
		// Only questions 5, 3 and 1 belong to the customer. Tapping row 1 opens question 3 with
		// R_button_select "0", where the expert's tabs send "2" and "3".
		assertEquals("531", ids(list));
		Intent detail = tap(mine, list, 1);
		assertEquals(QInfoCustomerActivity.class.getName(), screen(detail));
		assertEquals("3", detail.getStringExtra("question_id"));
		assertEquals("0", detail.getStringExtra("R_button_select"));
	}

	@Test
	public void withNoQuestionsTheDialogCloses() throws Exception {
		login(EXPERT);
		ListView list = start(MyQuestionListActivity.class, null).findViewById(R.id.my_q_xlist);
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> !dialog.isShowing());
		assertTrue(dialog instanceof ProgressDialog);
		// With no questions rows reports -1, where the serverless hall above reports 0.
		assertEquals(-1, rows(list));
	}

	@Test
	public void theExpertsTabsAskTheirEndpoints() throws Exception {
		login(EXPERT);
		HelpToDoActivity todo = start(HelpToDoActivity.class, null);
		ListView list = todo.findViewById(R.id.q_expert_xlist);
		waitFor(() -> rows(list) >= 0);
		// The default tab lists questions 6, 5 and 2. A tap opens the chat between the asker and
		// the answerer.
		assertEquals("652", ids(list));
		Intent chat = tap(todo, list, 0);
		assertEquals(ChatActivity.class.getName(), screen(chat));
		assertEquals("2", chat.getStringExtra("answer_user_id"));
		assertEquals("4", chat.getStringExtra("ask_user_id"));

		// The "now" tab pages like the hall: five rows, a sixth after load more, and five again
		// after a refresh.
		todo.findViewById(R.id.question_now).performClick();
		waitFor(() -> ids(list).equals("65432"));
		loadMore(list);
		waitFor(() -> rows(list) == 6);
		pull(list, 400);
		afterPullDelay();
		waitFor(() -> ids(list).equals("65432"));
		assertEquals("2", tap(todo, list, 0).getStringExtra("R_button_select"));

		// The "already" tab lists 4, 3 and 1. A tap opens the detail screen, and the to-do screen
		// must stay running.
		todo.findViewById(R.id.question_already).performClick();
		waitFor(() -> ids(list).equals("431"));
		Intent done = tap(todo, list, 2);
		assertEquals(QInfoCustomerActivity.class.getName(), screen(done));
		assertEquals("1", done.getStringExtra("question_id"));
		assertEquals("3", done.getStringExtra("R_button_select"));
		assertFalse(todo.isFinishing());
	}

	@Test
	public void aFailedPageIsAskedForAgainInEachPagedList() throws Exception {
		ListView hall = start(QuestionListActivity.class, null).findViewById(R.id.question_xlist);
		waitFor(() -> rows(hall) == 5);
		aFailedPageIsAskedForAgain(hall);

		// An empty search text still lists and pages, five rows at first like the hall.
		ListView search = start(QuestionSearchActivity.class, new Intent().putExtra("question", "")).findViewById(R.id.question_xlist);
		waitFor(() -> rows(search) == 5);
		aFailedPageIsAskedForAgain(search);

		// Only the expert's list is opened after a login, and its "now" tab is chosen before
		// waiting for rows.
		login(EXPERT);
		HelpToDoActivity todo = start(HelpToDoActivity.class, null);
		ListView unfinished = todo.findViewById(R.id.q_expert_xlist);
		todo.findViewById(R.id.question_now).performClick();
		waitFor(() -> rows(unfinished) == 5);
		aFailedPageIsAskedForAgain(unfinished);
	}

	@Test
	public void myQuestionsStopLoadingAtTheEndAndOnAFailure() throws Exception {
		login(CUSTOMER);
		ListView list = start(MyQuestionListActivity.class, null).findViewById(R.id.my_q_xlist);
		waitFor(() -> rows(list) == 3);
		loadMore(list);
		// Three rows is the whole list, so this load ends with the footer back at 查看更多. A failed
		// load must also restore that text and keep the three rows.
		waitFor(() -> footer(list).getText().toString().equals("查看更多"));
		offline();
		loadMore(list);
		waitFor(() -> toast().equals(NETWORK) && footer(list).getText().toString().equals("查看更多"));
		assertEquals(3, rows(list));
	}

	@Test
	public void withoutALoginTheUsersListsSayTheyFailed() throws Exception {
		start(MyQuestionListActivity.class, null);
		Dialog mine = ShadowDialog.getLatestDialog();
		waitFor(() -> !mine.isShowing() && toast().equals(NETWORK));
		// Clears the first screen's toast so the second wait needs a new one from the to-do
		// screen.
		ShadowToast.reset();
		start(HelpToDoActivity.class, null);
		Dialog todo = ShadowDialog.getLatestDialog();
		waitFor(() -> !todo.isShowing() && toast().equals(NETWORK));
	}
}

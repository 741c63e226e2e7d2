/*
 * Checks the question detail screens: QuestionInfoActivity reached from a search,
 * QInfoCustomerActivity where certified experts answer, and ChatActivity between asker and
 * answerer. Question details come in as Intent extras, while answers and messages load from the
 * test server and are polled for. unanswered varies only R_button_select, which together with the
 * login decides whether the answer box is shown.
 */
package com.jaldavio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;

public class QuestionDetailTest extends AppTestBase {

	/** Question 2, asked by the second customer and not answered yet. */
	private static Intent unanswered(String buttonSelect) {
		return new Intent().putExtra("question_id", "2").putExtra("ask_user_id", "4").putExtra("Insurance_Type", "少儿险")
				.putExtra("mobile_area", "深圳").putExtra("question_context", "孩子三岁，少儿险买哪种好？")
				.putExtra("add_time", "2026-12-02 10:00").putExtra("avatar", "").putExtra("mobile", "13600004444")
				.putExtra("R_button_select", buttonSelect);
	}

	private static int[] tagVisibility(Activity activity) {
		// These are the tag views in display order. For n types, the tests expect the first n
		// visible and the rest GONE.
		int[] ids = { R.id.q_green_text, R.id.q_red_text, R.id.q_orange_text, R.id.q_blue_text };
		int[] visibility = new int[4];
		for (int i = 0; i < 4; i++) {
			visibility[i] = activity.findViewById(ids[i]).getVisibility();
		}
		return visibility;
	}

	@Test
	public void aQuestionShowsItsAnswersAndTakesANewOne() throws Exception {
		login(EXPERT);
		// Searching 搭配 yields a single result, which is tapped at position 1, not 0.
		QuestionSearchActivity search = start(QuestionSearchActivity.class, new Intent().putExtra("question", "搭配"));
		ListView found = search.findViewById(R.id.question_xlist);
		waitFor(() -> rows(found) == 1);
		found.performItemClick(null, 1, 1);
		QuestionInfoActivity info = start(QuestionInfoActivity.class, next(search));
		ListView answers = info.findViewById(R.id.q_info_list);
		waitFor(() -> text(info, R.id.answer_num).equals("2人解答") && answers.getCount() == 2);
		assertEquals("北京1111咨询:", text(info, R.id.q_user_name));
		assertEquals("重疾险", text(info, R.id.q_green_text));
		assertEquals("医疗险", text(info, R.id.q_red_text));
		// Even for EXPERT, this screen keeps the answer box hidden.
		assertEquals(View.GONE, info.findViewById(R.id.answer_edit_rel).getVisibility());

		// Tapping answer 0 opens the chat with the answerer's name, both user ids, and the avatar
		// as an absolute URL.
		answers.performItemClick(null, 0, 0);
		Intent chat = next(info);
		assertEquals(ChatActivity.class.getName(), screen(chat));
		assertEquals("李明", chat.getStringExtra("chatname"));
		assertEquals("2", chat.getStringExtra("answer_user_id"));
		assertEquals("1", chat.getStringExtra("ask_user_id"));
		assertEquals(server.base() + "/img/avatar2.png", chat.getStringExtra("an_avatar"));

		type(info, R.id.answer_edit, "可以先看看定期重疾险。");
		info.findViewById(R.id.answer_send).performClick();
		// Sending raises the count from 2 to 3 and clears the input.
		waitFor(() -> text(info, R.id.answer_num).equals("3人解答") && answers.getCount() == 3);
		assertEquals("", text(info, R.id.answer_edit));
	}

	@Test
	public void tagsShowOneToFourTypes() {
		// Types split on commas and empty pieces are skipped, so "重疾险,,医疗险" shows two tags. One to
		// four types fill that many tags, while five types or the empty string show none.
		String[] types = { "", "重疾险", "重疾险,,医疗险", "重疾险,意外险,医疗险", "重疾险,意外险,医疗险,寿险", "重疾险,意外险,医疗险,寿险,养老险" };
		int[] shown = { 0, 1, 2, 3, 4, 0 };
		for (int i = 0; i < types.length; i++) {
			Activity info = start(QuestionInfoActivity.class, unanswered("0").putExtra("Insurance_Type", types[i]));
			int[] visibility = tagVisibility(info);
			for (int tag = 0; tag < 4; tag++) {
				assertEquals(types[i] + " tag " + tag, tag < shown[i] ? View.VISIBLE : View.GONE, visibility[tag]);
			}
		}
	}

	@Test
	public void aCertifiedExpertAnswersFromTheToDoList() throws Exception {
		login(EXPERT);
		// R_button_select "2" together with the EXPERT login shows the answer box.
		QInfoCustomerActivity detail = start(QInfoCustomerActivity.class, unanswered("2"));
		ListView answers = detail.findViewById(R.id.q_info_list);
		waitFor(() -> text(detail, R.id.answer_num).equals("0人解答"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.answer_edit_rel).getVisibility());

		// Sending with nothing typed gives the failure toast.
		detail.findViewById(R.id.answer_send).performClick();
		waitFor(() -> toast().equals("回答失败"));

		EditText box = detail.findViewById(R.id.answer_edit);
		box.setText("写错了");
		// An UP touch 2 pixels inside the right edge, at mid height, empties the box.
		box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, box.getWidth() - 2, box.getHeight() / 2f, 0));
		assertEquals("", box.getText().toString());

		type(detail, R.id.answer_edit, "建议买少儿重疾险。");
		detail.findViewById(R.id.answer_send).performClick();
		waitFor(() -> text(detail, R.id.answer_num).equals("1人解答") && answers.getCount() == 1);
		assertEquals("建议买少儿重疾险。", ((Map<?, ?>) answers.getItemAtPosition(0)).get("answer_context"));
		ImageView answerer = answers.getAdapter().getView(0, null, answers).findViewById(R.id.answer_icon);
		// The answerer's icon loads asynchronously, so the test waits for a drawable.
		waitFor(() -> answerer.getDrawable() != null);
	}

	@Test
	public void onlyCertifiedExpertsOnTheUnfinishedTabSeeTheAnswerBox() throws Exception {
		// The box stays hidden when logged out, for UNCERTIFIED on "2", for EXPERT on "3", and for
		// CUSTOMER on "0".
		assertEquals(View.GONE, start(QInfoCustomerActivity.class, unanswered("2")).findViewById(R.id.answer_edit_rel).getVisibility());
		login(UNCERTIFIED);
		assertEquals(View.GONE, start(QInfoCustomerActivity.class, unanswered("2")).findViewById(R.id.answer_edit_rel).getVisibility());
		login(EXPERT);
		assertEquals(View.GONE, start(QInfoCustomerActivity.class, unanswered("3")).findViewById(R.id.answer_edit_rel).getVisibility());
		login(CUSTOMER);
		assertEquals(View.GONE, start(QInfoCustomerActivity.class, unanswered("0")).findViewById(R.id.answer_edit_rel).getVisibility());
	}

	@Test
	public void aChatShowsAndStoresMessages() throws Exception {
		login(CUSTOMER);
		Intent intent = new Intent().putExtra("question_id", "1").putExtra("ask_user_id", "1").putExtra("answer_user_id", "2")
				.putExtra("chatname", "李明").putExtra("question_context", "我今年30岁，重疾险和医疗险怎么搭配？");
		ChatActivity chat = start(ChatActivity.class, intent);
		ListView messages = chat.findViewById(R.id.chat_list);
		// Two stored messages load, and index 1 holds the answerer's reply.
		waitFor(() -> messages.getAdapter() != null && messages.getCount() == 2);
		assertEquals("一般为年收入的三到五倍。", ((Map<?, ?>) messages.getItemAtPosition(1)).get("content"));

		type(chat, R.id.chat_edit, "明白了，谢谢！");
		chat.findViewById(R.id.chat_send).performClick();
		waitFor(() -> messages.getCount() == 3);
		assertEquals("明白了，谢谢！", ((Map<?, ?>) messages.getItemAtPosition(2)).get("content"));
		// The CUSTOMER account's message appears under the name 王女士.
		assertEquals("王女士", ((Map<?, ?>) messages.getItemAtPosition(2)).get("name"));
		assertEquals("", text(chat, R.id.chat_edit));

		// Sending into the same chat as UNCERTIFIED must fail.
		login(UNCERTIFIED);
		ChatActivity outsider = start(ChatActivity.class, intent);
		type(outsider, R.id.chat_edit, "打扰一下");
		outsider.findViewById(R.id.chat_send).performClick();
		waitFor(() -> toast().equals("发送失败"));
	}
}

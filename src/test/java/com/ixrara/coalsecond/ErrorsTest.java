/*
 * Checks the 错题集 tab and ErrorsActivity against the local errors table. Wrong answers in practice
 * add rows, a right answer in ErrorsActivity removes the question's row, and a wrong one keeps or
 * adds it. shown(...)[2] is the current question's right answer, so wrong(...) of it picks a wrong
 * option.
 */
package com.ixrara.coalsecond;

import static com.ixrara.coalsecond.MockExamTest.shown;
import static com.ixrara.coalsecond.MockExamTest.tap;
import static com.ixrara.coalsecond.MockExamTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ErrorsTest extends Flow {

	/** Home with 信号把钩工 downloaded, and two questions answered wrong in practice. */
	private MainActivity twoWrong() throws Exception {
		MainActivity main = downloaded(HOIST, SIGNAL);
		for (String title : new String[] {"单选题", "判断题"}) {
			LearnOptions practice = launch(PracticeTest.practice(title));
			// The first question of each practice type is answered wrong, giving one 单选题 error and
			// one 判断题 error.
			tap(practice, wrong(shown(practice)[2]));
			practice.finish();
		}
		// Resuming home makes it reload the counts.
		resume(main);
		return main;
	}

	static Intent review(String title) {
		return new Intent(app(), ErrorsActivity.class).putExtra("examtype", "错题集").putExtra("txtTitle", title);
	}

	static String wrong(String answer) {
		// B for A and A for anything else, so the result never equals the given answer.
		return "A".equals(answer) ? "B" : "A";
	}

	@Test
	public void wrongAnswerTabCountsEachTypeAndOpensReview() throws Exception {
		MainActivity main = twoWrong();
		ListView list = (ListView) main.findViewById(R.id.listView1);
		// Two errors in all, one each for the two practised types, none for 多选题.
		assertEquals("2道 1道 0道 1道 ", column(list, "txtDetails"));
		click(list, "多选题");
		assertEquals("多选题无试题", ShadowToast.getTextOfLatestToast());
		click(list, "单选题");
		Intent intent = started();
		assertEquals(ErrorsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("错题集", intent.getStringExtra("examtype"));
		assertEquals("单选题", intent.getStringExtra("txtTitle"));
	}

	@Test
	public void reviewRightAnswerLeavesErrorsAndCountsRefresh() throws Exception {
		MainActivity main = twoWrong();
		ListView list = (ListView) main.findViewById(R.id.listView1);
		click(list, "所有错题");
		Intent intent = started();
		ErrorsActivity review = launch(intent);
		// radio4 shows the position, first of two.
		assertEquals("1/2", text(review, R.id.radio4));
		tap(review, wrong(shown(review)[2]));
		// A wrong answer only shows the right one; the error stays until it is answered right.
		assertEquals("正确答案：" + shown(review)[2], text(review, R.id.txt_tipinfo));
		assertEquals(2, count("select count(*) from errors"));
		tap(review, shown(review)[2]);
		assertEquals(1, count("select count(*) from errors"));
		review.findViewById(R.id.left_btn).performClick();
		// The result code 1 that the screen returns is handed to home by hand, and home then
		// recounts.
		shadowOf(main).receiveResult(intent, 1, null);
		settle();
		assertTrue(column((ListView) main.findViewById(R.id.listView1), "txtDetails").startsWith("1道 "));
	}

	@Test
	public void reviewMultiChoiceAnsweredWrongAgainComesBack() throws Exception {
		downloaded(HOIST, SIGNAL);
		LearnOptions practice = launch(PracticeTest.practice("多选题"));
		// Tapping B records this multi-choice question as an error; without it ErrorsActivity
		// would close with no questions.
		tap(practice, "B");
		ErrorsActivity review = launch(review("多选题"));
		tap(review, shown(review)[2]);
		assertEquals(0, count("select count(*) from errors"));
		tap(review, "B");
		// Answering wrong again adds the row back under type 1.
		assertEquals(1, count("select count(*) from errors where type=1"));
	}

	@Test
	public void reviewOfATypeWithNoErrorsSaysSoAndCloses() throws Exception {
		downloaded(HOIST, SIGNAL);
		ErrorsActivity review = launch(review("单选题"));
		assertEquals("单选题无试题", ShadowToast.getTextOfLatestToast());
		assertTrue(review.isFinishing());
	}

	@Test
	public void reviewKeepsToTheQuestionTheUserMovedTo() throws Exception {
		twoWrong();
		ErrorsActivity review = launch(review("所有错题"));
		tap(review, shown(review)[2]);
		// The right answer schedules an advance; after swiping forward first and waiting past the
		// advance, the screen must still be on 2/2.
		MockExamTest.swipe(review, 300, 100);
		MockExamTest.waitPastTheAdvance();
		assertEquals("2/2", text(review, R.id.radio4));
	}

	@Test
	public void closingTheReviewDropsThePendingAdvance() throws Exception {
		twoWrong();
		ErrorsActivity review = launch(review("所有错题"));
		MockExamTest.swipe(review, 300, 100);
		tap(review, wrong(shown(review)[2]));
		MockExamTest.swipe(review, 100, 300);
		tap(review, shown(review)[2]);
		// The screen is destroyed with an advance still pending; waiting past it leaves the first
		// question removed and the second kept.
		close(review);
		MockExamTest.waitPastTheAdvance();
		assertEquals(1, count("select count(*) from errors"));
	}

	@Test
	public void shownAnswersFollowEachQuestionsOptions() throws Exception {
		twoWrong();
		ErrorsActivity review = launch(review("所有错题"));
		((RadioButton) review.findViewById(R.id.radio1)).performClick();
		MockExamTest.swipe(review, 300, 100);
		// radioC's visibility follows the second question: hidden when shown(...)[0] is "2",
		// visible otherwise.
		assertEquals("2".equals(shown(review)[0]) ? View.INVISIBLE : View.VISIBLE, review.findViewById(R.id.radioC).getVisibility());
	}
}

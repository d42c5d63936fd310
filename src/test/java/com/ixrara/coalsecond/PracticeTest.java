/*
 * Robolectric tests of practice mode (在线学习): the LearnActivity list of question types, and the
 * LearnOptions screen that steps through the questions of one type. Every test calls downloaded
 * first to set up an operation and work pair. It then opens a screen, acts through the
 * MockExamTest helpers, and checks shown texts, view visibility, started intents and the rows
 * counted in the errors table. Index 2 of what shown returns is used as the right letter, and
 * index 3 as the question id.
 */
package com.ixrara.coalsecond;

import static com.ixrara.coalsecond.MockExamTest.shown;
import static com.ixrara.coalsecond.MockExamTest.tap;
import static com.ixrara.coalsecond.MockExamTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PracticeTest extends Flow {

	/**
	 * Builds the same intent that the menu test sees LearnActivity send, so a test can open one
	 * type's practice directly without going through the list.
	 */
	static Intent practice(String title) {
		return new Intent(app(), LearnOptions.class).putExtra("examtype", "在线学习").putExtra("txtTitle", title);
	}

	@Test
	public void menuCountsEachTypeAndOpensPractice() throws Exception {
		MainActivity main = downloaded(HOIST, SIGNAL);
		main.findViewById(R.id.zxxx).performClick();
		LearnActivity learn = next();
		ListView list = (ListView) learn.findViewById(R.id.learnlist);
		// Gives one count per list row, in list order. Later tests agree with it: single-choice
		// practice opens at 1/4 and the true set at 1/2.
		assertEquals("4道 2道 4道 2道 2道 ", column(list, "txtDetails"));
		click(list, "多选题");
		Intent intent = started();
		assertEquals(LearnOptions.class.getName(), intent.getComponent().getClassName());
		assertEquals("在线学习", intent.getStringExtra("examtype"));
		assertEquals("多选题", intent.getStringExtra("txtTitle"));
		// Picking a type replaces the list screen rather than stacking on it.
		assertTrue(learn.isFinishing());
	}

	@Test
	public void emptyTypeSaysNoQuestions() throws Exception {
		// This pair has no multi-choice questions, so picking that type only shows a toast and the
		// list screen stays open.
		MainActivity main = downloaded("煤矿安全检查作业", "安全检查工");
		LearnActivity learn = launch(LearnActivity.class);
		click((ListView) learn.findViewById(R.id.learnlist), "多选题");
		assertEquals("多选题无试题", ShadowToast.getTextOfLatestToast());
		assertTrue(!learn.isFinishing());
	}

	@Test
	public void practiceShowsTheAnswerKeepsErrorsAndShowsDetails() throws Exception {
		downloaded(HOIST, SIGNAL);
		LearnOptions practice = launch(practice("单选题"));
		// radio4 holds the position as shown/total.
		assertEquals("1/4", text(practice, R.id.radio4));
		String[] question = shown(practice);
		// Picks a letter that is surely wrong: A, or B when A is the right answer.
		tap(practice, question[2].equals("A") ? "B" : "A");
		assertEquals("正确答案：" + question[2], text(practice, R.id.txt_tipinfo));
		assertEquals(View.VISIBLE, practice.findViewById(R.id.txt_tipinfo).getVisibility());
		// A wrong answer leaves one errors row of type 0 for this question.
		assertEquals(1, count("select count(*) from errors where questionId=? and type=0", question[3]));
		// Answering the same question right afterwards hides the tip and clears that row, so the
		// table is empty again.
		tap(practice, question[2]);
		assertEquals(View.INVISIBLE, practice.findViewById(R.id.txt_tipinfo).getVisibility());
		assertEquals(0, count("select count(*) from errors"));
		// The swipe moves to question 2. A right tap there and then advance lands on 3 of 4.
		MockExamTest.swipe(practice, 300, 100);
		tap(practice, shown(practice)[2]);
		MockExamTest.advance(practice);
		assertEquals("3/4", text(practice, R.id.radio4));
		((RadioButton) practice.findViewById(R.id.radio1)).performClick();
		// radio1 toggles detail mode and its label changes. The tip then shows the answer with
		// that option ticked, and no error is recorded.
		assertEquals("收起详解", text(practice, R.id.radio1));
		assertEquals("正确答案：" + shown(practice)[2], text(practice, R.id.txt_tipinfo));
		assertTrue(((RadioButton) practice.findViewById(radio(shown(practice)[2]))).isChecked());
		assertEquals(0, count("select count(*) from errors"));
	}

	private static int radio(String letter) {
		// Maps a letter to its option button. For example, "C" gives 'C' - 'A' = 2, which is
		// radioC. E or later runs past the four entries and throws, and an empty string throws on
		// charAt.
		return new int[] {R.id.radioA, R.id.radioB, R.id.radioC, R.id.radioD}[letter.charAt(0) - 'A'];
	}

	@Test
	public void trueAndFalseSetsHoldOnlyTheirAnswers() throws Exception {
		downloaded(HOIST, SIGNAL);
		LearnOptions practice = launch(practice("正确题"));
		// The true set has two questions, both with answer A, and option A is labelled 正确.
		assertEquals("1/2", text(practice, R.id.radio4));
		assertEquals("A.  正确", text(practice, R.id.radioA));
		assertEquals("A", shown(practice)[2]);
		tap(practice, "A");
		assertEquals(View.INVISIBLE, practice.findViewById(R.id.txt_tipinfo).getVisibility());
		MockExamTest.advance(practice);
		assertEquals("A", shown(practice)[2]);
	}

	@Test
	public void practiceKeepsToTheQuestionTheUserMovedTo() throws Exception {
		downloaded(HOIST, SIGNAL);
		LearnOptions practice = launch(practice("单选题"));
		// Two swipes reach question 3. After the right tap, a third swipe moves to 4 before the
		// pending advance fires. Waiting past it must leave the screen at 4/4, not push further.
		MockExamTest.swipe(practice, 300, 100);
		MockExamTest.swipe(practice, 300, 100);
		tap(practice, shown(practice)[2]);
		MockExamTest.swipe(practice, 300, 100);
		MockExamTest.waitPastTheAdvance();
		assertEquals("4/4", text(practice, R.id.radio4));
	}

	@Test
	public void detailModeShowsEachQuestionsOptionsAndTakesNoSubmit() throws Exception {
		downloaded(HOIST, SIGNAL);
		LearnOptions practice = launch(practice("多选题"));
		tap(practice, "B");
		// The first multi-choice question has no E option, so that box is hidden.
		assertEquals(View.INVISIBLE, practice.findViewById(R.id.ckb_E).getVisibility());
		((RadioButton) practice.findViewById(R.id.radio1)).performClick();
		practice.findViewById(R.id.btn_submit).performClick();
		// After B is tapped and submit is pressed in detail mode, exactly one errors row exists.
		assertEquals(1, count("select count(*) from errors"));
		MockExamTest.swipe(practice, 300, 100);
		// The next question does have an E option, so box visibility follows each question's own
		// options.
		assertEquals(View.VISIBLE, practice.findViewById(R.id.ckb_E).getVisibility());
	}

	@Test
	public void multiChoicePracticeJudgesTheJoinedTicks() throws Exception {
		downloaded(HOIST, SIGNAL);
		LearnOptions practice = launch(practice("多选题"));
		assertEquals(View.VISIBLE, practice.findViewById(R.id.checkteam).getVisibility());
		// Ticking C and then A is judged right: the tip stays hidden and no errors row is made.
		tap(practice, "CA");
		assertEquals(View.INVISIBLE, practice.findViewById(R.id.txt_tipinfo).getVisibility());
		assertEquals(0, count("select count(*) from errors"));
	}
}

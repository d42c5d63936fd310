/*
 * Runs the mock exam on ModelActivity over the ten questions downloaded for SIGNAL. It checks
 * scoring, paper order, the errors table, the answer card, hand-in and the countdown. The static
 * helpers read the on-screen question back from app_cep.db by its text, tap answers, swipe the
 * exam card and wait for the app's delayed move to the next question; OnlineExamTest and MineTest
 * reuse them. On screen, radio4 shows the position as n/10, radio1 hands in and radio2 shows the
 * countdown.
 */
package com.ixrara.coalsecond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MockExamTest extends Flow {
	/**
	 * Indexed by letter minus 'A', so B picks radioB.
	 */
	private static final int[] RADIOS = {R.id.radioA, R.id.radioB, R.id.radioC, R.id.radioD};
	/**
	 * Six boxes, A to F, used for multi-choice questions.
	 */
	private static final int[] BOXES = {R.id.ckb_A, R.id.ckb_B, R.id.ckb_C, R.id.ckb_D, R.id.ckb_E, R.id.ckb_F};

	/**
	 * Downloads first so the exam has both questions and rules.
	 */
	private ModelActivity exam() throws Exception {
		downloaded(HOIST, SIGNAL);
		return launch(ModelActivity.class);
	}

	/** type, kind and answer of the question on screen */
	static String[] shown(Activity exam) {
		SQLiteDatabase db = app().openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE, null);
		// Looks the question up by its content text, so that text must be unique in the table; the
		// fourth value is questionId. With no match, moveToFirst returns false and getString
		// throws.
		Cursor c = db.rawQuery("select type, kind, answer, questionId from question where content=?", new String[] {text(exam, R.id.txt_content)});
		c.moveToFirst();
		String[] row = {c.getString(0), c.getString(1), c.getString(2), c.getString(3)};
		c.close();
		db.close();
		return row;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps the letters: a radio for one letter, just those ticks and submit for a multi-choice question. */
	static void tap(Activity exam, String letters) {
		// Type 1 is multi-choice: each box is set by whether its letter occurs in letters, so 'CA'
		// ticks A and C and clears the rest, and the order of letters does not matter. Other types
		// use only the first letter.
		if (shown(exam)[0].equals("1")) {
			for (int i = 0; i < BOXES.length; i++) {
				((CheckBox) exam.findViewById(BOXES[i])).setChecked(letters.indexOf('A' + i) >= 0);
			}
			exam.findViewById(R.id.btn_submit).performClick();
		} else {
			((RadioButton) exam.findViewById(RADIOS[letters.charAt(0) - 'A'])).performClick();
		}
	}

	static void swipe(Activity exam, int fromX, int toX) {
		View card = exam.findViewById(R.id.examcard);
		// Sends a press at fromX and a release at toX; as the tests show, 300 to 100 moves to the
		// next question and 100 to 300 moves back.
		card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 1, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 1, 0));
	}

	/** Waits for the move to the next question that the app makes a second after an answer. */
	static void advance(Activity exam) throws InterruptedException {
		String page = text(exam, R.id.radio4);
		// Polls up to 50 times at 100 ms each, about five seconds, running the main looper every
		// time. It stops as soon as the n/10 label changes and returns quietly on timeout.
		for (int i = 0; i < 50 && page.equals(text(exam, R.id.radio4)); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets pass the second after which an answered question would move on. */
	static void waitPastTheAdvance() throws InterruptedException {
		// 1300 ms is past the one-second delay with some slack, and the idle then runs whatever
		// was posted.
		Thread.sleep(1300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rightAnswersScoreByKindAndTypeAndPass() throws Exception {
		ModelActivity exam = exam();
		assertEquals("1/10", text(exam, R.id.radio4));
		for (int i = 1; i <= 10; i++) {
			assertEquals(i + "/10", text(exam, R.id.radio4));
			// Answers with the stored answer of the shown question; the last question has no
			// following advance.
			tap(exam, shown(exam)[2]);
			if (i < 10) {
				advance(exam);
			}
		}
		assertEquals(0, count("select count(*) from errors"));
		((RadioButton) exam.findViewById(R.id.radio1)).performClick();
		Intent result = started();
		// 78 is the total for ten right answers under this paper's rules, and 60 is the pass mark
		// stored at download.
		assertEquals(78, result.getIntExtra("sum", 0));
		assertEquals(60, result.getIntExtra("PassScore", 0));
		assertTrue(exam.isFinishing());
		EndExamActivity end = launch(result);
		assertEquals("78", text(end, R.id.txt_score));
		assertEquals("60", text(end, R.id.txt_pass));
		assertEquals(SIGNAL, text(end, R.id.txt_work));
		assertEquals(R.drawable.pass, shadowOf(end.findViewById(R.id.judgepass).getBackground()).getCreatedFromResId());
		// The name line is hidden for the mock exam, whereas the online exam shows the trainee's
		// name.
		assertEquals(View.INVISIBLE, end.findViewById(R.id.txt_nameinfo).getVisibility());
	}

	@Test
	public void paperTakesEachKindAndTypeGroupInOrder() throws Exception {
		ModelActivity exam = exam();
		StringBuilder kinds = new StringBuilder();
		StringBuilder types = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			types.append(shown(exam)[0]);
			kinds.append(shown(exam)[1]);
			// The tick group is visible only for type 1 questions.
			assertEquals(shown(exam)[0].equals("1") ? View.VISIBLE : View.INVISIBLE, exam.findViewById(R.id.checkteam).getVisibility());
			swipe(exam, 300, 100);
		}
		// The paper keeps the kind groups in order (five of kind 0, three of kind 1, two of kind
		// 2), with the types inside them in the order shown.
		assertEquals("0012201202", types.toString());
		assertEquals("0000011122", kinds.toString());
	}

	@Test
	public void trueFalseLabelsMapBackToLettersAndMoveTheQuestionInAndOutOfErrors() throws Exception {
		ModelActivity exam = exam();
		for (int i = 0; i < 3; i++) {
			swipe(exam, 300, 100);
		}
		String[] question = shown(exam);
		assertEquals("2", question[0]);
		assertEquals("A.  正确", text(exam, R.id.radioA));
		assertEquals("B.  错误", text(exam, R.id.radioB));
		// Picks whichever of A and B is not the answer.
		String wrong = question[2].equals("A") ? "B" : "A";
		tap(exam, wrong);
		// A wrong answer is stored in errors with its type and work.
		assertEquals(1, count("select count(*) from errors where questionId=? and type=2 and WorkName=?", question[3], SIGNAL));
		advance(exam);
		swipe(exam, 100, 300);
		// Going back shows the earlier wrong choice still checked.
		assertTrue(((RadioButton) exam.findViewById(RADIOS[wrong.charAt(0) - 'A'])).isChecked());
		tap(exam, question[2]);
		// Answering right afterwards removes the question from errors.
		assertEquals(0, count("select count(*) from errors"));
	}

	@Test
	public void multiChoiceTicksJoinInLetterOrder() throws Exception {
		ModelActivity exam = exam();
		swipe(exam, 300, 100);
		swipe(exam, 300, 100);
		// The third question is 103, whose answer is AC.
		assertEquals("AC", shown(exam)[2]);
		tap(exam, "A");
		// Ticking only A is wrong, so question 103 goes into errors as type 1.
		assertEquals(1, count("select count(*) from errors where questionId='103' and type=1"));
		advance(exam);
		swipe(exam, 100, 300);
		assertTrue(((CheckBox) exam.findViewById(R.id.ckb_A)).isChecked());
		((CheckBox) exam.findViewById(R.id.ckb_A)).setChecked(false);
		// Ticks given as CA are joined as AC, which matches the answer and clears the error.
		tap(exam, "CA");
		assertEquals(0, count("select count(*) from errors"));
	}

	@Test
	public void answerCardMarksStatesAndJumps() throws Exception {
		ModelActivity exam = exam();
		tap(exam, shown(exam)[2]);
		advance(exam);
		((RadioButton) exam.findViewById(R.id.radio4)).performClick();
		GridView grid = (GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.GridView1);
		assertEquals(10, grid.getAdapter().getCount());
		// Card 0 is answered right, card 1 is the current unanswered question, and the rest are
		// plain blank.
		assertEquals(R.drawable.card_right, card(grid, 0));
		assertEquals(R.drawable.card_blank_now, card(grid, 1));
		assertEquals(R.drawable.card_blank, card(grid, 2));
		// Position 5 is zero-based, so the jump shows 6/10.
		grid.performItemClick(null, 5, 5);
		assertEquals("6/10", text(exam, R.id.radio4));
	}

	private static int card(GridView grid, int position) {
		return shadowOf(grid.getAdapter().getView(position, null, grid).getBackground()).getCreatedFromResId();
	}

	@Test
	public void backAsksBeforeHandingInAndNoAnswersFail() throws Exception {
		ModelActivity exam = exam();
		exam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Back asks for confirmation, showing the number answered, the total and the score so far.
		assertEquals("您已答0题(共10题),考试得分0分,确定交卷?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		// The negative button keeps the exam open.
		assertTrue(!exam.isFinishing());
		exam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(exam.isFinishing());
		EndExamActivity end = launch(started());
		assertEquals("0", text(end, R.id.txt_score));
		// A hand-in with no answers scores 0 and shows the fail image.
		assertEquals(R.drawable.nopass, shadowOf(end.findViewById(R.id.judgepass).getBackground()).getCreatedFromResId());
	}

	@Test
	public void movingOnOrSubmittingAgainLeavesOneAdvance() throws Exception {
		ModelActivity exam = exam();
		swipe(exam, 300, 100);
		swipe(exam, 300, 100);
		// Answering question 3 twice and then waiting past the advance must move only to 4/10.
		tap(exam, shown(exam)[2]);
		tap(exam, shown(exam)[2]);
		advance(exam);
		waitPastTheAdvance();
		assertEquals("4/10", text(exam, R.id.radio4));
		// Five swipes from 4/10 reach 9/10.
		for (int i = 4; i < 9; i++) {
			swipe(exam, 300, 100);
		}
		// Question 9 is answered and the test swipes to 10 by hand before the advance fires; 10/10
		// must still be showing after the delay.
		tap(exam, shown(exam)[2]);
		swipe(exam, 300, 100);
		waitPastTheAdvance();
		assertEquals("10/10", text(exam, R.id.radio4));
	}

	@Test
	public void handInStopsTheCountdown() throws Exception {
		ModelActivity exam = exam();
		((RadioButton) exam.findViewById(R.id.radio1)).performClick();
		assertEquals(EndExamActivity.class.getName(), started().getComponent().getClassName());
		// After hand-in and closing the screen, an hour on the main looper must start nothing
		// more, so the null shows the countdown no longer fires.
		close(exam);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
		assertNull(started());
	}

	@Test
	public void countdownHandsInWhenTimeRunsOut() throws Exception {
		ModelActivity exam = exam();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
		// Half an hour in, the clock reads 29:59; the next half hour runs it out and the exam
		// hands itself in.
		assertEquals("29:59", text(exam, R.id.radio2));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
		assertEquals(EndExamActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(exam.isFinishing());
	}
}

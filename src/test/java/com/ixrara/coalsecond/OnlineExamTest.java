/*
 * Covers the online exam. ExamLoginActivity checks the identity number, asks ExamServer about the
 * trainee, stores the arranged paper in the local exam table and starts OnlineActivity with the
 * identity. Hand-in on OnlineActivity sends the answers and score to the server's EXAM and
 * EXAMSCORE tables and empties the local table; if the server is stopped, the answers stay in the
 * local table. The answer taps, swipes and waits come from MockExamTest.
 */
package com.ixrara.coalsecond;

import static com.ixrara.coalsecond.MockExamTest.tap;
import static com.ixrara.coalsecond.MockExamTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.ExamServer;

public class OnlineExamTest extends Flow {
	/**
	 * An identity for which the server data arranges an exam.
	 */
	private static final String TRAINEE = "140101199001011234";

	private ExamLoginActivity login() throws Exception {
		downloaded(HOIST, SIGNAL);
		return launch(ExamLoginActivity.class);
	}

	/**
	 * Types the identity, taps login and lets queued work run, so the toast or started intent can
	 * then be read.
	 */
	private void enter(ExamLoginActivity login, String identity) {
		((EditText) login.findViewById(R.id.edt_identity)).setText(identity);
		login.findViewById(R.id.btnlogin).performClick();
		settle();
	}

	@Test
	public void loginStoresRulesAndTheArrangedPaperAndOpensTheExam() throws Exception {
		ExamLoginActivity login = login();
		// The online rules are stored as soon as the login screen comes up, before any identity is
		// entered.
		assertEquals(1, count("select count(*) from onlineconfig where CenterName=? and WorkName=? and passmark=60", HOIST, SIGNAL));
		enter(login, TRAINEE);
		// A successful login writes the trainee's three arranged questions.
		assertEquals(3, count("select count(*) from exam where identity=? and personName='张三' and CenterName=?", TRAINEE, HOIST));
		Intent intent = started();
		assertEquals(OnlineActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(TRAINEE, intent.getStringExtra("identity"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void identityNumberRuleAndServerAnswers() throws Exception {
		ExamLoginActivity login = login();
		enter(login, "");
		assertEquals("身份证号不能为空！", ShadowToast.getTextOfLatestToast());
		// An uppercase X at the end fails the format check, while the same number with a lowercase
		// x below passes it and reaches the server.
		enter(login, "14010119900101567X");
		assertEquals("身份证号不符合规则！", ShadowToast.getTextOfLatestToast());
		// Nineteen characters also fail the format check.
		enter(login, "1401011990010112345");
		assertEquals("身份证号不符合规则！", ShadowToast.getTextOfLatestToast());
		enter(login, "14010119900101567x");
		assertEquals("该学员没有安排考试", ShadowToast.getTextOfLatestToast());
		enter(login, "110101199001010000");
		assertEquals("没有学员信息", ShadowToast.getTextOfLatestToast());
		enter(login, "140101198805052222");
		assertEquals("已经参加过考试", ShadowToast.getTextOfLatestToast());
		// None of the refused logins writes exam rows.
		assertEquals(0, count("select count(*) from exam"));
		ExamServer.stop();
		enter(login, TRAINEE);
		assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void handInSendsAnswersAndScoreAndShowsTheResult() throws Exception {
		enter(login(), TRAINEE);
		OnlineActivity exam = launch(started());
		assertEquals("1/3", text(exam, R.id.radio4));
		// Answers A, then AC by ticks, then B; the app scores this paper at 30.
		tap(exam, "A");
		MockExamTest.advance(exam);
		tap(exam, "CA");
		MockExamTest.advance(exam);
		tap(exam, "B");
		((RadioButton) exam.findViewById(R.id.radio1)).performClick();
		Intent result = started();
		assertEquals(30, result.getIntExtra("sum", 0));
		EndExamActivity end = launch(result);
		assertEquals("张三", text(end, R.id.txt_name));
		assertEquals(TRAINEE, text(end, R.id.txt_identity));
		assertEquals("30", text(end, R.id.txt_score));
		assertEquals("30", server("select SCORE from EXAMSCORE where IDENTITY='" + TRAINEE + "'"));
		// The server keeps the ticked letters in letter order, AC, whatever order they were
		// entered in.
		assertEquals("AC", server("select USERANSWER from EXAM where IDENTITY='" + TRAINEE + "' and QUESTIONSID='103'"));
		// A successful hand-in empties the local exam table.
		assertEquals(0, count("select count(*) from exam"));
		assertTrue(exam.isFinishing());
	}

	@Test
	public void handInWithNoServerSaysSoAndKeepsTheAnswers() throws Exception {
		enter(login(), TRAINEE);
		OnlineActivity exam = launch(started());
		tap(exam, "A");
		ExamServer.stop();
		((RadioButton) exam.findViewById(R.id.radio1)).performClick();
		settle();
		assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
		// The screen closes even though the upload failed, and the answer stays in the local exam
		// table.
		assertTrue(exam.isFinishing());
		assertEquals(1, count("select count(*) from exam where useranswer='A'"));
	}

	@Test
	public void movingOnOrSubmittingAgainLeavesOneAdvance() throws Exception {
		enter(login(), TRAINEE);
		OnlineActivity exam = launch(started());
		MockExamTest.swipe(exam, 300, 100);
		// Question 2 is answered and the test swipes on by hand before the one-second advance
		// fires; once that second has passed, the exam is still on 3/3.
		tap(exam, "CA");
		MockExamTest.swipe(exam, 300, 100);
		MockExamTest.waitPastTheAdvance();
		assertEquals("3/3", text(exam, R.id.radio4));
		MockExamTest.swipe(exam, 100, 300);
		// Submitting the same answer twice still moves on only once, and the last question stays
		// on screen.
		tap(exam, "CA");
		tap(exam, "CA");
		MockExamTest.advance(exam);
		MockExamTest.waitPastTheAdvance();
		assertEquals("3/3", text(exam, R.id.radio4));
	}
}

/*
 * Checks three smaller screens. The points wall in Infromation gates the mock exam on 70 points
 * read from the QSdkManager instance; points are set by reflection on the SDK's points field.
 * SwitchActivity lists jobs and names the tapped one, and ChooseActivity offers exam, study and
 * back buttons.
 */
package com.ixrara.coalsecond;

import static com.ixrara.coalsecond.MockExamTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.newqm.pointwall.QSdkManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OtherScreensTest extends Flow {

	@Test
	public void pointsWallShowsZeroPointsAndKeepsTheMockExamLocked() throws Exception {
		Infromation info = launch(Infromation.class);
		// With zero points, the mock exam button only shows a toast with the 70-point rule.
		assertTrue(text(info, R.id.scoretip).contains("(当前积分:0分)"));
		info.findViewById(R.id.modle).performClick();
		assertEquals("积分未达到70分不能进行模拟考试", ShadowToast.getTextOfLatestToast());
		// Refreshing the list leaves the points at 0, starts nothing and does not set isScore.
		info.findViewById(R.id.scorelist).performClick();
		settle();
		assertTrue(text(info, R.id.scoretip).contains("(当前积分:0分)"));
		assertNull(started());
		assertTrue(!settings().getBoolean("isScore", false));
	}

	@Test
	public void seventyPointsOpenTheMockExamAndAreSpent() throws Exception {
		// Writes 70 straight into the SDK instance's points field so the screen reads enough
		// points.
		Field points = QSdkManager.class.getDeclaredField("points");
		points.setAccessible(true);
		points.setInt(QSdkManager.getsdkInstance(), 70);
		Infromation info = launch(Infromation.class);
		info.findViewById(R.id.modle).performClick();
		settle();
		// Opening the mock exam sets isScore and spends all 70 points.
		assertEquals(ModelActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(settings().getBoolean("isScore", false));
		assertEquals(0, points.getInt(QSdkManager.getsdkInstance()));
	}

	@Test
	public void switchListShowsThreeJobsAndATapNamesIt() throws Exception {
		SwitchActivity switcher = launch(SwitchActivity.class);
		ListView list = (ListView) switcher.findViewById(R.id.switchtest);
		assertEquals(3, list.getAdapter().getCount());
		click(list, "绞车司机");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("绞车司机"));
	}

	@Test
	public void chooseShowsTheWorkAndOffersExamStudyAndBack() throws Exception {
		settings().edit().putString("WorkName", SIGNAL).commit();
		ChooseActivity choose = launch(ChooseActivity.class);
		assertEquals(SIGNAL, text(choose, R.id.workinfo));
		assertEquals(SIGNAL + "详细", text(choose, R.id.title_text));
		choose.findViewById(R.id.learn).performClick();
		assertEquals(LearnActivity.class.getName(), started().getComponent().getClassName());
		choose.findViewById(R.id.title_left).performClick();
		// The back arrow returns to DownLoadActivity and finishes ChooseActivity.
		assertEquals(DownLoadActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(choose.isFinishing());
	}
}

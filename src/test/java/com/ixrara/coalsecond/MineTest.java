/*
 * Checks the rows of MainActivity's content list and the screens they open: row 0 opens the
 * downloads, row 1 the current work, row 2 sync, and the logout button clears the user. The
 * downloads path runs through DownLoadActivity, DownDetailsActivity, ChooseActivity and
 * ModelActivity. Each screen is taken with next() and driven by list clicks on its R.id.download
 * list. Sync is run through SyscActivity with the ExamServer either running or stopped.
 */
package com.ixrara.coalsecond;

import static com.ixrara.coalsecond.MockExamTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;
import android.widget.Switch;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ExamServer;

public class MineTest extends Flow {

	/**
	 * Passes the row as both position and id, with no view.
	 */
	private static void tapRow(MainActivity main, int row) {
		((ListView) main.findViewById(R.id.content)).performItemClick(null, row, row);
	}

	@Test
	public void mineTabOpensDownloadsSwitchSyncAndLogsOut() throws Exception {
		MainActivity main = downloaded(HOIST, SIGNAL);
		resume(main);
		ListView rows = (ListView) main.findViewById(R.id.content);
		// Row 0 appends the number of downloaded works to its title after two spaces, and row 1
		// shows the current work as its details.
		assertEquals("我的下载  1", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("txtTitle"));
		assertEquals(SIGNAL, ((Map<?, ?>) rows.getAdapter().getItem(1)).get("txtDetails"));
		tapRow(main, 0);
		assertEquals(DownLoadActivity.class.getName(), started().getComponent().getClassName());
		tapRow(main, 1);
		assertEquals(ShowActivity.class.getName(), started().getComponent().getClassName());
		tapRow(main, 2);
		assertEquals(SyscActivity.class.getName(), started().getComponent().getClassName());
		// Seeds userinfo so that the logout can be seen clearing it.
		app().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("usermobile", "13800000001")
				.putString("userpwd", "123456").putString("username", "老王").commit();
		main.findViewById(R.id.btnexit).performClick();
		assertTrue(app().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getAll().isEmpty());
		assertTrue(main.isFinishing());
	}

	@Test
	public void noDownloadsSaysSo() throws Exception {
		MainActivity main = firstLaunch();
		tapRow(main, 0);
		assertEquals("无下载试题", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myDownloadsLeadThroughTheWorkToTheExamOrStudy() throws Exception {
		MainActivity main = downloaded(HOIST, SIGNAL);
		resume(main);
		tapRow(main, 0);
		DownLoadActivity downloads = next();
		ListView list = (ListView) downloads.findViewById(R.id.download);
		// One work is downloaded under the center, so its count reads 1.
		assertEquals("1", ((Map<?, ?>) list.getAdapter().getItem(0)).get("txtcount"));
		click(list, HOIST);
		DownDetailsActivity details = next();
		click((ListView) details.findViewById(R.id.download), SIGNAL);
		ChooseActivity choose = next();
		assertEquals(SIGNAL, text(choose, R.id.workinfo));
		choose.findViewById(R.id.model).performClick();
		ModelActivity exam = next();
		// The exam opens on question 1 of the 10 downloaded.
		assertEquals("1/10", text(exam, R.id.radio4));
	}

	@Test
	public void mockExamWithoutRulesSaysThereAreNoQuestions() throws Exception {
		MainActivity main = downloaded("煤矿安全检查作业", "安全检查工");
		resume(main);
		tapRow(main, 0);
		DownLoadActivity downloads = next();
		click((ListView) downloads.findViewById(R.id.download), "煤矿安全检查作业");
		DownDetailsActivity details = next();
		click((ListView) details.findViewById(R.id.download), "安全检查工");
		ChooseActivity choose = next();
		choose.findViewById(R.id.model).performClick();
		// The toast is read after next() has brought up the started screen. This work has
		// questions but no rules, yet the message is the no-questions one.
		next();
		assertEquals("无试题无法进行模拟考试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void syncWithNoServerClosesTheDialogAndSaysSo() throws Exception {
		chosen(HOIST, SIGNAL);
		// The sync screen is opened before the server stops, so only the update itself meets the
		// failure.
		SyscActivity sync = launch(SyscActivity.class);
		ExamServer.stop();
		update(sync);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void syncKeepsSwitchesAndDownloadsEverything() throws Exception {
		MainActivity main = chosen(HOIST, SIGNAL);
		tapRow(main, 2);
		SyscActivity sync = next();
		Switch wifiDown = (Switch) sync.findViewById(R.id.download);
		assertTrue(wifiDown.isChecked());
		assertTrue(((Switch) sync.findViewById(R.id.wifisysc)).isChecked());
		// Unticking the switch writes wifidown=false at once, with no separate save step.
		wifiDown.setChecked(false);
		assertFalse(settings().getBoolean("wifidown", true));
		update(sync);
		assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
		// Sync fetches more than a download does: question 107 also gets option F, and the
		// Operation and work tables are filled.
		assertEquals(10, count("select count(*) from question"));
		assertEquals(1, count("select count(*) from question where questionId='107' and E='发出信号' and F='检修电机'"));
		assertEquals(1, count("select count(*) from examconfig where WorkName=?", SIGNAL));
		assertEquals(2, count("select count(*) from Operation"));
		assertEquals(6, count("select count(*) from work"));
	}
}

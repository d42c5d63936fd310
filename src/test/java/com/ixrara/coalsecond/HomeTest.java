/*
 * Drives the home screen of MainActivity under Robolectric and checks what ends up in the local
 * SQLite tables and on screen. Each test first reaches a state through Flow helpers such as
 * chosen, downloaded and firstLaunch. Where needed it changes server rows with server(...). It
 * then acts on views and reads the result back with count(...), started() and the latest toast or
 * dialog. The cases cover download and re-download, the wifidown setting, a stopped ExamServer,
 * the ad carousel, the subject switch and the checks in front of the mock exam.
 */
package com.ixrara.coalsecond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrara.coalsecond.model.AD;
import com.ixrara.coalsecond.webservice.Webs;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ExamServer;

public class HomeTest extends Flow {

	@Test
	public void downloadStoresRulesQuestionsAndTheDownload() throws Exception {
		// HOIST is passed as the center and SIGNAL as the work; the questionnum check below
		// confirms this by pairing CenterName with HOIST and WorkName with SIGNAL.
		MainActivity main = downloaded(HOIST, SIGNAL);
		assertEquals(SIGNAL, ((TextView) main.findViewById(R.id.txt_download)).getText().toString());
		assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
		// The rules row keeps the per-kind counts as one comma-joined string, so '2,1,2' must
		// match exactly.
		assertEquals(1, count("select count(*) from examconfig where WorkName=? and passmark=60 and kind_1_num='2,1,2'", SIGNAL));
		assertEquals(10, count("select count(*) from question where WorkName=?", SIGNAL));
		// Question 107 checks that a fifth option (E) and an answer of several letters both
		// survive the download.
		assertEquals(1, count("select count(*) from question where questionId='107' and E='发出信号' and answer='ABE'"));
		assertEquals(1, count("select count(*) from questionnum where WorkName=? and CenterName=?", SIGNAL, HOIST));
	}

	@Test
	public void downloadingAgainUpdatesQuestionsAndRulesInPlace() throws Exception {
		MainActivity main = downloaded(HOIST, SIGNAL);
		// Server tables use their own column names, QUESTIONSANSWER and EXAMCONFIGPASSMARK; these
		// rows are changed on the server between the two downloads.
		server("update QUESTION set QUESTIONSANSWER='C' where QUESTIONSID='101'");
		server("update EXAMCONFIG set EXAMCONFIGPASSMARK=80 where EXAMCONFIGID='1'");
		download(main);
		// Unchanged row counts after the second download show the rows were updated rather than
		// added again, while the answer and the pass mark carry the new server values.
		assertEquals(10, count("select count(*) from question"));
		assertEquals("C", answer("101"));
		assertEquals(1, count("select count(*) from examconfig"));
		assertEquals(1, count("select count(*) from examconfig where passmark=80"));
		assertEquals(1, count("select count(*) from questionnum"));
	}

	@Test
	public void managementRolesShareTheCompanyQuestionBank() throws Exception {
		MainActivity main = firstLaunch();
		choose("负责人", "煤矿主要负责人");
		resume(main);
		download(main);
		// The principal role stores its questions under the company-level work name rather than
		// its own role name; the server data holds three such rows.
		assertEquals(3, count("select count(*) from question where WorkName='煤炭生产经营单位'"));
		main.findViewById(R.id.mnks).performClick();
		// The mock exam button goes to the AD screen first, and that screen then leads on to
		// ModelActivity, as the last test shows.
		assertEquals(AD.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void wifiOnlyDownloadRefusesMobileDataUntilSwitchedOff() throws Exception {
		// chosen sets up the work without downloading and without a network(TYPE_WIFI) call, so
		// with wifidown still on the click only shows a toast and opens no confirm dialog.
		MainActivity main = chosen(HOIST, SIGNAL);
		main.findViewById(R.id.downcontent).performClick();
		assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Once wifidown is off and the screen has resumed, the same click asks for confirmation,
		// and the positive button runs the download.
		settings().edit().putBoolean("wifidown", false).commit();
		resume(main);
		main.findViewById(R.id.downcontent).performClick();
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(10, count("select count(*) from question"));
	}

	@Test
	public void noServerAnsweringWritesNothing() throws Exception {
		MainActivity main = chosen(HOIST, SIGNAL);
		// Stopping the server after the choice makes the download fail, so both tables stay empty
		// and the dialog is still showing; in the MineTest sync case the dialog closes instead.
		ExamServer.stop();
		download(main);
		assertEquals(0, count("select count(*) from question"));
		assertEquals(0, count("select count(*) from examconfig"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void carouselShowsFiveAdsWithTitlesDotsAndLinks() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		MainActivity main = firstLaunch();
		// On first launch with Wi-Fi, the home screen stores the five kind-0 ads for the city in
		// adImg.
		assertEquals(5, count("select count(*) from adImg where adKind='0' and CityName='太原市'"));
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
		assertEquals(5, pager.getAdapter().getCount());
		TextView title = (TextView) main.findViewById(R.id.tv_title);
		assertEquals("安全培训报名", title.getText().toString());
		// Moving to page 2 shows the third ad's title, makes v_dot2 the focused dot and puts
		// v_dot0 back to normal.
		pager.setCurrentItem(2);
		settle();
		assertEquals("安全月活动", title.getText().toString());
		assertEquals(R.drawable.dot_focused, shadowOf(main.findViewById(R.id.v_dot2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_normal, shadowOf(main.findViewById(R.id.v_dot0).getBackground()).getCreatedFromResId());
		// Tapping a pager child starts a view intent whose data string is an ad link.
		pager.getChildAt(0).performClick();
		assertEquals("http://example.com/ad/3", started().getDataString());
	}

	@Test
	public void fewerAdsFillFewerPagesAndTheMockExamAdFallsBack() throws Exception {
		// With every ad on the server switched to kind 1 the carousel has zero pages; setting one
		// ad back to kind 0 and relaunching gives one page.
		server("update AD set ADKIND='1'");
		network(ConnectivityManager.TYPE_WIFI);
		MainActivity main = firstLaunch();
		assertEquals(0, ((ViewPager) main.findViewById(R.id.vp)).getAdapter().getCount());
		server("update AD set ADKIND='0' where ADTITLE='安全培训报名'");
		main = launch(MainActivity.class);
		assertEquals(1, ((ViewPager) main.findViewById(R.id.vp)).getAdapter().getCount());
		// Even when launched on its own, the AD screen's image click still leads to ModelActivity.
		AD ad = launch(AD.class);
		ad.findViewById(R.id.Ad_BackImg).performClick();
		assertEquals(ModelActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void downloadAndSyncKeepAnotherWorksQuestionWithTheSameText() throws Exception {
		// Adds a question that belongs to another work (the ninth value) on the server, so the
		// downloads below must keep it under that work.
		server("insert into QUESTION values ('303', '发出开车信号前，信号工应确认什么？', '罐笼门已关好、人员已站稳', '司机已到岗即可', '无需确认', "
				+ "'听从乘罐人员指挥', '', '', 'A', '安全检查工', 0, 0, 0)");
		MainActivity main = downloaded(HOIST, SIGNAL);
		// The stored center and work are switched, downloaded, then switched back and downloaded
		// again. After both downloads, question 303 must appear exactly once under its own work,
		// and the later sync must not change that.
		settings().edit().putString("CenterName", "煤矿安全检查作业").putString("WorkName", "安全检查工").commit();
		resume(main);
		download(main);
		settings().edit().putString("CenterName", HOIST).putString("WorkName", SIGNAL).commit();
		resume(main);
		download(main);
		assertEquals(1, count("select count(*) from question where questionId='303' and WorkName='安全检查工'"));
		SyscActivity sync = launch(SyscActivity.class);
		update(sync);
		assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("select count(*) from question where questionId='303' and WorkName='安全检查工'"));
	}

	@Test
	public void subjectSwitchListsWorksOfTheCenterAndRestartsHome() throws Exception {
		MainActivity main = chosen(HOIST, SIGNAL);
		main.findViewById(R.id.btn_subject).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog lists the two works of the chosen center.
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		click(dialog.getListView(), "绞车司机");
		assertEquals("绞车司机", settings().getString("WorkName", ""));
		// Picking a work saves it to WorkName, starts a fresh MainActivity and finishes the
		// current one.
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void mockExamButtonNeedsQuestionsAndRules() throws Exception {
		MainActivity main = chosen(HOIST, "绞车司机");
		main.findViewById(R.id.mnks).performClick();
		// Without a download there are no questions, and the toast names both the center and the
		// work.
		assertEquals(HOIST + "—绞车司机无试题无法进行模拟考试", ShadowToast.getTextOfLatestToast());
		((ListView) main.findViewById(R.id.content)).performItemClick(null, 1, 1);
		// The work picked here has questions but no mock exam rules. After the download, the mock
		// exam button is stopped by the rules check and starts nothing, while study needs only the
		// questions.
		choose("特种作业", "煤矿安全检查作业", "安全检查工");
		resume(main);
		download(main);
		main.findViewById(R.id.mnks).performClick();
		assertEquals("无模拟考试规则无法进行模拟考试", ShadowToast.getTextOfLatestToast());
		assertNull(started());
		main.findViewById(R.id.zxxx).performClick();
		assertEquals(LearnActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void mockExamAdShowsSecondAdAndOpensItsLinkAndTheExam() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		MainActivity main = downloaded(HOIST, SIGNAL);
		main.findViewById(R.id.mnks).performClick();
		AD ad = next();
		// The AD screen tags its image with the ad image base URL from Webs plus the second ad's
		// file.
		assertEquals(new Webs().GetADIMGURL() + "ad2.png", ad.findViewById(R.id.Ad_BackImg).getTag());
		ad.findViewById(R.id.Ad_BackImg).performClick();
		// Clicking the image opens ModelActivity with the second ad's link as data and finishes
		// the AD screen.
		assertEquals(ModelActivity.class.getName(), started().getComponent().getClassName());
		assertEquals("http://example.com/ad/2", started().getDataString());
		assertTrue(ad.isFinishing());
	}
}

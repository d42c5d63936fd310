/*
 * Robolectric tests of app start-up. They cover SplashActivity on first and later launches,
 * GuideActivity pages, MainActivity's table creation, tab switching and double-back exit, and when
 * the work lists are refreshed from the service by network type. Tests run the clock forward with
 * idleFor, read each started intent with started, and use count for SQL on app tables such as
 * appImg. server runs SQL on the service's tables such as DOWNLOADSTAT, either to check what the
 * app sent or to change what it will receive. A later launch needs firstLaunch first, and its
 * started intent is taken off before the next launch.
 */
package com.ixrara.coalsecond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixrara.coalsecond.splash.GuideActivity;
import com.ixrara.coalsecond.splash.SplashActivity;
import com.ixrara.coalsecond.webservice.Webs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends Flow {

	@Test
	public void firstLaunchStoresAppImagesReportsDownloadAndOpensGuide() throws Exception {
		SplashActivity splash = launch(SplashActivity.class);
		// A first launch stores one app-image row and reports one download for the 山西省 煤矿安全考试 pair
		// to the service, before any time passes.
		assertEquals(1, count("select count(*) from appImg where FirstImg='guide1.png'"));
		assertEquals("1", server("select count(*) from DOWNLOADSTAT where PROVINCENAME='山西省' and APPTYPE='煤矿安全考试'"));
		// Three seconds on, the splash hands over to the guide and records that the first run is
		// done.
		idleFor(3);
		assertEquals(GuideActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertFalse(app().getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
	}

	@Test
	public void laterLaunchShowsCachedAdCountsDownAndSkips() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		firstLaunch();
		started();
		SplashActivity splash = launch(SplashActivity.class);
		View skip = splash.findViewById(R.id.PassAD);
		assertEquals(View.VISIBLE, skip.getVisibility());
		// The ad image view is tagged with the full image URL, the image base from Webs plus the
		// ad's file name.
		assertEquals(new Webs().GetADIMGURL() + "ad1.png", splash.findViewById(R.id.BackImg).getTag());
		idleFor(2);
		// Two seconds into a later launch, the countdown reads 7.
		assertEquals("7", ((TextView) splash.findViewById(R.id.CountDown)).getText().toString());
		splash.findViewById(R.id.BackImg).performClick();
		// Tapping the ad opens its address as the intent's data.
		assertEquals("http://example.com/ad/1", started().getDataString());
		skip.performClick();
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// Once skipped, a further 10 seconds start nothing, so the countdown's own hand-over no
		// longer fires.
		idleFor(10);
		assertNull(started());
	}

	@Test
	public void laterLaunchGoesHomeWhenCountdownEnds() throws Exception {
		firstLaunch();
		started();
		SplashActivity splash = launch(SplashActivity.class);
		// Without a skip, 10 seconds are enough for the countdown to open the home screen.
		idleFor(10);
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void guideShowsAppImagesThenGoesHome() throws Exception {
		launch(SplashActivity.class);
		idleFor(3);
		GuideActivity guide = next();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guidepager);
		// Four pages, one per stored image, with the first page tagged with its URL.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(new Webs().GetADIMGURL() + "guide1.png", pager.getChildAt(0).getTag());
		guide.findViewById(R.id.btn_enter).performClick();
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void falseAppImageReplyStoresNothingAndGuideShowsBundledPicture() throws Exception {
		// With APPIMG empty, the service answers "false". The app stores nothing, and the guide
		// falls back to a single page.
		server("delete from APPIMG");
		launch(SplashActivity.class);
		assertEquals(0, count("select count(*) from appImg"));
		idleFor(3);
		GuideActivity guide = next();
		assertEquals(1, ((ViewPager) guide.findViewById(R.id.guidepager)).getAdapter().getCount());
	}

	@Test
	public void homeCreatesTablesSwitchesTabsAndExitsOnSecondBack() throws Exception {
		MainActivity main = firstLaunch();
		// The first home launch also starts ShowActivity.
		assertEquals(ShowActivity.class.getName(), started().getComponent().getClassName());
		// Home creates all eight of its local tables.
		assertEquals(8, count("select count(*) from sqlite_master where type='table' and name in "
				+ "('Operation','work','examconfig','errors','questionnum','question','exam','onlineconfig')"));
		View errors = main.findViewById(R.id.fragment_search);
		assertEquals(View.GONE, errors.getVisibility());
		((android.view.ViewGroup) main.findViewById(R.id.indicator)).getChildAt(1).performClick();
		settle();
		assertEquals(View.VISIBLE, errors.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.fragment_home).getVisibility());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back only warns with a toast; a second back finishes the activity.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void laterStartRefreshesListsOnWifiOnlyUntilSwitchedOff() throws Exception {
		chosen(HOIST, SIGNAL);
		server("insert into OPERATION values ('3', '煤矿瓦斯检查作业')");
		server("insert into WORK values ('1', '61', '瓦斯检查工', '煤矿瓦斯检查作业'), ('2', '32', '掘进班组长', '班组长')");
		// On mobile data a later start fetches nothing, so the two new works stay absent.
		network(ConnectivityManager.TYPE_MOBILE);
		launch(MainActivity.class);
		assertEquals(0, count("select count(*) from work where WorkName in ('瓦斯检查工', '掘进班组长')"));
		network(ConnectivityManager.TYPE_WIFI);
		// On wifi the same start brings in the new operation and both works.
		launch(MainActivity.class);
		assertEquals(1, count("select count(*) from Operation where OperationName='煤矿瓦斯检查作业'"));
		assertEquals(2, count("select count(*) from work where WorkName in ('瓦斯检查工', '掘进班组长')"));
		// With the wifisysc setting off, even a start on mobile data fetches the newly added work.
		settings().edit().putBoolean("wifisysc", false).commit();
		server("insert into WORK values ('1', '62', '瓦斯抽采工', '煤矿瓦斯检查作业')");
		network(ConnectivityManager.TYPE_MOBILE);
		launch(MainActivity.class);
		assertEquals(1, count("select count(*) from work where WorkName='瓦斯抽采工'"));
	}
}

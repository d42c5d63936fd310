/*
 * Walks the category screens from a first launch: the chooser, the operation list and the work
 * list. It checks what is downloaded into the local Operation and work tables, which screen each
 * pick opens, and what is saved in settinginfo. The seed data has 2 operations, 6 works and 4
 * chooser rows.
 */
package com.ixrara.coalsecond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CategoryTest extends Flow {

	@Test
	public void chooserDownloadsOperationsAndWorksAndOpensTheRightList() throws Exception {
		firstLaunch();
		ShowActivity show = next();
		assertEquals(2, count("select count(*) from Operation"));
		assertEquals(6, count("select count(*) from work"));
		ListView list = (ListView) show.findViewById(R.id.centerlist);
		assertEquals(4, list.getAdapter().getCount());
		// A role row goes straight to WorkActivity with the role as Type and closes the chooser;
		// 特种作业 opens the operation list instead.
		click(list, "班组长");
		Intent intent = started();
		assertEquals(WorkActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("班组长", intent.getStringExtra("Type"));
		assertTrue(show.isFinishing());
		click(list, "特种作业");
		assertEquals(CenterActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void managerWorksStoredUnderTheirRoleAndReachableFromIt() throws Exception {
		firstLaunch();
		choose("管理人员");
		WorkActivity works = next();
		ListView list = (ListView) works.findViewById(R.id.centerlist);
		assertEquals(1, list.getAdapter().getCount());
		click(list, "煤矿安全生产管理人员");
		// For a role, CenterName holds the role rather than an operation.
		assertEquals("管理人员", settings().getString("CenterName", ""));
	}

	@Test
	public void downloadsAgainUpdateRowsKeyedByName() throws Exception {
		firstLaunch();
		next();
		// Ids change on the server while names stay the same. Relaunching the chooser downloads
		// again, and the unchanged counts with the new ids show rows are matched by name.
		server("update OPERATION set OPERATIONID='9' where OPERATIONNAME='" + HOIST + "'");
		server("update WORK set WORKID='99' where WORKNAME='" + SIGNAL + "'");
		launch(ShowActivity.class);
		assertEquals(2, count("select count(*) from Operation"));
		assertEquals(1, count("select count(*) from Operation where OperationId='9'"));
		assertEquals(6, count("select count(*) from work"));
		assertEquals(1, count("select count(*) from work where WorkId='99' and WorkName=?", SIGNAL));
	}

	@Test
	public void operationListOpensWorksOfThePickedOperation() throws Exception {
		firstLaunch();
		choose("特种作业");
		CenterActivity centers = next();
		ListView list = (ListView) centers.findViewById(R.id.centerlist);
		assertEquals(2, list.getAdapter().getCount());
		click(list, HOIST);
		Intent intent = started();
		assertEquals(WorkActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(HOIST, intent.getStringExtra("Type"));
		// The default of true makes this assertion prove the flag was written as false.
		assertFalse(settings().getBoolean("isDownLoadCenter", true));
	}

	@Test
	public void emptyOperationListSaysNoDataAndExits() throws Exception {
		server("delete from OPERATION");
		MainActivity main = firstLaunch();
		choose("特种作业");
		CenterActivity centers = next();
		// An empty operation list finishes both CenterActivity and the home screen.
		assertEquals("无数据", ShadowToast.getTextOfLatestToast());
		assertTrue(centers.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void workPickSavesCenterAndWork() throws Exception {
		firstLaunch();
		choose("特种作业", HOIST);
		WorkActivity works = next();
		ListView list = (ListView) works.findViewById(R.id.centerlist);
		assertEquals(2, list.getAdapter().getCount());
		click(list, SIGNAL);
		assertEquals(HOIST, settings().getString("CenterName", ""));
		assertEquals(SIGNAL, settings().getString("WorkName", ""));
		// Picking a work saves both names, clears isDownLoadWork and finishes the list.
		assertFalse(settings().getBoolean("isDownLoadWork", true));
		assertTrue(works.isFinishing());
	}
}

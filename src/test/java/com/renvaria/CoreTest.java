/*
 * Calls IMCore directly, with no screens. Each test starts a fresh Backend, sends a JSON batch
 * through LBK_Task and collects every finished task through a shared listener. It then checks task
 * numbers, codes and payloads. It also covers a batch with one failing entry, the server being
 * down, and the district table loaded from a raw resource.
 */
package com.renvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.renvaria.core.BaseLaoBingListener;
import com.renvaria.core.IMCore;
import com.renvaria.db.DistrictManager;
import com.renvaria.model.District;
import com.renvaria.model.UserInfoModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.R;

import backend.Backend;

/** The core every screen runs on: IMCore's LBK_Task against the backend stand-in, and the district data. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	private Backend backend;
	private LBKApplication app;
	/**
	 * Callbacks may add from other threads while the test thread polls the size; a copy-on-write
	 * list lets both run without locking.
	 */
	private final List<Analytic_Query> results = new CopyOnWriteArrayList<Analytic_Query>();
	private final BaseLaoBingListener listener = new BaseLaoBingListener() {
		@Override
		public void onFinish_LBK_Task(BasicAnalytic ba) {
			results.add((Analytic_Query) ba);
		}
	};

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		app = (LBKApplication) RuntimeEnvironment.getApplication();
		app.initTaskMap();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Wraps the entries as the json= field and polls up to 200 times at 50 ms, so about 10 s, for
	 * count new results. Fewer by then fails the assert, and any late results would shift the next
	 * call's count.
	 */
	private void send(String entries, int count) throws InterruptedException {
		int before = results.size();
		IMCore.getInstance(app).LBK_Task(listener, "json={\"data\":" + entries + "}", app.getspOtherInfo(), "", true);
		for (int i = 0; i < 200 && results.size() < before + count; i++)
			Thread.sleep(50);
		assertEquals(before + count, results.size());
	}

	@Test
	public void registerThenLogIn() throws Exception {
		// The password holds & and +, and it must reach the backend unchanged because login below
		// sends the same string.
		send("[{\"type\":\"27\",\"email\":\"li@mail.cn\",\"password\":\"s3cret&+\"}]", 1);
		Analytic_Query reg = results.get(0);
		assertEquals(27, reg.getTaskNO());
		assertEquals(200, reg.getC());
		UserInfoModel registered = (UserInfoModel) reg.getObj();
		assertEquals("0", registered.getRegstatus());

		send("[{\"type\":\"26\",\"username\":\"li@mail.cn\",\"password\":\"s3cret&+\"}]", 1);
		Analytic_Query login = results.get(1);
		assertEquals(26, login.getTaskNO());
		assertEquals(200, login.getC());
		UserInfoModel user = (UserInfoModel) login.getObj();
		assertEquals(registered.getUserid(), user.getUserid());
		assertEquals("li@mail.cn", user.getUserName());
	}

	@Test
	public void batchGivesOneResultPerEntryInOrder() throws Exception {
		backend.setVersion(2.5, "http://images.example:18889/lbk.apk", "new");
		// The unknown user's login fails, yet the second entry still succeeds. Each entry gets its
		// own result, in request order.
		send("[{\"type\":\"26\",\"username\":\"nobody@mail.cn\",\"password\":\"x\"},{\"type\":\"29\",\"userid\":\"\",\"channelid\":\"1\"}]", 2);
		assertEquals(26, results.get(0).getTaskNO());
		assertTrue(results.get(0).getC() != 200);
		assertEquals(29, results.get(1).getTaskNO());
		assertEquals(200, results.get(1).getC());
	}

	@Test
	public void serverDownGivesTaskNumberMinusOne() throws Exception {
		// With the backend stopped, the task reports -1 as its number instead of the entry's type.
		backend.stop();
		send("[{\"type\":\"29\",\"userid\":\"\",\"channelid\":\"1\"}]", 1);
		assertEquals(-1, results.get(0).getTaskNO());
		// Started again so that tearDown has a running backend to stop.
		backend = Backend.start();
	}

	@Test
	public void districtFoundByNameAfterSync() throws Exception {
		// Fills the local district table from the raw resource before the lookups.
		IMCore.getInstance(app).taskSyncDistrict(listener, app, R.raw.renvaria, app.getspOtherInfo());
		District guangzhou = DistrictManager.getInstance(app).GetDistrictWhereName("广州");
		assertNotNull(guangzhou);
		assertEquals(289, guangzhou.getDid());
		District guangdong = DistrictManager.getInstance(app).GetDistrictWhereDID(guangzhou.getUpid());
		// The parent district, found through upid, must have more than ten child districts.
		assertTrue(DistrictManager.getInstance(app).getDistrict(guangdong.getDid()).size() > 10);
	}
}

package quanovex.biz.tictactoe.online.achievementcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quanovex.biz.tictactoe.db.AchievementDao;
import quanovex.biz.tictactoe.db.DatabaseHelper;
import quanovex.biz.tictactoe.db.model.AchievementRecord;
import quanovex.biz.tictactoe.online.AchievementsManager;

/** The store's database side as MainActivity calls it: first save of a player, then updates. */
@RunWith(RobolectricTestRunner.class)
public class AchievementStoreTest {

	@Test
	public void savedPlayerDataIsUpdatedInItsOwnRow() {
		Context context = RuntimeEnvironment.getApplication();
		AchievementsManager manager = new AchievementsManager(null);
		manager.addAchievementWithData("master", new ProgressRecord());
		manager.addAchievement("share");
		AchievementStore store = new AchievementStore(context);

		assertFalse(store.hasUserData("p1"));
		assertTrue(store.saveAll("p1", manager.getAchievements()));
		assertTrue(store.saveAll("p2", manager.getAchievements()));
		assertTrue(store.hasUserData("p1"));

		ProgressRecord progress = new ProgressRecord();
		progress.setCount3x3(7);
		assertTrue(store.saveAchievementData("p2", "master", progress));
		assertFalse(store.saveAchievementData("p2", "share", progress));

		SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
		AchievementDao dao = new AchievementDao(db);
		assertEquals(2, dao.findAll().size());
		for (Object o : dao.findAll()) {
			AchievementRecord rec = (AchievementRecord) o;
			assertEquals(rec.getPersonId() == 2 ? 7 : 0, ((ProgressRecord) rec.getAchievementData()).getCount3x3());
		}
		db.close();
	}
}

package quanovex.biz.tictactoe.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quanovex.biz.tictactoe.db.model.AchievementRecord;
import quanovex.biz.tictactoe.db.model.PersonRecord;
import quanovex.biz.tictactoe.db.model.StatsRecord;
import quanovex.biz.tictactoe.online.achievementcache.ProgressRecord;

/** AbstractDao's update by row id and the achievement blob, on the app's own database. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	private final SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();

	@After
	public void close() {
		db.close();
	}

	@Test
	public void updateWritesOnlyTheRowOfTheRecordsId() {
		StatsDao dao = new StatsDao(db);
		StatsRecord read = (StatsRecord) dao.findFirst("BOARD_SIZE = 6 AND GAME_SUB_MODE = 3");
		read.setDraw(4);
		assertEquals(1, dao.update(read));

		ArrayList<?> all = dao.findAll();
		assertEquals(28, all.size());
		for (Object o : all) {
			StatsRecord r = (StatsRecord) o;
			assertEquals(r.getRowId() == read.getRowId() ? 4 : 0, r.getDraw());
		}
		// a record that was never stored has no row to update
		assertEquals(-1, dao.update(new StatsRecord()));
	}

	@Test
	public void achievementDataIsReadBackAsTheStoredObject() {
		PersonDao persons = new PersonDao(db);
		PersonRecord person = new PersonRecord();
		person.setPersonId("player'1");
		long personRow = persons.insert(person);
		assertTrue(persons.existsPerson("player'1"));

		AchievementDao dao = new AchievementDao(db);
		AchievementRecord rec = new AchievementRecord();
		rec.setPersonId((int) personRow);
		rec.setAchievementId("ach1");
		ProgressRecord progress = new ProgressRecord();
		progress.setCount6x6(4);
		rec.setData(progress);
		assertTrue(dao.insert(rec) > 0);

		AchievementRecord read = (AchievementRecord) dao.findFirst("PERSON_ID = " + personRow + " AND ACHIEVEMENT_ID = 'ach1'");
		assertEquals(4, ((ProgressRecord) read.getAchievementData()).getCount6x6());

		// stored again under its row id
		((ProgressRecord) read.getAchievementData()).setComplete8x8(true);
		assertEquals(1, dao.update(read));
		read = (AchievementRecord) dao.findFirst("ACHIEVEMENT_ID = 'ach1'");
		assertTrue(((ProgressRecord) read.getAchievementData()).isComplete8x8());
	}
}

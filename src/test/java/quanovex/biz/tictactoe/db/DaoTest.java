/*
 * Opens the app's own database through DatabaseHelper and checks StatsDao, on its AbstractDao
 * base. An update must write only the row of the record's row id, return 1 when that row exists,
 * and return -1 for a record never stored. findAll and findWhere must both follow the subclass's
 * getOrderBy.
 */
package quanovex.biz.tictactoe.db;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quanovex.biz.tictactoe.db.model.StatsRecord;

/** AbstractDao's update by row id and its order, on the app's own database. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	/**
	 * JUnit makes a new instance for each test, so each test opens its own connection and closes
	 * it in close().
	 */
	private final SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();

	@After
	public void close() {
		db.close();
	}

	@Test
	public void updateWritesOnlyTheRowOfTheRecordsId() {
		StatsDao dao = new StatsDao(db);
		// findFirst returns a plain Object, hence the cast.
		StatsRecord read = (StatsRecord) dao.findFirst("BOARD_SIZE = 6 AND GAME_SUB_MODE = 3");
		read.setDraw(4);
		assertEquals(1, dao.update(read));

		ArrayList<?> all = dao.findAll();
		assertEquals(28, all.size());
		for (Object o : all) {
			StatsRecord r = (StatsRecord) o;
			// Worked case: the matched row now has draw 4, and the other 27 of the 28 rows must
			// still read 0.
			assertEquals(r.getRowId() == read.getRowId() ? 4 : 0, r.getDraw());
		}
		// a record that was never stored has no row to update
		assertEquals(-1, dao.update(new StatsRecord()));
	}

	@Test
	public void findAllAndFindWhereKeepTheSubclassOrder() {
		StatsDao dao = new StatsDao(db) {
			@Override
			protected String getOrderBy() {
				// With "ID DESC", findAll starts at row 28. findWhere("ID < 28") then has to start
				// at 27, which shows that it uses the same order.
				return "ID DESC";
			}
		};
		ArrayList<?> all = dao.findAll();
		assertEquals(28, ((StatsRecord) all.get(0)).getRowId());
		assertEquals(27, ((StatsRecord) dao.findWhere("ID < 28").get(0)).getRowId());
	}
}

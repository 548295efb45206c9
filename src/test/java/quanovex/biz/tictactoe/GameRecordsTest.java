package quanovex.biz.tictactoe;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quanovex.biz.tictactoe.db.model.StatsRecord;
import quanovex.biz.tictactoe.game.GameSettings.GameMode;
import quanovex.biz.tictactoe.game.GameSettings.OpponentMode;

/** The game records as MainActivity writes them after each game (win, loss, draw increments). */
@RunWith(RobolectricTestRunner.class)
public class GameRecordsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void countsAddUpPerSizeModeAndOpponent() {
		GameRecords.updateRecord(context, 3, GameMode.SinglePlayer, OpponentMode.Easy, 1, 0, 0);
		GameRecords.updateRecord(context, 3, GameMode.SinglePlayer, OpponentMode.Easy, 1, 0, 0);
		GameRecords.updateRecord(context, 3, GameMode.SinglePlayer, OpponentMode.Easy, 0, 1, 0);
		GameRecords.updateRecord(context, 3, GameMode.MultyPlayer, OpponentMode.None, 0, 0, 1);
		GameRecords.updateRecord(context, 8, GameMode.Online, OpponentMode.WithFriends, 0, 1, 0);

		SparseArray<StatsRecord> size3 = GameRecords.getRecordsBySize(context, 3);
		assertEquals(7, size3.size());
		StatsRecord easy = size3.get(OpponentMode.Easy.ordinal());
		assertEquals(2, easy.getWonByX());
		assertEquals(1, easy.getWonByO());
		assertEquals(0, easy.getDraws());
		assertEquals(1, size3.get(OpponentMode.None.ordinal()).getDraws());
		assertEquals(0, size3.get(OpponentMode.Medium.ordinal()).getTotal());
		assertEquals(0, size3.get(OpponentMode.WithFriends.ordinal()).getTotal());
		assertEquals(1, GameRecords.getRecordsBySize(context, 8).get(OpponentMode.WithFriends.ordinal()).getWonByO());
		assertEquals(0, GameRecords.getRecordsBySize(context, 6).get(OpponentMode.Easy.ordinal()).getTotal());
		assertEquals(5, GameRecords.sumRecords(context));
	}

	@Test
	public void cleanRecordsZeroesEveryRow() {
		GameRecords.updateRecord(context, 3, GameMode.SinglePlayer, OpponentMode.Expert, 1, 0, 0);
		GameRecords.updateRecord(context, 10, GameMode.Online, OpponentMode.AutoMatch, 0, 0, 1);

		GameRecords.cleanRecords(context);

		assertEquals(0, GameRecords.sumRecords(context));
		// the rows stay, so later games are counted again
		GameRecords.updateRecord(context, 10, GameMode.Online, OpponentMode.AutoMatch, 1, 0, 0);
		assertEquals(1, GameRecords.getRecordsBySize(context, 10).get(OpponentMode.AutoMatch.ordinal()).getWonByX());
	}
}

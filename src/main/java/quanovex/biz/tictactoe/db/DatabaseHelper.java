/*
 * Opens the app's SQLite database at schema version 2 through SQLiteOpenHelper. Android calls
 * onCreate on first open, and onUpgrade when the stored version is lower than the one given here.
 * Each table's DDL comes from its DAO, which is built around the db handle passed in. STATS is
 * left alone on upgrade, so its counts survive.
 */
package quanovex.biz.tictactoe.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import quanovex.biz.tictactoe.db.model.StatsRecord;
import quanovex.biz.tictactoe.game.GameSettings;

/**
 * Manages application sqlite database.
 * On database create inserts set of default stats data for every game-mode / opponent-mode / board-size combination
 * On upgrade drops and re-creates the person and achievement tables.
 * Their data is lost when upgraded to new db version.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

  public DatabaseHelper(Context context) {
    // Raising the version number makes existing installs run onUpgrade on their next open.
    super(context, "TicTacToe.db", null, 2);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {

    // creates application db tables
    PersonDao personDao = new PersonDao(db);
    // All three tables are created before any insert, because the StatsDao inserts below need
    // STATS to exist.
    db.execSQL(personDao.createTableSql());

    AchievementDao achievementDao = new AchievementDao(db);
    db.execSQL(achievementDao.createTableSql());

    StatsDao statsDao = new StatsDao(db);
    db.execSQL(statsDao.createTableSql());

    // insert default data into the newly created STATS table
    StatsRecord statsRecord = new StatsRecord();

    statsRecord.setWonByX(0);
    statsRecord.setWonByO(0);
    statsRecord.setDraw(0);

    // board size = 3
    statsRecord.setBoardSize(3);

    // single player
    statsRecord.setGameMode(GameSettings.GameMode.SinglePlayer.ordinal());

    // The sub-mode is stored as an enum ordinal. Reordering OpponentMode or GameMode would change
    // what the stored rows mean.
    statsRecord.setGameSubMode(GameSettings.OpponentMode.Easy.ordinal());
    statsDao.insert(statsRecord);

    statsRecord.setGameSubMode(GameSettings.OpponentMode.Medium.ordinal());
    statsDao.insert(statsRecord);

    statsRecord.setGameSubMode(GameSettings.OpponentMode.Hard.ordinal());
    statsDao.insert(statsRecord);

    statsRecord.setGameSubMode(GameSettings.OpponentMode.Expert.ordinal());
    statsDao.insert(statsRecord);

    // multyplayer
    statsRecord.setGameMode(GameSettings.GameMode.MultyPlayer.ordinal());
    // Multiplayer has a single row per board size, with sub-mode None.
    statsRecord.setGameSubMode(GameSettings.OpponentMode.None.ordinal());
    statsDao.insert(statsRecord);

    // online
    statsRecord.setGameMode(GameSettings.GameMode.Online.ordinal());
    // Online has two rows per board size: AutoMatch and WithFriends.
    statsRecord.setGameSubMode(GameSettings.OpponentMode.AutoMatch.ordinal());
    statsDao.insert(statsRecord);

    statsRecord.setGameSubMode(GameSettings.OpponentMode.WithFriends.ordinal());
    statsDao.insert(statsRecord);

    // board size = 6
    statsRecord.setBoardSize(6);

    // single player
    statsRecord.setGameMode(GameSettings.GameMode.SinglePlayer.ordinal());
    // Only the board size changes, so the same seven mode combinations repeat for size 6.
    statsRecord.setGameSubMode(GameSettings.OpponentMode.Easy.ordinal());
    statsDao.insert(statsRecord);

    statsRecord.setGameSubMode(GameSettings.OpponentMode.Medium.ordinal());
    statsDao.insert(statsRecord);

    statsRecord.setGameSubMode(GameSettings.OpponentMode.Hard.ordinal());
    statsDao.insert(statsRecord);

    statsRecord.setGameSubMode(GameSettings.OpponentMode.Expert.ordinal());
    statsDao.insert(statsRecord);

    // multyplayer
    statsRecord.setGameMode(GameSettings.GameMode.MultyPlayer.ordinal());
    statsRecord.setGameSubMode(GameSettings.OpponentMode.None.ordinal());
    statsDao.insert(statsRecord);

    // online
    statsRecord.setGameMode(GameSettings.GameMode.Online.ordinal());
    statsRecord.setGameSubMode(GameSettings.OpponentMode.AutoMatch.ordinal());
    statsDao.insert(statsRecord);

    statsRecord.setGameSubMode(GameSettings.OpponentMode.WithFriends.ordinal());
    statsDao.insert(statsRecord);

    // board size = 8
    statsRecord.setBoardSize(8);

    // single player
    statsRecord.setGameMode(GameSettings.GameMode.SinglePlayer.ordinal());
    // The same seven combinations for size 8.
    statsRecord.setGameSubMode(GameSettings.OpponentMode.Easy.ordinal());
    statsDao.insert(statsRecord);

    statsRecord.setGameSubMode(GameSettings.OpponentMode.Medium.ordinal());
    statsDao.insert(statsRecord);

    statsRecord.setGameSubMode(GameSettings.OpponentMode.Hard.ordinal());
    statsDao.insert(statsRecord);

    statsRecord.setGameSubMode(GameSettings.OpponentMode.Expert.ordinal());
    statsDao.insert(statsRecord);

    // multyplayer
    statsRecord.setGameMode(GameSettings.GameMode.MultyPlayer.ordinal());
    statsRecord.setGameSubMode(GameSettings.OpponentMode.None.ordinal());
    statsDao.insert(statsRecord);

    // online
    statsRecord.setGameMode(GameSettings.GameMode.Online.ordinal());
    statsRecord.setGameSubMode(GameSettings.OpponentMode.AutoMatch.ordinal());
    statsDao.insert(statsRecord);

    statsRecord.setGameSubMode(GameSettings.OpponentMode.WithFriends.ordinal());
    statsDao.insert(statsRecord);

    // board size = 10
    statsRecord.setBoardSize(10);

    // single player
    statsRecord.setGameMode(GameSettings.GameMode.SinglePlayer.ordinal());
    // The same seven combinations for size 10, the last set.
    statsRecord.setGameSubMode(GameSettings.OpponentMode.Easy.ordinal());
    statsDao.insert(statsRecord);

    statsRecord.setGameSubMode(GameSettings.OpponentMode.Medium.ordinal());
    statsDao.insert(statsRecord);

    statsRecord.setGameSubMode(GameSettings.OpponentMode.Hard.ordinal());
    statsDao.insert(statsRecord);

    statsRecord.setGameSubMode(GameSettings.OpponentMode.Expert.ordinal());
    statsDao.insert(statsRecord);

    // multyplayer
    statsRecord.setGameMode(GameSettings.GameMode.MultyPlayer.ordinal());
    statsRecord.setGameSubMode(GameSettings.OpponentMode.None.ordinal());
    statsDao.insert(statsRecord);

    // online
    statsRecord.setGameMode(GameSettings.GameMode.Online.ordinal());
    statsRecord.setGameSubMode(GameSettings.OpponentMode.AutoMatch.ordinal());
    statsDao.insert(statsRecord);

    statsRecord.setGameSubMode(GameSettings.OpponentMode.WithFriends.ordinal());
    statsDao.insert(statsRecord);
  }

  /**
   * oldVersion and newVersion are ignored, so every upgrade rebuilds both tables whatever the
   * versions are. The drop must come first: createTableSql uses plain CREATE TABLE, which fails if
   * the table already exists.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // drop and re-create the person and achievement tables
    PersonDao personDao = new PersonDao(db);
    db.execSQL(personDao.dropTableSql());
    db.execSQL(personDao.createTableSql());

    AchievementDao achievementDao = new AchievementDao(db);
    db.execSQL(achievementDao.dropTableSql());
    db.execSQL(achievementDao.createTableSql());
  }
}

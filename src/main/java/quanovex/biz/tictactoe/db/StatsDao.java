/*
 * Maps StatsRecord to the STATS table, which holds win and draw counts per board size, game mode
 * and sub-mode. AbstractDao's generic calls go through the BaseModel overloads, which cast and
 * hand off to readRecord and toValues. Mode and sub-mode are plain integers, the enum ordinals
 * that DatabaseHelper writes. ID is never written from a record.
 */
package quanovex.biz.tictactoe.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import quanovex.biz.tictactoe.db.model.StatsRecord;
import quanovex.biz.vmsoftlib.db.AbstractDao;
import quanovex.biz.vmsoftlib.db.model.BaseModel;

public class StatsDao extends AbstractDao {

  @Override
  protected ContentValues toValues(BaseModel model) {
    return this.toValues((StatsRecord) model);
  }

  @Override
  protected BaseModel fromCursor(Cursor cursor) {
    return this.readRecord(cursor);
  }

  public StatsDao(SQLiteDatabase db) {
    super("STATS", db);
  }

  @Override
  protected String[] getColumns() {
    // This order must match the indices 0 to 6 used in readRecord and the name order in
    // createTableSql.
    return new String[]{
        "ID",
        "BOARD_SIZE",
        "GAME_MODE",
        "GAME_SUB_MODE",
        "WON_BY_X",
        "WON_BY_O",
        "DRAW",
    };
  }

  @Override
  protected String getIdColumn() {
    return "ID";
  }

  @Override
  protected String createTableSql() {
    // Seven placeholders follow the table name. Every column is a non-null integer defaulting to
    // 0.
    StringBuilder sql = new StringBuilder();
    sql.append("CREATE TABLE %s (");
    sql.append("  %s INTEGER PRIMARY KEY NOT NULL DEFAULT (0),");
    sql.append("  %s INTEGER NOT NULL DEFAULT (0),");
    sql.append("  %s INTEGER NOT NULL DEFAULT (0),");
    sql.append("  %s INTEGER NOT NULL DEFAULT (0),");
    sql.append("  %s INTEGER NOT NULL DEFAULT (0),");
    sql.append("  %s INTEGER NOT NULL DEFAULT (0),");
    sql.append("  %s INTEGER NOT NULL DEFAULT (0)  ");
    sql.append(" ) ");

    return String.format(sql.toString(),
    this.getTableName(),
       "ID",
       "BOARD_SIZE",
       "GAME_MODE",
       "GAME_SUB_MODE",
       "WON_BY_X",
       "WON_BY_O",
       "DRAW");
  }
    

  /**
   * Reads by position, so a cursor must return the columns in getColumns order.
   */
  protected StatsRecord readRecord(Cursor cursor) {
    StatsRecord statsRecord = new StatsRecord();

    statsRecord.setId(cursor.getInt(0));
    statsRecord.setBoardSize(cursor.getInt(1));
    statsRecord.setGameMode(cursor.getInt(2));
    statsRecord.setGameSubMode(cursor.getInt(3));
    statsRecord.setWonByX(cursor.getInt(4));
    statsRecord.setWonByO(cursor.getInt(5));
    statsRecord.setDraw(cursor.getInt(6));

    return statsRecord;
  }

  protected ContentValues toValues(StatsRecord statsRecord) {
    // All three counters are always written from the record. Saving a row therefore replaces the
    // stored counts with the record's values rather than adding to them.
    ContentValues contentValues = new ContentValues();

    contentValues.put("BOARD_SIZE", statsRecord.getBoardSize());
    contentValues.put("GAME_MODE", statsRecord.getGameMode());
    contentValues.put("GAME_SUB_MODE", statsRecord.getGameSubMode());
    contentValues.put("WON_BY_X", statsRecord.getWonByX());
    contentValues.put("WON_BY_O", statsRecord.getWonByO());
    contentValues.put("DRAW", statsRecord.getDraw());

    return contentValues;
  }
}

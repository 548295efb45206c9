/*
 * Maps achievement records to the PERSON_ACHIEVEMENT_DATA table for the generic AbstractDao. The
 * base class calls the BaseModel overloads, which cast and hand off to the typed readRecord and
 * toValues. A row holds an id, a person id, an achievement id and the achievement data. toValues
 * writes that data as Java-serialized bytes into a BLOB column.
 */
package quanovex.biz.tictactoe.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import quanovex.biz.tictactoe.db.model.AchievementRecord;
import quanovex.biz.vmsoftlib.db.AbstractDao;
import quanovex.biz.vmsoftlib.db.model.BaseModel;

public class AchievementDao extends AbstractDao {

  @Override
  protected ContentValues toValues(BaseModel model) {
    return this.toValues((AchievementRecord) model);
  }

  @Override
  protected BaseModel fromCursor(Cursor cursor) {
    return this.readRecord(cursor);
  }

  public AchievementDao(SQLiteDatabase db) {
    super("PERSON_ACHIEVEMENT_DATA", db);
  }

  @Override
  protected String[] getColumns() {
    // readRecord reads by index 0 to 3, so this order and the cursor's column order must match.
    return new String[] {
        "ID",
        "PERSON_ID",
        "ACHIEVEMENT_ID",
        "ACHIEVEMENT_DATA",
    };
  }

  @Override
  protected String getIdColumn() {
    return "ID";
  }

  @Override
  protected String createTableSql() {
    StringBuilder sql = new StringBuilder();
    // Each %s is filled in the order of the format arguments below, table name first, then the
    // four column names.
    sql.append("CREATE TABLE %s (");
    sql.append("  %s INTEGER PRIMARY KEY NOT NULL DEFAULT (0),");
    sql.append("  %s INTEGER NOT NULL DEFAULT (0),");
    sql.append("  %s TEXT NOT NULL DEFAULT '',");
    sql.append("  %s BLOB NOT NULL DEFAULT 0 ");
    sql.append(" ) ");

    return String.format(sql.toString(),
        this.getTableName(),
        "ID",
        "PERSON_ID",
        "ACHIEVEMENT_ID",
        "ACHIEVEMENT_DATA");
  }

  protected AchievementRecord readRecord(Cursor cursor) {
    AchievementRecord rec = new AchievementRecord();

    rec.setId(cursor.getInt(0));
    rec.setPersonId(cursor.getInt(1));
    rec.setAchievementId(cursor.getString(2));
    // The blob is read back into the object that was stored.
    rec.setAchievementData(cursor.getBlob(3));

    return rec;
  }

  protected ContentValues toValues(AchievementRecord record) {
    // ID is not put, so these values never set the row id from the record.
    ContentValues values = new ContentValues();
    values.put("PERSON_ID", record.getPersonId());
    values.put("ACHIEVEMENT_ID", record.getAchievementId());
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    // If serialization throws, the error is only printed. Whatever bytes were written so far,
    // possibly none, are still stored.
    try {
      (new ObjectOutputStream(bos)).writeObject(record.getAchievementData());
    } catch (IOException e) {
      e.printStackTrace();
    }
    values.put("ACHIEVEMENT_DATA", bos.toByteArray());

    return values;
  }
}

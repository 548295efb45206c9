/*
 * Maps person records to the PERSON table, an integer ID plus a text PERSON_ID, for the generic
 * AbstractDao. The BaseModel overloads cast and hand off to the typed readRecord and toValues.
 * existsPerson tells whether a given person id is already stored.
 */
package quanovex.biz.tictactoe.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import quanovex.biz.tictactoe.db.model.PersonRecord;
import quanovex.biz.vmsoftlib.db.AbstractDao;
import quanovex.biz.vmsoftlib.db.model.BaseModel;

public class PersonDao extends AbstractDao {

  @Override
  protected ContentValues toValues(BaseModel model) {
    return this.toValues((PersonRecord) model);
  }

  @Override
  protected BaseModel fromCursor(Cursor cursor) {
    return this.readRecord(cursor);
  }

  public PersonDao(SQLiteDatabase db) {
    super("PERSON", db);
  }

  @Override
  protected String[] getColumns() {
    return new String[] {
        "ID",
        "PERSON_ID",
    };
  }

  @Override
  protected String getIdColumn() {
    return "ID";
  }

  @Override
  protected String createTableSql() {
    StringBuilder sql = new StringBuilder();
    sql.append("CREATE TABLE %s (");
    sql.append("  %s INTEGER PRIMARY KEY NOT NULL DEFAULT (0),");
    sql.append("  %s TEXT NOT NULL DEFAULT '' ");
    sql.append(" ) ");

    return String.format(sql.toString(),
                         this.getTableName(),
                         "ID",
                         "PERSON_ID");
  }

  /**
   * The WHERE text for countRows is built by hand, so an id a'b becomes 'a''b'. String.valueOf
   * turns a null id into the text "null", so it matches a stored "null" instead of throwing.
   */
  public boolean existsPerson(String personId) {
    // quotes are doubled so the id stays inside the SQL string literal
    return this.countRows("PERSON_ID = '" + String.valueOf(personId).replace("'", "''") + "'") > 0;
  }

  protected PersonRecord readRecord(Cursor cursor) {
    PersonRecord rec = new PersonRecord();

    rec.setId(cursor.getInt(0));
    // Reads by position, relying on the cursor columns being in getColumns order.
    rec.setPersonId(cursor.getString(1));

    return rec;
  }

  protected ContentValues toValues(PersonRecord person) {
    ContentValues values = new ContentValues();
    // ID is not put, so these values never set the row id.
    values.put("PERSON_ID", person.getPersonId());

    return values;
  }
}

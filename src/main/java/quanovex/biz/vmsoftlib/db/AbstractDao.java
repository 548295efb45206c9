package quanovex.biz.vmsoftlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import quanovex.biz.vmsoftlib.db.model.BaseModel;

/**
 * Base for table access objects; each subclass maps one model type to one table through its column
 * list and the conversions to and from ContentValues and Cursor rows.
 */
public abstract class AbstractDao<T extends BaseModel> {

	private final String tableName;
	protected final SQLiteDatabase database;
	private String orderBy;

	protected AbstractDao(String tableName, SQLiteDatabase db) {
		this.tableName = tableName;
		this.database = db;
	}

	/**
	 * Get the sql to drop the table
	 * 
	 * @return string
	 */
	public String dropTableSql() {
		return "DROP TABLE IF EXISTS " + this.tableName;
	}

	/** the id column */
	protected abstract String getIdColumn();

	/** the database columns */
	protected abstract String[] getColumns();

	/**
	 * The order by clause
	 *
	 */
	protected String getOrderBy() {
		return orderBy;
	}

	/** the sql to create the table */
	protected abstract String createTableSql();

	protected abstract ContentValues toValues(T object);

	protected abstract T fromCursor(Cursor cursor);

	public String getTableName() {
		return tableName;
	}

	/**
	 * Find all records of model in the table
	 *
	 * @return array list
	 */
	public ArrayList<T> findAll() {
		final ArrayList<T> result = new ArrayList<T>();

		// The list is sorted by the subclass's getOrderBy; without one, rows come back in the
		// database's own order.
		final Cursor cursor = this.database.query(this.tableName,
				getColumns(), null, null, null, null, getOrderBy());

		while (cursor.moveToNext()) {
			result.add(fromCursor(cursor));
		}
		cursor.close();

		return result;
	}

	/**
	 * Find all records matching the condition
	 *
	 * @param condition where clause
	 * @return array list
	 */
	public ArrayList<T> findWhere(final String condition) {
		// Returns null, not an empty list, for a null or empty condition; callers must tell that
		// apart from a condition that matches no rows.
		ArrayList<T> result = null;

		if (condition != null && condition.length() > 0) {
			result = new ArrayList<T>();

			// The condition is inserted as raw SQL with no argument binding, so callers must quote
			// or escape any values in it themselves.
			final Cursor cursor = this.database.query(this.tableName,
					getColumns(), condition, null, null, null, getOrderBy());

			while (cursor.moveToNext()) {
				result.add(fromCursor(cursor));
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * Find first record
	 *
	 * @param condition where clause
	 * @return the first matching record or null
	 */
	public T findFirst(final String condition) {
		T result = null;

		if (condition != null && condition.length() > 0) {

			// No ordering is passed here, so for several matches "first" is whichever row the
			// database returns first.
			final Cursor cursor = this.database.query(this.tableName,
					getColumns(), condition, null, null, null, null);

			if (cursor.moveToFirst()) {
				result = fromCursor(cursor);
			}

			cursor.close();
		}

		return result;
	}

	/**
	 *
	 * @param condition where clause
	 * @return the number of matching rows, or -1 if the count could not be read
	 */
	public int countRows(final String condition) {
		// Returns 0, without querying, for a null or empty condition, and -1 only when the count
		// row cannot be read.
		int rowCount = 0;

		if (condition != null && condition.length() > 0) {
			final String sql = "SELECT COUNT(*) FROM " + this.tableName
					+ " WHERE " + condition;

			final Cursor cursor = this.database.rawQuery(sql, null);

			if (cursor.moveToFirst()) {
				rowCount = cursor.getInt(0);
				cursor.close();
			} else {
				rowCount = -1;
				cursor.close();
			}
		}
		return rowCount;
	}

	public long insert(T entity) {
		long rowId = 0;
		this.database.beginTransaction();

		final ContentValues values = toValues(entity);
		// The row id is cast to int before being stored in a long, so ids above Integer.MAX_VALUE
		// wrap around. The insert call returns -1 on failure, which the check below treats as a
		// failure.
		rowId = (int) this.database.insert(this.tableName, null, values);

		// On failure the transaction ends without being marked successful, so it rolls back and 0
		// is returned.
		if (rowId <= 0) {
			this.database.endTransaction();
			return 0;
		}

		this.database.setTransactionSuccessful();
		this.database.endTransaction();
		return rowId;
	}

	/**
	 * Updates the entry represented by the rowId in the database.
	 *
	 * @param entity the entity to update
	 * @return the number of rows affected
	 */
	public int update(T entity) {
		int rowCount = 0;
		
		// An entity with a row id of 0 or below has not been stored yet; -1 tells this apart from
		// 0, which means nothing matched.
		if (entity.getRowId() <= 0) {
			return -1;
		}
		final String where = new StringBuilder(getIdColumn()).append(" = ?").toString();
		final String[] whereArgs = {String.valueOf(entity.getRowId())};

		this.database.beginTransaction();
		final int rows = this.database.update(getTableName(), toValues(entity), where, whereArgs);
		
		// When no row matched, the transaction is ended without being marked successful and 0 is
		// returned.
		if (rows <= 0) {
			this.database.endTransaction();
		} else {
			this.database.setTransactionSuccessful();
			this.database.endTransaction();
			rowCount = rows;
		}
		return rowCount;
	}
}

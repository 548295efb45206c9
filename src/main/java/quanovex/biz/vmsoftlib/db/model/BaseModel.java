/*
 * Holds a serializable model's integer row id, zero until setRowId assigns one.
 */
package quanovex.biz.vmsoftlib.db.model;

import java.io.Serializable;

public class BaseModel implements Serializable{
	protected int rowId;

	protected BaseModel() {
	}

	public int getRowId() {
		return rowId;
	}

	public void setRowId(int id) {
		this.rowId = id;
	}
}

package quanovex.biz.tictactoe.db.model;

import quanovex.biz.vmsoftlib.db.model.BaseModel;

/**
 * One PERSON row: the player's id.
 */
public class PersonRecord extends BaseModel {

  private String personId;

  public PersonRecord() {
  }

  /** The ID column is the row id that AbstractDao.update reads. */
  public void setId(int id) {
    setRowId(id);
  }

  public String getPersonId() {
    return personId;
  }

  public void setPersonId(String personId) {
    this.personId = personId;
  }
}

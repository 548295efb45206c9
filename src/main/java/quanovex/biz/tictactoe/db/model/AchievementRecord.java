package quanovex.biz.tictactoe.db.model;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import quanovex.biz.vmsoftlib.db.model.BaseModel;

/**
 * One PERSON_ACHIEVEMENT_DATA row: the achievement's data of the player whose PERSON row id is
 * personId. The data is stored serialized.
 */
public class AchievementRecord extends BaseModel {

  private int personId;
  private String achievementId;
  private Object data;

  public AchievementRecord() {
  }

  /** The ID column is the row id that AbstractDao.update reads. */
  public void setId(int id) {
    setRowId(id);
  }

  public int getPersonId() {
    return personId;
  }

  public void setPersonId(int personId) {
    this.personId = personId;
  }

  public String getAchievementId() {
    return achievementId;
  }

  public void setAchievementId(String achievementId) {
    this.achievementId = achievementId;
  }

  public void setData(Object data) {
    this.data = data;
  }

  public Object getAchievementData() {
    return data;
  }

  /** Reads back the object that was stored serialized. */
  public void setAchievementData(byte[] blob) {
    try {
      data = new ObjectInputStream(new ByteArrayInputStream(blob)).readObject();
    } catch (IOException | ClassNotFoundException e) {
      e.printStackTrace();
    }
  }
}

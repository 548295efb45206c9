package quanovex.biz.tictactoe.db.model;

import quanovex.biz.vmsoftlib.db.model.BaseModel;

/**
 * One STATS row: the counts of one board size and game mode / opponent mode (enum ordinals).
 */
public class StatsRecord extends BaseModel {

  private int boardSize;
  private int gameMode;
  private int gameSubMode;
  private int wonByX;
  private int wonByO;
  private int draw;

  public StatsRecord() {
  }

  /** The ID column is the row id that AbstractDao.update reads. */
  public void setId(int id) {
    setRowId(id);
  }

  public int getBoardSize() {
    return boardSize;
  }

  public void setBoardSize(int boardSize) {
    this.boardSize = boardSize;
  }

  public int getGameMode() {
    return gameMode;
  }

  public void setGameMode(int gameMode) {
    this.gameMode = gameMode;
  }

  public int getGameSubMode() {
    return gameSubMode;
  }

  public void setGameSubMode(int gameSubMode) {
    this.gameSubMode = gameSubMode;
  }

  /** The opponent mode, the key of the records of one board size. */
  public int getCategory() {
    return gameSubMode;
  }

  public int getWonByX() {
    return wonByX;
  }

  public void setWonByX(int wonByX) {
    this.wonByX = wonByX;
  }

  public int getWonByO() {
    return wonByO;
  }

  public void setWonByO(int wonByO) {
    this.wonByO = wonByO;
  }

  public int getDraw() {
    return draw;
  }

  public int getDraws() {
    return draw;
  }

  public void setDraw(int draw) {
    this.draw = draw;
  }

  public int getTotal() {
    return wonByX + wonByO + draw;
  }

  /** Zeroes the counts; id, board size and modes stay. */
  public void reset() {
    wonByX = 0;
    wonByO = 0;
    draw = 0;
  }
}

/*
 * Declares callbacks that pass game choices on: player and opponent modes, board size, and
 * integer-coded difficulty or boolean flags, singly or combined.
 */
package quanovex.biz.tictactoe;

import quanovex.biz.tictactoe.game.GameSettings;

public interface GameEventListener
{
	public void setPlayerAndDifficulty(GameSettings.GameMode gameMode,
			GameSettings.OpponentMode opponentMode);

	public void setBoardSize(int boardSize);

	public void setDifficultyFlag(int difficultyMode, boolean use);

	public void setBoardSizeAndFlag(int boardSize, boolean use);
	
	public void setBoardSizeAndFlags(int boardSize, boolean easy, boolean sound);
}

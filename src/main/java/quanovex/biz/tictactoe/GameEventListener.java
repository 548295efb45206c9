/*
 * Declares the callbacks through which the board view reports game events to its hosting
 * activity: a local game ended, a move was played, a remote move arrived, a remote game ended,
 * and a new game was asked for.
 */
package quanovex.biz.tictactoe;

import quanovex.biz.tictactoe.game.GameSettings;

public interface GameEventListener
{
	public void onGameEnded(int gameResult, boolean recordResult);

	public void onMovePlayed(int nextPlayer, boolean vibrate, boolean newGame);

	public void onTurnChanged(int nextPlayer);
	
	public void onRoundCompleted(int winnerPlayer, boolean recordResult);

	public void onGameModeSelected(GameSettings.GameMode gameMode,
			GameSettings.OpponentMode opponentMode);
}

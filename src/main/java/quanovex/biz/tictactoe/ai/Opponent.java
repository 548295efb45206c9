/*
 * Abstract subclass of GameSettings that adds no members.
 */
package quanovex.biz.tictactoe.ai;

import quanovex.biz.tictactoe.game.GameSettings;

public abstract class Opponent extends GameSettings {

}

package quanovex.biz.tictactoe.game;

/**
 * The game's settings types. Their ordinals are stored (database, preferences, saved state),
 * so the order of the constants must not change.
 */
public class GameSettings {

	public enum GameMode {
		SinglePlayer, MultyPlayer, Online
	}

	public enum OpponentMode {
		None, Easy, Medium, Hard, Expert, AutoMatch, WithFriends
	}

	/** Board palettes; the "pref_theme" value is the ordinal, "5" (Sand) by default. Legacy has no palette. */
	public enum Theme {
		Green, Orange, White, Gray, Legacy, Sand
	}
}

package quanovex.biz.tictactoe.palette;

/**
 * The seven colours (ARGB) of a board theme, as TicTacToeView.applyTheme reads them.
 */
public abstract class Palette {

	private final int backgroundColor;
	private final int gridColor;
	private final int selectionColor;
	private final int xColor;
	private final int oColor;
	private final int winLineColor;
	private final int highlightColor;

	protected Palette(int backgroundColor, int gridColor, int selectionColor, int xColor, int oColor,
			int winLineColor, int highlightColor) {
		this.backgroundColor = backgroundColor;
		this.gridColor = gridColor;
		this.selectionColor = selectionColor;
		this.xColor = xColor;
		this.oColor = oColor;
		this.winLineColor = winLineColor;
		this.highlightColor = highlightColor;
	}

	/** Board background. */
	public int getBackgroundColor() {
		return backgroundColor;
	}

	/** Cell outlines. */
	public int getGridColor() {
		return gridColor;
	}

	/** Fill of the cell under the finger or the D-pad focus. */
	public int getSelectionColor() {
		return selectionColor;
	}

	public int getXColor() {
		return xColor;
	}

	public int getOColor() {
		return oColor;
	}

	public int getWinLineColor() {
		return winLineColor;
	}

	/** Blink fill of the last AI or remote move, drawn under the grid and the mark. */
	public int getHighlightColor() {
		return highlightColor;
	}
}

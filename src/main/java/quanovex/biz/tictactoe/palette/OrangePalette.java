package quanovex.biz.tictactoe.palette;

/** Deep orange board, white X, black O. */
public class OrangePalette extends Palette {

	public OrangePalette() {
		super(0xFFD84315, 0xFFFFAB91, 0xFFE64A19, 0xFFFFFFFF, 0xFF111111, 0xFFFFEB3B, 0xFFBF360C);
	}
}

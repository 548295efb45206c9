package quanovex.biz.tictactoe.palette;

/** Sand board (the default theme), brown X, teal O. */
public class SandPalette extends Palette {

	public SandPalette() {
		super(0xFFF3E5C0, 0xFF9C7F55, 0xFFE8D5A4, 0xFF5D4037, 0xFF00695C, 0xFFD84315, 0xFFFFE082);
	}
}

package quanovex.biz.tictactoe.palette;

/** White board, blue X, red O. */
public class WhitePalette extends Palette {

	public WhitePalette() {
		super(0xFFFFFFFF, 0xFF9E9E9E, 0xFFE0E0E0, 0xFF1565C0, 0xFFC62828, 0xFF2E7D32, 0xFFFFF59D);
	}
}

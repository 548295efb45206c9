package quanovex.biz.tictactoe.palette;

/** Dark green board, white X, yellow O. */
public class GreenPalette extends Palette {

	public GreenPalette() {
		super(0xFF1B5E20, 0xFF81C784, 0xFF2E7D32, 0xFFFFFFFF, 0xFFFFEB3B, 0xFFFF80AB, 0xFF388E3C);
	}
}

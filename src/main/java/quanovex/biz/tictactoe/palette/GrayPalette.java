package quanovex.biz.tictactoe.palette;

/** Dark gray board, light blue X, light orange O. */
public class GrayPalette extends Palette {

	public GrayPalette() {
		super(0xFF424242, 0xFF9E9E9E, 0xFF616161, 0xFF4FC3F7, 0xFFFFB74D, 0xFFFFFFFF, 0xFF5D5D5D);
	}
}

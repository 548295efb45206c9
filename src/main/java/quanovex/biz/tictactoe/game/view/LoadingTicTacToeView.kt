/*
 * Shows a looping tic-tac-toe animation as a non-interactive loading indicator. A fixed list of
 * 3x3 grids is stepped through by a ValueAnimator that passes each frame to the inherited
 * setGameGrid. The constructor turns off dpad selection and focus. The theme is applied and the
 * animation started only outside the layout editor.
 */
package quanovex.biz.tictactoe.game.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import theme.DefaultTheme

class LoadingTicTacToeView : TicTacToeView {

    companion object {
        /**
         * Each frame is a 3x3 grid handed whole to setGameGrid; the first and last frames are
         * empty, so each cycle begins and ends on a blank board.
         */
        private val LOADING_ANIMATION = arrayOf(
            arrayOf(
                intArrayOf(0, 0, 0),
                intArrayOf(0, 0, 0),
                intArrayOf(0, 0, 0)),
            arrayOf(
                intArrayOf(2, 0, 0),
                intArrayOf(0, 0, 0),
                intArrayOf(0, 0, 0)),
            arrayOf(
                intArrayOf(2, 0, 0),
                intArrayOf(0, 1, 0),
                intArrayOf(0, 0, 0)),
            arrayOf(
                intArrayOf(2, 0, 0),
                intArrayOf(2, 1, 0),
                intArrayOf(0, 0, 0)),
            arrayOf(
                intArrayOf(2, 0, 0),
                intArrayOf(2, 1, 0),
                intArrayOf(1, 0, 0)),
            arrayOf(
                intArrayOf(2, 2, 0),
                intArrayOf(2, 1, 0),
                intArrayOf(1, 0, 0)),
            arrayOf(
                intArrayOf(2, 2, 1),
                intArrayOf(2, 1, 0),
                intArrayOf(1, 0, 0)),
            arrayOf(
                intArrayOf(0, 0, 0),
                intArrayOf(0, 0, 0),
                intArrayOf(0, 0, 0)))
    }

    private val frameAnimator: ValueAnimator

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // -1 lies outside the board's 0 to 2 indices, and together with isFocusable false the view
        // takes no keyboard selection.
        setDpadRow(-1)
        setDpadCol(-1)
        isFocusable = false
        // The value runs from 0 to 7 (size 8 minus 1) once per second and restarts; because
        // integer values are truncated, index 7 is reached only at the very end of a cycle.
        frameAnimator = ValueAnimator.ofInt(0, LOADING_ANIMATION.size - 1).apply {
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            addUpdateListener {
                val frame = it.animatedValue as Int
                setGameGrid(LOADING_ANIMATION[frame])
            }
        }
        // isInEditMode is true in the layout preview, where the animator is not started and the
        // default theme is not applied.
        if (!isInEditMode) {
            applyTheme(DefaultTheme())
            frameAnimator.start()
        }
    }

    /** The endless animator would otherwise hold the view after its screen has closed. */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        frameAnimator.cancel()
    }
}

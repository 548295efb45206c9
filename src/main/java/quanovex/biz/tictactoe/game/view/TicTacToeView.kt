/*
 * Draws a square tic-tac-toe board of any size on a Canvas, with cell marks, touch hover, D-pad
 * focus, a blinking highlight, a winning line and three message overlays (X, O, draw). A size
 * change goes from onSizeChanged to layoutCells, which fills mGridRects. onDraw then paints fixed
 * layers from those rects and from the flags that the show/hide methods set. Touch and key input
 * become row/col indices reported through TicTacToeListener; the view never edits the grid itself,
 * so the owner pushes new state back with setGameGrid. mGridRects and mGameGrid must keep the same
 * dimensions, because drawing indexes both with the same loop bounds.
 */
package quanovex.biz.tictactoe.game.view

import theme.PreviewTheme
import theme.Theme
import util.PreviewBoards.preview3x3
import util.TextDrawing
import graphics.DrawableConverter
import androidx.core.content.res.ResourcesCompat
import overlay.MessageOverlay
import model.WinnerData
import model.WinnerData.LineOrientation
import quanovex.biz.tictactoe.R
import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import java.lang.ref.WeakReference
import kotlin.math.min

/**
 * A custom View that holds no game rules. It only draws the board it is given and reports input
 * back through the listener.
 */
open class TicTacToeView(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int
) : View(context, attrs, defStyleAttr) {

    /**
     * Two-argument constructor used for XML inflation; it passes 0 as defStyleAttr.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val paint = Paint()
    private val linePaint = Paint()
    private val gridPaint = Paint()
    private val mHoverPaint = Paint()
    private val mHighlightPaint = Paint()
    private val mXPaint = Paint()
    private val mOPaint = Paint()
    private val mDrawMessageLayer = MessageOverlay()
    private val mXMessageLayer = MessageOverlay()
    private val mOMessageLayer = MessageOverlay()
    private val mLinePath = Path()
    /**
     * Last touch position from DOWN/MOVE. The value 0 means no hover, because onDraw only paints a
     * hover cell when both coordinates are positive.
     */
    private var mTouchX = 0f
    private var mTouchY = 0f
    /**
     * Keyboard cursor cell. It is -1 when the board has no D-pad focus and moves to -1 or size at
     * the moment focus leaves an edge.
     */
    private var mDpadRow = 0
    private var mDpadCol = 0

    /**
     * Read once at construction. layoutCells uses it to choose whether width or height sets the
     * cell size.
     */
    private val orientation: Int
    /**
     * Resource flag. It gates drawing of the D-pad cursor and picks the text of the X overlay.
     */
    private val useWideLayout: Boolean
    private var isBlinking = false
    /**
     * Board state indexed [row][col]: 1 is X, 2 is O, and any other value draws no mark.
     */
    private var mGameGrid: Array<IntArray>
    /**
     * Screen rectangle for each cell, same shape as mGameGrid. layoutCells fills it, and onDraw,
     * drawWinLine and onTouchEvent all read it.
     */
    private var mGridRects: Array<Array<RectF>> = Array(3) { Array(3) { RectF() } }
    /**
     * Number of BlinkTask runs in the current blink sequence. After the fourth run it resets to 0.
     */
    private var mBlinkCount = 0
    private var mWinnerData: WinnerData? = null

    /**
     * Main-looper handler, so blink steps run on the UI thread that draws the view.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    private val overlayPadding: Int

    /**
     * When true, touches go straight to super and the center/space key reports nothing. Arrow keys
     * still move the cursor.
     */
    private var mBlockTouches = false
    private var mWinnerShown = false
    private var mXMessageShown = false
    private var mOMessageShown = false
    private var mDrawMessageShown = false

    private var mListener : TicTacToeListener? = null

    private var mViewWidth = 0
    private var mViewHeight = 0

    private val mCellInset: Int

    /**
     * Outside edit mode the typeface comes from the app's assets; in the layout editor the mark
     * paints keep the default typeface.
     */
    init {
        val typeFace: Typeface?

        if (!isInEditMode) {
            typeFace = Typeface.createFromAsset(context.assets, "Valken.ttf")
        } else {
            typeFace = null
        }

        orientation = resources.configuration.orientation
        useWideLayout = context.resources.getBoolean(R.bool.is_wide)

        paint.style = Paint.Style.FILL
        gridPaint.style = Paint.Style.STROKE
        mHoverPaint.style = Paint.Style.FILL

        mXPaint.style = Paint.Style.FILL
        mXPaint.textAlign = Paint.Align.CENTER
        mXPaint.isAntiAlias = true

        mOPaint.style = Paint.Style.FILL
        mOPaint.textAlign = Paint.Align.CENTER
        mOPaint.isAntiAlias = true

        if (typeFace != null) {
            mXPaint.typeface = typeFace
            mOPaint.typeface = typeFace
        }

        mHighlightPaint.style = Paint.Style.FILL

        // Offset passed to every overlay's draw call in onDraw.
        overlayPadding = resources.getDimensionPixelSize(R.dimen.padding_overlay_layers)

        // All three overlays share text colour, shadow, fill style and icon sizing; only their
        // text and icon differ. The X text depends on useWideLayout.
        mXMessageLayer.setTextColor(Color.WHITE)
        mXMessageLayer.setShadow(Color.GRAY, 120)
        mXMessageLayer.setPaintStyle(Paint.Style.FILL)
        mXMessageLayer.setIconWidth(resources.getDimensionPixelOffset(R.dimen.load_message_icon_width))
        mXMessageLayer.setIconHeight(resources.getDimensionPixelOffset(R.dimen.load_message_icon_height))
        mXMessageLayer.setIconPadding(resources.getDimensionPixelOffset(R.dimen.load_message_padding))
        mXMessageLayer.setText(resources.getString(if (useWideLayout) R.string.messageX else R.string.messageXY))
        mXMessageLayer.setIcon(DrawableConverter.convert(ResourcesCompat.getDrawable(resources, R.drawable.message_x_large, null)))

        mOMessageLayer.setTextColor(Color.WHITE)
        mOMessageLayer.setShadow(Color.GRAY, 120)
        mOMessageLayer.setPaintStyle(Paint.Style.FILL)
        mOMessageLayer.setIconWidth(resources.getDimensionPixelOffset(R.dimen.load_message_icon_width))
        mOMessageLayer.setIconHeight(resources.getDimensionPixelOffset(R.dimen.load_message_icon_height))
        mOMessageLayer.setIconPadding(resources.getDimensionPixelOffset(R.dimen.load_message_padding))
        mOMessageLayer.setText(resources.getString(R.string.messageO))
        mOMessageLayer.setIcon(DrawableConverter.convert(ResourcesCompat.getDrawable(resources, R.drawable.message_o_large, null)))

        mDrawMessageLayer.setText(resources.getString(R.string.drawMessage))
        mDrawMessageLayer.setTextColor(Color.WHITE)
        mDrawMessageLayer.setShadow(Color.GRAY, 120)
        mDrawMessageLayer.setPaintStyle(Paint.Style.FILL)
        mDrawMessageLayer.setIcon(DrawableConverter.convert(ResourcesCompat.getDrawable(resources, R.drawable.message_draw_large, null)))
        mDrawMessageLayer.setIconWidth(resources.getDimensionPixelOffset(R.dimen.load_message_icon_width))
        mDrawMessageLayer.setIconHeight(resources.getDimensionPixelOffset(R.dimen.load_message_icon_height))
        mDrawMessageLayer.setIconPadding(resources.getDimensionPixelOffset(R.dimen.load_message_padding))

        linePaint.isAntiAlias = true
        linePaint.style = Paint.Style.STROKE
        // Stroke width and round caps/joins for the winning line drawn by drawWinLine.
        linePaint.strokeWidth = resources.getDimensionPixelSize(R.dimen.board_win_line_stroke_width).toFloat()
        linePaint.strokeCap = Paint.Cap.ROUND
        linePaint.strokeJoin = Paint.Join.ROUND

        // Pixel margin trimmed from each side of a cell when preparing the mark paints in
        // layoutCells.
        mCellInset = resources.getDimensionPixelSize(R.dimen.board_cell_inset)
        // default empty 3x3 board
        mGameGrid = Array(3) { IntArray(3) }
        // In the layout editor, shows a sample board and preview colours so the view is not blank.
        if (isInEditMode) {
            mGameGrid = preview3x3
            applyTheme(PreviewTheme())
        }
    }

    /**
     * Copies the seven theme colours into their paints and redraws. Only colours change, so no
     * relayout is needed.
     */
    fun applyTheme(theme: Theme) {
        paint.color = theme.getCellColor()
        gridPaint.color = theme.getGridColor()
        mHoverPaint.color = theme.getHoverColor()
        mXPaint.color = theme.getXColor()
        mOPaint.color = theme.getOColor()
        linePaint.color = theme.getLineColor()
        mHighlightPaint.color = theme.getHighlightColor()
        invalidate()
    }

    /**
     * Builds a single segment between the start and end cells of mWinnerData using the rects from
     * the last layout. The path is reset before the early returns so no earlier line is redrawn.
     */
    private fun drawWinLine(canvas: Canvas) {
        mLinePath.reset()

        val data = mWinnerData ?: return
        if (data.getOrientation() == LineOrientation.UNKNOWN) return

        val x0: Float
        val y0: Float
        val x1: Float
        val y1: Float

        // mark 1 is X, anything else is O
        val inset = if (data.getMark() == 1) mXPaint.descent() else mOPaint.descent()

        val start = data.getStart()
        val end = data.getEnd()

        when (data.getOrientation()) {
            LineOrientation.HORIZONTAL -> {
                val startRect = mGridRects[start[0]][start[1]]
                val endRect = mGridRects[end[0]][end[1]]
                x0 = startRect.left + inset
                y0 = startRect.centerY()
                x1 = endRect.right - inset
                y1 = endRect.centerY()
            }

            LineOrientation.VERTICAL -> {
                val startRect = mGridRects[start[0]][start[1]]
                val endRect = mGridRects[end[0]][end[1]]
                x0 = startRect.centerX()
                y0 = startRect.top + inset
                x1 = endRect.centerX()
                y1 = endRect.bottom - inset
            }

            // Top-left to bottom-right diagonal. It runs from the centre of the start cell's
            // top-left quarter to the centre of the end cell's bottom-right quarter: with 100px
            // cells at the origin and cells (0,0) to (2,2), that is (25,25) to (275,275).
            LineOrientation.DIAGONAL1 -> {
                val startRect = mGridRects[start[0]][start[1]]
                val firstQuadRect =
                    RectF(startRect.left, startRect.top, startRect.centerX(), startRect.centerY())
                val endRect = mGridRects[end[0]][end[1]]
                val lastQuadRect =
                    RectF(endRect.centerX(), endRect.centerY(), endRect.right, endRect.bottom)

                x0 = firstQuadRect.centerX()
                y0 = firstQuadRect.centerY()
                x1 = lastQuadRect.centerX()
                y1 = lastQuadRect.centerY()
            }

            // Anti-diagonal. The quarter rects list right before left, but centerX is just the
            // average of the two x values. For cells (0,2) to (2,0) with 100px cells, the line
            // runs from (275,25) to (25,275).
            LineOrientation.DIAGONAL2 -> {
                val startRect = mGridRects[start[0]][start[1]]
                val firstQuadRect =
                    RectF(startRect.right, startRect.top, startRect.centerX(), startRect.centerY())
                val endRect = mGridRects[end[0]][end[1]]
                val lastQuadRect =
                    RectF(endRect.centerX(), endRect.centerY(), endRect.left, endRect.bottom)

                x0 = firstQuadRect.centerX()
                y0 = firstQuadRect.centerY()
                x1 = lastQuadRect.centerX()
                y1 = lastQuadRect.centerY()
            }

            else -> {
                return
            }
        }

        mLinePath.moveTo(x0, y0)
        mLinePath.lineTo(x1, y1)
        canvas.drawPath(mLinePath, linePaint)
    }

    /**
     * Does nothing until the view has a size. The cell side comes from width in portrait and
     * height otherwise, using integer division, and the grid is centred on both axes. Example:
     * portrait 1080x1200 with 3 cells gives cell 360, gridSize 1080, padX 0 and padY 60.
     */
    private fun layoutCells() {
        if (mViewWidth <= 0 || mViewHeight <= 0) return
        val minAxis = if (orientation == Configuration.ORIENTATION_PORTRAIT)
            mViewWidth
        else
            mViewHeight
        val cell = minAxis / mGridRects.size
        val gridSize = (cell * mGridRects.size).toFloat()
        val padX = (mViewWidth - gridSize) / 2f
        val padY = (mViewHeight - gridSize) / 2f

        // A cell-sized box at the origin, shrunk by mCellInset on every side. It is handed with
        // each mark's paint to TextDrawing.centerText before any mark is drawn.
        val rawRect = RectF(
            mCellInset.toFloat(),
            mCellInset.toFloat(),
            (cell - mCellInset).toFloat(),
            (cell - mCellInset).toFloat()
        )

        TextDrawing.centerText(rawRect, mXPaint, "X")
        TextDrawing.centerText(rawRect, mOPaint, "O")

        for (r in mGridRects.indices) {
            for (c in mGridRects[r].indices) {
                val left = padX + c * cell
                val top = padY + r * cell
                mGridRects[r][c].set(left, top, left + cell, top + cell)
            }
        }

        // Each overlay spans the full view width and is vertically centred using its current text
        // layout height; buildLayout is then called with centred alignment.
        val alignment = Layout.Alignment.ALIGN_CENTER
        mXMessageLayer.place(
            0f, mViewHeight / 2 - mXMessageLayer.getTextLayout().height / 2f,
            mViewWidth.toFloat(), mXMessageLayer.getTextLayout().height.toFloat()
        )
        mXMessageLayer.buildLayout(alignment, 1.0f, 0f, false, true)
        mOMessageLayer.place(
            0f, mViewHeight / 2 - mOMessageLayer.getTextLayout().height / 2f,
            mViewWidth.toFloat(), mOMessageLayer.getTextLayout().height.toFloat()
        )
        mOMessageLayer.buildLayout(alignment, 1.0f, 0f, false, true)
        mDrawMessageLayer.place(
            0f, mViewHeight / 2 - mDrawMessageLayer.getTextLayout().height / 2f,
            mViewWidth.toFloat(), mDrawMessageLayer.getTextLayout().height.toFloat()
        )
        mDrawMessageLayer.buildLayout(alignment, 1.0f, 0f, false, true)
    }

    /**
     * Read by callers and consulted by onTouchEvent and the center/space key handler.
     */
    fun getBlockTouches() : Boolean = mBlockTouches
    fun setBlockTouches(blockTouches: Boolean) {
        mBlockTouches = blockTouches
    }

    /**
     * Cursor accessors for subclasses. Values outside 0..size-1 hide the cursor in onDraw.
     */
    protected fun getDpadCol(): Int = mDpadCol
    protected fun setDpadCol(col: Int) {
        mDpadCol = col
    }

    protected fun getDpadRow(): Int = mDpadRow
    protected fun setDpadRow(row: Int) {
        mDpadRow = row
    }

    fun getTicTacToeViewListener(): TicTacToeListener? {
        return mListener
    }

    fun setTicTacToeViewListener(listener: TicTacToeListener?) {
        mListener = listener
    }

    /**
     * Shows the winning line from the next draw on. No redraw is requested here.
     */
    fun setWinnerData(winnerData: WinnerData) {
        mWinnerData = winnerData
        mWinnerShown = true
    }

    /**
     * Stores the cell to flash and starts the blink sequence at once, in place of one still
     * pending. Trace: runs 1 to 3 each toggle isBlinking (on, off, on) and repost after 300 ms,
     * and run 4 resets the count and turns it off. The cell is therefore visible twice.
     */
    fun highlightCell(row: Int, col: Int) {
        if (mGameGrid.size <= row || mGameGrid[row].size <= col) return
        mHighlightRow = row
        mHighlightCol = col
        mHandler.removeCallbacks(mBlinkTask)
        mBlinkCount = 0
        isBlinking = false
        mBlinkTask.run()
    }

    /**
     * Only the draw overlay is hidden; the X and O overlays keep their state.
     */
    fun hideDrawMessage() {
        mDrawMessageShown = false
        invalidate()
    }

    /**
     * Clears the X/O overlays and the winning line, and puts the cursor back at (0,0). The grid,
     * the draw overlay and blinking are untouched, and no redraw is requested.
     */
    fun reset() {
        mXMessageShown = false
        mOMessageShown = false
        mDpadRow = 0
        mDpadCol = 0
        mWinnerShown = false
        mLinePath.reset()
    }

    /**
     * Also sets the cursor to -1 so no focused cell is painted under the overlay. showOMessage
     * leaves the cursor as it is.
     */
    fun showXMessage() {
        mOMessageShown = false
        mXMessageShown = true
        mDpadRow = -1
        mDpadCol = -1
        invalidate()
    }

    fun showOMessage() {
        mXMessageShown = false
        mOMessageShown = true
        invalidate()
    }

    fun showDrawMessage() {
        mDrawMessageShown = true
        invalidate()
    }

    /**
     * Layers in order: cell fills, blink highlight, D-pad cursor, touch hover, grid lines and
     * marks, winning line, then overlays on top of everything.
     */
    override fun onDraw(canvas: Canvas) {
        // Draw cells
        for (r in mGridRects.indices) {
            for (c in mGridRects[r].indices) {
                canvas.drawRect(mGridRects[r][c], paint)
            }
        }
        // Draw cell at mHighlightRow, mHighlightCol with mHighlightPaint
        if (isBlinking) {
            if(mHighlightRow >= 0 && mHighlightCol >= 0) {
                canvas.drawRect(mGridRects[mHighlightRow][mHighlightCol], mHighlightPaint)
            }
        }

        // Draw dpad focus
        if(mDpadRow >= 0 && mDpadCol >= 0 && useWideLayout) {
            canvas.drawRect(mGridRects[mDpadRow][mDpadCol], mHoverPaint)
        }

        // Draw grid and symbols
        for (r in mGridRects.indices) {
            for (c in mGridRects[r].indices) {
                val cellRect = mGridRects[r][c]
                if (mTouchX > 0 && mTouchY > 0 && cellRect.contains(mTouchX, mTouchY)) {
                    canvas.drawRect(cellRect, mHoverPaint)
                }

                canvas.drawRect(cellRect, gridPaint)
                val cx = cellRect.centerX()
                val cy = cellRect.centerY()
                // cell value 1 is X, 2 is O
                val v = mGameGrid[r][c]
                // Baseline is shifted so the glyph is centred vertically. With ascent -30 and
                // descent 10, the baseline sits at cy + 10.
                if (v == 1) {
                    canvas.drawText(
                        "X",
                        cx,
                        cy - (mXPaint.descent() + mXPaint.ascent()) / 2,
                        mXPaint

                    )
                } else if (v == 2) {
                    canvas.drawText(
                        "O",
                        cx,
                        cy - (mOPaint.descent() + mOPaint.ascent()) / 2,
                        mOPaint
                    )
                }
            }
        }
        if (mWinnerShown) drawWinLine(canvas)
        if (mXMessageShown) {
            mXMessageLayer.draw(canvas, overlayPadding, overlayPadding)
        }
        if (mOMessageShown) {
            mOMessageLayer.draw(canvas, overlayPadding, overlayPadding)
        }
        if (mDrawMessageShown) {
            mDrawMessageLayer.draw(canvas, overlayPadding, overlayPadding)
        }
    }

    /**
     * Gaining focus while no X/O overlay is shown puts the cursor on the top-left cell; any other
     * case hides it with -1.
     */
    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)

        //just got the focus back
        if(gainFocus && !mXMessageShown && !mOMessageShown) {
            mDpadRow = 0
            mDpadCol = 0
        } else {
            mDpadRow = -1
            mDpadCol = -1
        }
    }

    /**
     * While an X/O overlay is shown, any arrow key passes focus out at once. Otherwise the cursor
     * moves one cell, and stepping past an edge (row 0 UP gives -1) clears focus and calls
     * onFocusLeft. Later presses in that direction are absorbed without moving.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (mXMessageShown || mOMessageShown) {
                    clearFocus()
                    mListener?.onFocusLeft(Direction.UP)
                    return true
                }

                if(mDpadRow < 0) return true
                mDpadRow--
                if(mDpadRow == -1) { //signal caller that focus left
                    clearFocus()
                    mListener?.onFocusLeft(Direction.UP)
                }
                invalidate()
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (mXMessageShown || mOMessageShown) {
                    clearFocus()
                    mListener?.onFocusLeft(Direction.DOWN)
                    return true
                }

                if(mDpadRow >= mGameGrid.size) return true
                mDpadRow++
                if(mDpadRow >= mGameGrid.size) { //signal caller that focus left
                    clearFocus()
                    mListener?.onFocusLeft(Direction.DOWN)
                }
                invalidate()
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (mXMessageShown || mOMessageShown) {
                    clearFocus()
                    mListener?.onFocusLeft(Direction.LEFT)
                    return true
                }
                // Both bounds are checked, so LEFT does nothing once the cursor is off-board on
                // either side.
                if(mDpadCol >= mGameGrid[0].size || mDpadCol < 0) return true
                mDpadCol--
                if(mDpadCol == -1) { //signal caller that focus left
                    clearFocus()
                    mListener?.onFocusLeft(Direction.LEFT)
                }
                invalidate()
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (mXMessageShown || mOMessageShown) {
                    clearFocus()
                    mListener?.onFocusLeft(Direction.RIGHT)
                    return true
                }
                if(mDpadCol < 0 || mDpadCol >= mGameGrid[0].size) return true
                mDpadCol++
                if(mDpadCol >= mGameGrid[0].size) { //signal caller that focus left
                    clearFocus()
                    mListener?.onFocusLeft(Direction.RIGHT)
                }
                invalidate()
            }
            // Center or space either reports blocked input while an X/O overlay shows, or reports
            // the cursor cell when touches are not blocked.
            KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_DPAD_CENTER -> {
                if (mXMessageShown || mOMessageShown) {
                    mListener?.onBlockedInput()
                } else {
                    if (!mBlockTouches) {
                        //only call listener if input is not blocked
                        mListener?.onCellSelected(mDpadRow, mDpadCol)
                    }
                }
                invalidate()
            }
            else -> return super.onKeyDown(keyCode, event)
        }
        return true
    }

    /**
     * Prefers a square. An UNSPECIFIED axis counts as 300px, an EXACTLY axis keeps its size, and
     * anything else takes the smaller side. Examples: AT_MOST 1080 by AT_MOST 1500 gives
     * 1080x1080; EXACTLY 1080 by UNSPECIFIED gives 1080x300.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        val defaultSize = 300
        val width = if (widthMode == MeasureSpec.UNSPECIFIED) defaultSize else widthSize
        val height = if (heightMode == MeasureSpec.UNSPECIFIED) defaultSize else heightSize
        val wantedDimension = min(width, height)

        val measuredWidth = if (widthMode == MeasureSpec.EXACTLY) widthSize else wantedDimension
        val measuredHeight = if (heightMode == MeasureSpec.EXACTLY) heightSize else wantedDimension

        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    /**
     * The only place the view size is recorded. Any layout skipped before the first size happens
     * here.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mViewWidth = w
        mViewHeight = h
        layoutCells()
    }

    /**
     * While an X/O overlay shows, every touch only reports blocked input. DOWN and MOVE set the
     * hover point; UP clears it and reports the cell under the release point. A release outside
     * the grid selects nothing. Returning true on DOWN keeps the rest of the gesture coming to
     * this view.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (mXMessageShown || mOMessageShown) {
            mListener?.onBlockedInput()
            return super.onTouchEvent(event)
        }
        if (mBlockTouches) return super.onTouchEvent(event)
        performClick()

        val action = event.action
        val x = event.getX()
        val y = event.getY()
        when (action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                mTouchX = x
                mTouchY = y
                invalidate()
                return true
            }

            MotionEvent.ACTION_UP -> {
                mTouchX = 0f
                mTouchY = 0f
                for (r in mGridRects.indices) {
                    for (c in mGridRects[r].indices) {
                        if (mGridRects[r][c].contains(x, y)) {
                            mListener?.onCellSelected(r, c)
                            invalidate()
                            return true
                        }
                    }
                }
                invalidate()
                return true
            }
        }

        return super.onTouchEvent(event)
    }

    /**
     * Only the row count is checked against mGridRects. The passed array itself is kept, so later
     * changes by the caller show on the next draw.
     */
    fun setGameGrid(gameGrid: Array<IntArray>) {
        if (mGridRects.size != gameGrid.size) {
            throw Exception("Grid is: " + mGridRects.size + ", supplied grid is: " + gameGrid.size + ".")
        }
        mGameGrid = gameGrid

        if(mViewWidth <= 0 || mViewHeight <= 0) {
            //ignored since view no size yet
            return
        }
        invalidate()
    }

    /**
     * Replaces both arrays with empty ones of the new size, stops the blink and the winning
     * line, and keeps the cursor inside the new board. Without a size yet, layout waits for
     * onSizeChanged.
     */
    fun setBoardSize(size: Int) {
        mGridRects = Array(size) { Array(size) { RectF() } }
        mGameGrid = Array(size) { IntArray(size) }
        mHandler.removeCallbacks(mBlinkTask)
        mBlinkCount = 0
        isBlinking = false
        mWinnerShown = false
        mDpadRow = minOf(mDpadRow, size - 1)
        mDpadCol = minOf(mDpadCol, size - 1)

        if (mViewWidth <= 0 || mViewHeight <= 0) return
        layoutCells()
        invalidate()
    }

    /**
     * Callbacks receive [row][col] indices matching mGameGrid; onFocusLeft reports the edge the
     * cursor crossed.
     */
    interface TicTacToeListener {
        fun onCellSelected(row: Int, col: Int)
        fun onFocusLeft(direction: Direction)
        fun onBlockedInput()
    }

    /**
     * Holds the view weakly so a pending delayed post does not keep it alive, and returns silently
     * once it is collected.
     */
    private class BlinkTask(private val viewRef: WeakReference<TicTacToeView>) : Runnable {
        override fun run() {
            val view = viewRef.get() ?: return
            view.mBlinkCount++
            if (view.mBlinkCount <= 3) {
                view.mHandler.postDelayed(this, 300L)
                view.isBlinking = !view.isBlinking
            } else {
                view.mBlinkCount = 0
                view.isBlinking = false
            }

            view.invalidate()
        }
    }

    /**
     * Cell flashed by BlinkTask. The value -1 means none, and onDraw skips it.
     */
    private var mHighlightRow = -1
    private var mHighlightCol = -1

    /**
     * One runnable is reused, so every blink step posts the same instance.
     */
    private val mBlinkTask = BlinkTask(WeakReference(this))

    /**
     * Edge through which keyboard focus left the board, passed to onFocusLeft.
     */
    enum class Direction {
        LEFT,
        RIGHT,
        UP,
        DOWN,
    }

    companion object
}

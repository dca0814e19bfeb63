/*
 * Shows a resource bitmap that scrolls endlessly to the left, scaled to the view height.
 * setImageId decodes a downsampled bitmap. startScroll posts mRunnable, which every mSpaceTime ms
 * advances mDeviation, the left edge of the visible window in bitmap pixels, and reposts itself
 * until stopScroll removes it. onDraw reads the view size on the first draw only. It then draws
 * that window through a four-point matrix, splitting it in two when it runs past the bitmap's
 * right edge so the image wraps. Bitmaps no wider in aspect than the view instead get a fixed left
 * slice that does not scroll.
 */
package com.pelmelio.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.util.AttributeSet
import com.pelmelio.app.displayMetrics

/**
 * 图片滚动的View
 */
@Suppress("unused")
class PictureScrollView : MyImageView {
    /**
     * 当前View的宽（除padding部分）
     */
    private var mWidth = 0f

    /**
     * 当前View的高（除padding部分）
     */
    private var mHeight = 0f

    /**
     * 刷新的时间间隔（毫秒）
     */
    private var mSpaceTime = 30

    /**
     * 每次刷新前进的距离
     */
    private var mSpaceDistance = 4f

    /**
     * 抗锯齿
     */
    private var mPaintFlagsDrawFilter: PaintFlagsDrawFilter? = null

    /**
     * 标记是否需要初始化，初始化只需要在第一次显示时执行一次
     */
    private var mNeedInit = true

    /**
     * 原图片的资源ID
     */
    private var mBitmapResourceId = 0

    /**
     * 图片
     */
    private var mBitmap: Bitmap? = null

    /**
     * 图片宽
     */
    private var mBitmapWidth = 0f

    /**
     * 图片高
     */
    private var mBitmapHeight = 0f
    /**
     * These hold four corners as x,y pairs in the order top-left, top-right, bottom-right,
     * bottom-left. Source points are in bitmap pixels and destination points in view pixels, and
     * drawBitmapWithMatrix rewrites both before every draw.
     */
    private var mSrcPoints = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
    private var mDstPoints = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
    private var mMatrix: Matrix = Matrix()
    private var mPaint: Paint = Paint()

    /**
     * 图片偏移值（相当于原图）
     */
    private var mDeviation = 0f

    /**
     * 源矩形
     */
    private var mSRect: Rect? = null

    /**
     * 目标矩形
     */
    private var mDRect: Rect? = null
    /**
     * A single instance is kept so that startScroll and stopScroll can remove the same callback
     * that it posts.
     */
    private var mRunnable: Runnable? = null

    init {
        mPaint.isAntiAlias = true
        // 刷新任务
        mRunnable = Runnable {
            try {
                if (mBitmapHeight != 0f && mBitmapWidth != 0f) {
                    // 偏移值按View与原图的高度比例前进，超出原图宽度后从头开始
                    mDeviation =
                        (mDeviation + mSpaceDistance * mHeight / mBitmapHeight) % mBitmapWidth
                    // Example: view height 600 and a 2400x1200 bitmap move mDeviation by
                    // 4*600/1200 = 2 bitmap pixels per tick, and the modulo keeps it below 2400.
                    invalidate()
                }
                // It reposts even while no bitmap is loaded, so ticking continues until
                // stopScroll.
                postDelayed(mRunnable, mSpaceTime.toLong())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    private fun initParams() {
        // 抗锯齿
        mPaintFlagsDrawFilter =
            PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        // View宽高
        mWidth = (width - this.paddingLeft - this.paddingRight).toFloat()
        mHeight = (height - this.paddingTop - this.paddingBottom).toFloat()
        // The rect is mWidth bitmap pixels wide and spans the full bitmap height. If no bitmap is
        // decoded yet, the height is 0 here and initBitmap updates the rect later.
        mSRect = Rect(0, 0, mWidth.toInt(), mBitmapHeight.toInt())
        mDRect = Rect(0, 0, mWidth.toInt(), mHeight.toInt())
    }

    override fun onDraw(canvas: Canvas) {
        // The flag is cleared first, so the view size and rects are captured on the first draw
        // only.
        if (mNeedInit) {
            mNeedInit = false
            initParams()
        }
        // 防锯齿处理
        canvas.drawFilter = mPaintFlagsDrawFilter
        try {
            // Nothing is drawn before setImageId has decoded a bitmap, or once that bitmap is
            // recycled.
            if (mBitmap == null || mBitmap!!.isRecycled) {
                return
            }
            // 图片比原图拉伸的比例要小时，用矩阵计算方式缩放显示图片，反之用画笔方式缩放显示图片
            if (mBitmapWidth / mBitmapHeight > mWidth / mHeight) {
                // Example: a 2400x1200 bitmap (ratio 2.0) in a 1080x600 view (ratio 1.8) takes
                // this scrolling path. A taller bitmap takes the rect path, which ignores
                // mDeviation.
                drawBitmapWithMatrix(canvas)
            } else {
                mDRect!!.set(0, 0, mWidth.toInt(), mHeight.toInt())
                // 图片其实是原图的，缩放，旋转和移动都是相对原图来计算的，如果原图被压缩了，比例就不对了
                canvas.drawBitmap(
                    mBitmap!!,
                    mSRect,
                    mDRect!!,
                    mPaint
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 通过矩阵计算的方式画图
     */
    private fun drawBitmapWithMatrix(canvas: Canvas) {
        // 从原图X轴mDeviation处截取宽为mWidth*mBitmapHeight/mHeight、高为mBitmapHeight的部分，缩放到View大小显示
        val bitmapWidth = mWidth * mBitmapHeight / mHeight
        // With a 2400-pixel-wide bitmap, mDeviation 100 ends at 2260 and fits in one piece.
        // mDeviation 500 ends at 2660 and needs the split branch.
        if (mDeviation + bitmapWidth < mBitmapWidth) { // 原图不用分两部分显示的情况
            mSrcPoints[6] = mDeviation
            mSrcPoints[0] = mSrcPoints[6]
            mSrcPoints[3] = 0f
            mSrcPoints[1] = mSrcPoints[3]
            mSrcPoints[4] = mDeviation + bitmapWidth
            mSrcPoints[2] = mSrcPoints[4]
            mSrcPoints[7] = mBitmapHeight
            mSrcPoints[5] = mSrcPoints[7]
            mDstPoints[6] = 0f
            mDstPoints[0] = mDstPoints[6]
            mDstPoints[3] = 0f
            mDstPoints[1] = mDstPoints[3]
            mDstPoints[4] = mWidth
            mDstPoints[2] = mDstPoints[4]
            mDstPoints[7] = mHeight
            mDstPoints[5] = mDstPoints[7]
            // With four point pairs, the source rectangle maps onto the destination rectangle as a
            // scale plus a translation.
            mMatrix.setPolyToPoly(
                mSrcPoints,
                0,
                mDstPoints,
                0,
                mSrcPoints.size shr 1
            )
            canvas.drawBitmap(
                mBitmap!!,
                mMatrix,
                null
            )
        } else { // 原图分两部分显示的情况
            // 第一部分在View中显示的宽度
            val firstPartWidth = (mBitmapWidth - mDeviation) * mHeight / mBitmapHeight
            // 第一部分截图
            mSrcPoints[6] = mDeviation
            mSrcPoints[0] = mSrcPoints[6]
            mSrcPoints[3] = 0f
            mSrcPoints[1] = mSrcPoints[3]
            // Continuing the example, the first piece maps bitmap x 500..2400 to view x 0..950,
            // since 1900*600/1200 = 950.
            mSrcPoints[4] = mBitmapWidth
            mSrcPoints[2] = mSrcPoints[4]
            mSrcPoints[7] = mBitmapHeight
            mSrcPoints[5] = mSrcPoints[7]
            mDstPoints[6] = 0f
            mDstPoints[0] = mDstPoints[6]
            mDstPoints[3] = 0f
            mDstPoints[1] = mDstPoints[3]
            mDstPoints[4] = firstPartWidth
            mDstPoints[2] = mDstPoints[4]
            mDstPoints[7] = mHeight
            mDstPoints[5] = mDstPoints[7]
            //矩阵变换
            mMatrix.setPolyToPoly(
                mSrcPoints,
                0,
                mDstPoints,
                0,
                mSrcPoints.size shr 1
            )
            // mMatrix is shared, so this draw must happen before the points are rewritten for the
            // second piece.
            canvas.drawBitmap(mBitmap!!, mMatrix, null)
            // 第二部分截图
            mSrcPoints[6] = 0f
            mSrcPoints[0] = mSrcPoints[6]
            mSrcPoints[3] = 0f
            mSrcPoints[1] = mSrcPoints[3]
            // The overflow is 500+2160-2400 = 260 bitmap pixels, drawn into view x 950..1080, so
            // the two pieces together fill the view width.
            mSrcPoints[4] = mDeviation + bitmapWidth - mBitmapWidth
            mSrcPoints[2] = mSrcPoints[4]
            mSrcPoints[7] = mBitmapHeight
            mSrcPoints[5] = mSrcPoints[7]
            mDstPoints[6] = firstPartWidth
            mDstPoints[0] = mDstPoints[6]
            mDstPoints[3] = 0f
            mDstPoints[1] = mDstPoints[3]
            mDstPoints[4] = mWidth
            mDstPoints[2] = mDstPoints[4]
            mDstPoints[7] = mHeight
            mDstPoints[5] = mDstPoints[7]
            //矩阵变换
            mMatrix.setPolyToPoly(
                mSrcPoints,
                0,
                mDstPoints,
                0,
                mSrcPoints.size shr 1
            )
            canvas.drawBitmap(mBitmap!!, mMatrix, null)
        }
    }

    /**
     * 显示图片
     */
    private fun initBitmap() {
        try {
            // 最大尺寸不超过1200
            val maxBitmapSize =
                if (displayMetrics.heightPixels > 1200) 1200 else displayMetrics.heightPixels
            mBitmap = BitmapFactory.decodeResource(
                context.resources,
                mBitmapResourceId,
                BitmapFactory.Options().apply {
                    inJustDecodeBounds = true
                    // This first pass only fills outWidth and outHeight for the loop below. The
                    // outer call then does the real decode with these options.
                    BitmapFactory.decodeResource(context.resources, mBitmapResourceId, this)
                    inJustDecodeBounds = false
                    inSampleSize = 1
                    // inSampleSize doubles until both sides fit the cap. A 4000x2000 image with a
                    // 1200 cap stops at 4 and decodes to 1000x500.
                    while (outWidth / inSampleSize > maxBitmapSize || outHeight / inSampleSize > maxBitmapSize) {
                        inSampleSize *= 2
                    }
                }
            )
            mBitmapWidth = mBitmap!!.width.toFloat()
            mBitmapHeight = mBitmap!!.height.toFloat()
            // mSRect exists only after the first draw. Before that, initParams builds it with the
            // new height.
            mSRect?.set(0, 0, mWidth.toInt(), mBitmapHeight.toInt())
        } catch (e: Exception) {
        }
    }

    /**
     * 设置图片
     * @param resourceId
     *      图片的资源ID
     */
    fun setImageId(resourceId: Int) {
        mBitmapResourceId = resourceId
        initBitmap()
    }

    /**
     * 开始刷新任务
     */
    fun startScroll() {
        try {
            // Removing first keeps only one tick chain alive when startScroll is called again.
            removeCallbacks(mRunnable)
            postDelayed(mRunnable, mSpaceTime.toLong())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 停止刷新任务
     */
    fun stopScroll() {
        try {
            // mDeviation keeps its value, so a later startScroll resumes from the same position.
            removeCallbacks(mRunnable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

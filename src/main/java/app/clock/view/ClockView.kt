/*
 * Draws a clock dashboard that redraws itself: an analog face, a text time or both, a date line,
 * and battery, storage and RAM gauges, each with a caption. onDraw finds the padded content area
 * and picks portrait or landscape from its aspect. It then moves one shared RectF, section, down
 * or across the view and hands each slot to a draw method. Every draw method reconfigures the one
 * shared Paint and reuses textBounds, so each sets its own color, style and text size first. The
 * data getters query the system on every frame, and the final postInvalidateDelayed queues the
 * next frame about one second later.
 */
package app.clock.view

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.util.TypedValue
import android.view.View
import app.util2.UiHelper
import java.util.Calendar
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Only a Context constructor exists, so the view is built in code with no attribute set and no
 * default style.
 */
class ClockView(context : Context) : View(context, null, 0) {
    /**
     * drawDate, drawTime and drawClockFace each assign a fresh Calendar.getInstance() before
     * reading it, so every frame shows the current time.
     */
    private lateinit var calendar: Calendar
    /**
     * Stays null until the first getRamInUse call, which resolves the service and caches it here.
     */
    private var activityManager: ActivityManager? = null
    /**
     * Created by whichever storage getter runs first, then reused by both.
     */
    private var statFs: StatFs? = null

    // user variables
    var clockType = TYPE_TEXT_ANALOG_12H
    /**
     * Read on every frame; changing it does not invalidate, so the next scheduled redraw picks it
     * up.
     */
    var showDate = true
    var showSysInfo = true
    /**
     * The setter stores value + 1f, so assigning 0 gives a canvas scale of 1 and assigning 0.5
     * gives 1.5, and reading returns the stored sum. The initializer bypasses the setter, so the
     * scale is 1 until the first assignment.
     */
    var zoomScale = 1f
        set(value) {
            field = value + 1f
        }

    // fixed variables
    private var layoutMode = LAYOUT_PORTRAIT    
    /**
     * Pixels per density-independent pixel; used only for the 8 dp gaps between icons and captions
     * in landscape.
     */
    private final val dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        1f, context.getResources().getDisplayMetrics())
    /**
     * The value UiHelper.spToPx returns for 1. Text sizes below are written as multiples of it.
     */
    private final val unitSize = UiHelper.spToPx(context, 1f)
    private final val typeface = Typeface.createFromAsset(context.assets,
        "fonts/RobotoCondensed-Light.ttf")
    /**
     * The moving slot rectangle. Each layout step in onDraw overwrites only some edges, so each
     * step depends on the edges the previous step left.
     */
    private final val section = RectF()
    /**
     * Scratch rect filled by Paint.getTextBounds. The icons take their size from it, so it is
     * refilled after every text size change.
     */
    private final val textBounds = Rect()
    private final val arcBounds = RectF()
    /**
     * Filled by getRamInUse; onDraw later reads availMem for the RAM caption, so getRamInUse must
     * run first.
     */
    private final val memInfo = ActivityManager.MemoryInfo()
    /**
     * Content area inside the padding, rebuilt at the start of every frame.
     */
    private final val bounds = RectF()
    /**
     * The single Paint shared by all draw methods. 13 units is only its starting text size, since
     * every helper sets its own size.
     */
    private final val paint = Paint().apply {
        this.isAntiAlias = true
        this.style = Paint.Style.FILL
        this.color = Color.WHITE
        this.typeface = this@ClockView.typeface
        this.textSize = 13f * unitSize
    }

    override fun onDraw(canvas : Canvas?) {
        super.onDraw(canvas)

        // paddingStart and paddingEnd follow the layout direction from API 17; older versions fall
        // back to left and right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            bounds.left = paddingStart.toFloat()
            bounds.right = (width - paddingEnd).toFloat()
        } else {
            bounds.left = getPaddingLeft().toFloat()
            bounds.right = (width - getPaddingRight()).toFloat()
        }
        bounds.top = getPaddingTop().toFloat()
        bounds.bottom = (height - getPaddingBottom()).toFloat()

        // A square content area counts as portrait.
        layoutMode = if (bounds.height() >= bounds.width()) LAYOUT_PORTRAIT
            else LAYOUT_LANDSCAPE

        // The whole dashboard is scaled about its center, so with a zoom above 1 the outer slots
        // extend past the bounds.
        canvas?.apply {
            // apply user transforms
            this.scale(zoomScale, zoomScale, bounds.centerX(), bounds.centerY())

            // draw
            val size = min(bounds.width(), bounds.height())
            // A third of the shorter side. For a 900×1500 px portrait area, sectionSize is 300,
            // and the face slot runs from left+300 to right−300 and from top+300 to top+600, a 300
            // px square.
            val sectionSize = size / 3f
            if (layoutMode == LAYOUT_PORTRAIT) {
                // Clock Face Section
                section.set(
                    bounds.left + sectionSize, bounds.top + sectionSize,
                    bounds.right - sectionSize, bounds.top + sectionSize + sectionSize
                )
                // Each type draws the face, the text time, or both, with the text drawn over the
                // face. Any other value leaves this slot empty.
                when (clockType) {
                    TYPE_ANALOG -> this@ClockView.drawClockFace(this, section)
                    TYPE_TEXT_ANALOG_12H -> {
                        this@ClockView.drawClockFace(this, section)
                        this@ClockView.drawTime(this, section)
                    }
                    TYPE_TEXT_12H -> {
                        this@ClockView.drawTime(this, section)
                    }
                    TYPE_TEXT_24H -> {
                        this@ClockView.drawTime(this, section)
                    }
                    TYPE_TEXT_ANALOG_24H -> {
                        this@ClockView.drawClockFace(this, section)
                        this@ClockView.drawTime(this, section)
                    }
                }

                // The date strip starts a quarter section below the face slot and is an eighth of
                // a section tall. With sectionSize 300 it spans 675 to 712.5.
                if (showDate) {
                    section.top = section.bottom + sectionSize / 4
                    section.bottom = section.top + sectionSize / 8
                    this@ClockView.drawDate(this, section)
                }

                // Each gauge and each caption gets a strip y tall, stacked downward. The battery
                // row follows a half-section gap, and the storage and RAM rows follow
                // fifth-section gaps.
                if (showSysInfo) {
                    val batteryChargeStatus = this@ClockView.getBatteryChargeStatus()
                    val y = sectionSize / 9
                    // Measured from section.bottom, which is the date strip's bottom when the date
                    // was drawn and the face slot's bottom otherwise.
                    section.top = section.bottom + sectionSize / 2
                    section.bottom = section.top + y
                    this@ClockView.drawBattery(this, section, batteryChargeStatus)
                    section.top = section.bottom + 0f
                    section.bottom = section.top + y
                    this@ClockView.drawBatteryPercent(this, section, batteryChargeStatus)

                    val storageTotal = this@ClockView.getTotalInternalMemory()
                    val storageAvailable = this@ClockView.getAvailableInternalMemory()
                    section.top = section.bottom + sectionSize / 5
                    section.bottom = section.top + y
                    // Percent of storage used. With 64 GB total and 16 GB free this is 48 ×
                    // (100/64) = 75.
                    this@ClockView.drawStoragePie(this, section, ((storageTotal - storageAvailable) * (100f / storageTotal)).toInt())
                    section.top = section.bottom + 0f
                    section.bottom = section.top + y
                    this@ClockView.drawStorageText(this, section, "${formatBytes(storageAvailable, 1)} free")

                    // Besides returning the percentage, this call refreshes memInfo, which the RAM
                    // caption below reads.
                    this@ClockView.getRamInUse().also { usage ->
                        section.top = section.bottom + sectionSize / 5
                        section.bottom = section.top + y
                        this@ClockView.drawRamBars(this, section, usage)
                    }
                    section.top = section.bottom + 0f
                    section.bottom = section.top + y
                    this@ClockView.drawRamText(this, section, "${formatBytes(memInfo.availMem, 1)} free")
                }
            } else {
                // Clock Face Section
                section.set(
                    bounds.left + sectionSize, bounds.top + sectionSize,
                    bounds.left + sectionSize + sectionSize, bounds.bottom - sectionSize
                )
                // Landscape face slot: a square of side sectionSize inset by one section from the
                // left, top and bottom, because the height is the short side here.
                when (clockType) {
                    TYPE_ANALOG -> this@ClockView.drawClockFace(this, section)
                    TYPE_TEXT_ANALOG_12H -> {
                        this@ClockView.drawClockFace(this, section)
                        this@ClockView.drawTime(this, section)
                    }
                    TYPE_TEXT_12H -> {
                        this@ClockView.drawTime(this, section)
                    }
                    TYPE_TEXT_24H -> {
                        this@ClockView.drawTime(this, section)
                    }
                    TYPE_TEXT_ANALOG_24H -> {
                        this@ClockView.drawClockFace(this, section)
                        this@ClockView.drawTime(this, section)
                    }
                }

                // The right-hand column starts a third of a section past the face and ends one
                // section before the right edge.
                section.left = section.right + sectionSize / 3f
                section.right = bounds.right - sectionSize

                if (showDate) {
                    val y = sectionSize / 6f
                    // The date strip is a sixth of a section tall and centered vertically on the
                    // face slot, whose top and bottom section still holds.
                    section.top = section.centerY() - y / 2
                    section.bottom = section.top + y
                    this@ClockView.drawDate(this, section)
                }

                if (showSysInfo) {
                    val batteryChargeStatus = this@ClockView.getBatteryChargeStatus()
                    val y = sectionSize / 9
                    // Only top moves down by half a section; bottom keeps its earlier value. The
                    // landscape helpers size their content from the width, and each icon box is y
                    // wide, with the caption box 8 dp to its right.
                    section.top += sectionSize / 6 * 3
                    section.right = section.left + y
                    this@ClockView.drawBattery(this, section, batteryChargeStatus)
                    section.left = section.right + 8 * dp
                    section.right = section.left + y
                    this@ClockView.drawBatteryPercent(this, section, batteryChargeStatus)

                    val storageTotal = this@ClockView.getTotalInternalMemory()
                    val storageAvailable = this@ClockView.getAvailableInternalMemory()
                    section.top += sectionSize / 3f
                    // Steps back to the icon column. If the battery icon spans L to L+y and its
                    // caption starts at L+y+8dp, then right becomes L+8dp, left becomes L, and
                    // right becomes L+y, so the storage icon lines up under the battery icon.
                    section.right = section.left - y
                    section.left = section.right - 8 * dp
                    section.right = section.left + y
                    this@ClockView.drawStoragePie(this, section, ((storageTotal - storageAvailable) * (100f / storageTotal)).toInt())
                    section.left = section.right + 8 * dp
                    section.right = section.left + y
                    this@ClockView.drawStorageText(this, section, "${formatBytes(storageAvailable, 1)} free")

                    this@ClockView.getRamInUse().also { usage ->
                        section.top += sectionSize / 3f
                        // Same back-step as the storage row, so the RAM icon lines up in the same
                        // column.
                        section.right = section.left - y
                        section.left = section.right - 8 * dp
                        section.right = section.left + y
                        this@ClockView.drawRamBars(this, section, usage)
                    }
                    section.left = section.right + 8 * dp
                    section.right = section.left + y
                    this@ClockView.drawRamText(this, section, "${formatBytes(memInfo.availMem, 1)} free")
                }
            }
        }

        // Queued from inside onDraw, so each frame schedules the next about a second later. This
        // is what advances the second hand and refreshes the gauges.
        postInvalidateDelayed(1000)
    }

    /**
     * Divides by 1024 until the value drops below 1024. For example, 1,572,864 becomes 1536 KB and
     * then 1.5 MB, giving "1.5 MB", and 500 gives "500.0 bytes". String.format uses the default
     * locale, so the decimal separator follows it.
     */
    fun formatBytes(bytes: Long, decimalPlaces: Int): String {
        val unit = 1024.0
        val units = arrayOf("bytes", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB")
        var value = bytes.toDouble()
        var index = 0
        while (index < 9) {
            if (value < unit) break
            value /= unit
            index++
        }
        return "${String.format("%.${decimalPlaces}f", value)} ${units[index]}"
    }

    /**
     * Returns the percentage of RAM in use, truncated. With 4096 MB total and 1024 MB available
     * this is 100/4096 × 3072 = 75.
     */
    private fun getRamInUse() = activityManager.let { am ->
        if (am == null) (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).also { activityManager = it }
        else am
    }.apply {
        this.getMemoryInfo(memInfo)
    }.let { _ ->
        (100f / memInfo.totalMem.toFloat() * (memInfo.totalMem - memInfo.availMem)).toInt()
    }

    /**
     * Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
     * registering anything. If there is no intent the result is 0. Level 45 with scale 100 gives
     * 45, and fractions are truncated.
     */
    private fun getBatteryChargeStatus() = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)).let { ifilter ->
        ifilter?.let { intent ->
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            level.toFloat() / scale.toFloat() * 100f
        }
    }.let { batteryPct -> batteryPct?.toInt() ?: 0 }

    /**
     * StatFs for the data directory is created on first use and then reused by both storage
     * getters. The free-space getter re-reads it, so free storage follows writes and deletes.
     * Before API 18 the Int counts are widened to Long before multiplying, so large volumes do not
     * overflow.
     */
    private fun getTotalInternalMemory() = statFs.let { statFs ->
        if (statFs == null) StatFs(Environment.getDataDirectory().path).also { this@ClockView.statFs = it }
        else statFs
    }.let { stat ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) (stat.blockCountLong * stat.blockSizeLong)
            else ((stat.blockCount.toLong() * stat.blockSize.toLong()))
    }

    /**
     * Uses available blocks, the space open to apps, rather than every free block. On the first
     * call it builds a new StatFs, which already holds fresh values.
     */
    private fun getAvailableInternalMemory() = statFs.let { statFs ->
        if (statFs == null) StatFs(Environment.getDataDirectory().path).also { this@ClockView.statFs = it }
        else statFs.also { it.restat(Environment.getDataDirectory().path) }
    }.let { stat ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) (stat.availableBlocksLong * stat.blockSizeLong)
            else ((stat.availableBlocks.toLong() * stat.blockSize.toLong()))
    }

    /**
     * Draws a memory-chip icon sized from an "M" glyph. In landscape the glyph is first measured
     * at 1 unit, then the size is scaled so the glyph fills the box width: a 30 px box with a 10
     * px glyph gives 3 units. In portrait the size equals the box's shorter side.
     */
    fun drawRamBars(canvas : Canvas, bounds: RectF, selectedBars: Int) {
        paint.apply {
            this.color = Color.WHITE
            this.style = Paint.Style.STROKE
            this.strokeWidth = 2f
            if (layoutMode != LAYOUT_PORTRAIT) {
                this.textSize = unitSize

                this@apply.getTextBounds("M", 0, 1, textBounds)
                this.textSize = bounds.width() / textBounds.width() * unitSize
            } else {
                val size = min(bounds.width(), bounds.height())
                this.textSize = unitSize * (size / unitSize)
            }

            this@apply.getTextBounds("M", 0, 1, textBounds)
        }

        // Four vertical lines at 1/5 to 4/5 of the glyph width, spanning its full height. The
        // rectangles drawn next are inset by width/4 at the top and bottom, so the lines show only
        // as pins above and below the body.
        for (i in 1..4) {
            canvas.drawLine(
                bounds.centerX() - textBounds.width() / 2 + (textBounds.width() / 5f) * i, bounds.centerY() - textBounds.height() / 2,
                bounds.centerX() - textBounds.width() / 2 + (textBounds.width() / 5f) * i, bounds.centerY() + textBounds.height() / 2, paint)
        }

        // A black fill hides the inner parts of the pin lines before the white outline is drawn.
        paint.color = Color.BLACK
        paint.style = Paint.Style.FILL
        canvas.drawRect(
            bounds.centerX() - textBounds.width() / 2, bounds.centerY() - textBounds.height() / 2f + textBounds.width() / 4f,
            bounds.centerX() + textBounds.width() / 2, bounds.centerY() + textBounds.height() / 2f - textBounds.width() / 4f, paint)

        paint.color = Color.WHITE
        paint.style = Paint.Style.STROKE
        canvas.drawRect(
            bounds.centerX() - textBounds.width() / 2, bounds.centerY() - textBounds.height() / 2f + textBounds.width() / 4f,
            bounds.centerX() + textBounds.width() / 2, bounds.centerY() + textBounds.height() / 2f - textBounds.width() / 4f, paint)

        // The gray level is inset by the stroke width so it stays inside the outline.
        paint.color = Color.GRAY
        paint.style = Paint.Style.FILL
        val left = bounds.centerX() - textBounds.width() / 2 + paint.strokeWidth
        val top = bounds.centerY() - textBounds.height() / 2f + textBounds.width() / 4f
        val right = bounds.centerX() + textBounds.width() / 2 - paint.strokeWidth
        val bottom = bounds.centerY() + textBounds.height() / 2f - textBounds.width() / 4f - paint.strokeWidth

        // the gray fill starts lower the more RAM is in use
        canvas.drawRect(
            left, top + ((textBounds.height() - textBounds.width() / 4f * 2) / 100) * selectedBars + paint.strokeWidth,
            right, bottom, paint)
    }

    /**
     * In landscape the size is chosen so a single "G" fills the box width, and the text is drawn
     * left-aligned at bounds.left, so longer captions run past the box. In portrait the text is
     * centered. The baseline at centerY + height/2 centers the measured glyphs vertically.
     */
    fun drawRamText(canvas : Canvas, bounds : RectF, text : String) {
        paint.apply {
            this.color = Color.WHITE
            this.style = Paint.Style.FILL

            if (layoutMode != LAYOUT_PORTRAIT) {
                this.textSize = unitSize

                this@apply.getTextBounds("G", 0, 1, textBounds)
                this.textSize = bounds.width() / textBounds.width() * unitSize
            } else {
                val size = min(bounds.width(), bounds.height())
                this.textSize = unitSize * (size / unitSize)
            }

            this@apply.getTextBounds(text, 0, text.length, textBounds)
        }

        canvas.drawText(
            text, if (layoutMode != LAYOUT_PORTRAIT) bounds.left else
                bounds.centerX() - textBounds.width() / 2, bounds.centerY() + textBounds.height() / 2,
            paint)
    }

    /**
     * Same sizing and placement as drawRamText.
     */
    fun drawStorageText(canvas : Canvas, bounds : RectF, text : String) {
        paint.apply {
            this.color = Color.WHITE
            this.style = Paint.Style.FILL

            if (layoutMode != LAYOUT_PORTRAIT) {
                this.textSize = unitSize

                this@apply.getTextBounds("G", 0, 1, textBounds)
                this.textSize = bounds.width() / textBounds.width() * unitSize
            } else {
                val size = min(bounds.width(), bounds.height())
                this.textSize = unitSize * (size / unitSize)
            }

            this@apply.getTextBounds(text, 0, text.length, textBounds)
        }

        canvas.drawText(
            text, if (layoutMode != LAYOUT_PORTRAIT) bounds.left else
                bounds.centerX() - textBounds.width() / 2, bounds.centerY() + textBounds.height() / 2,
            paint)
    }

    /**
     * A gray wedge starts at 0°, which is 3 o'clock, and sweeps clockwise 3.6° per percent, so 75
     * gives 270°. A white ring outlines it, and a black disk covers the center to form a donut
     * with an inner outline.
     */
    fun drawStoragePie(canvas : Canvas, bounds : RectF, selectedPies: Int) {
        paint.apply {
            this.color = Color.GRAY
            this.style = Paint.Style.FILL

            if (layoutMode != LAYOUT_PORTRAIT) {
                this.textSize = unitSize

                this@apply.getTextBounds("M", 0, 1, textBounds)
                this.textSize = bounds.width() / textBounds.width() * unitSize
            } else {
                val size = min(bounds.width(), bounds.height())
                this.textSize = unitSize * (size / unitSize)
            }

            this@apply.getTextBounds("M", 0, 1, textBounds)
        }

        arcBounds.left = bounds.centerX() - textBounds.width() / 2
        arcBounds.top = bounds.centerY() - textBounds.height() / 2
        arcBounds.right = bounds.centerX() + textBounds.width() / 2
        arcBounds.bottom = bounds.centerY() + textBounds.height() / 2

        canvas.drawArc(arcBounds, 0f, selectedPies * 3.6f, true, paint)

        paint.color = Color.WHITE
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2f

        canvas.drawCircle(
            bounds.centerX(), bounds.centerY(), (textBounds.width() / 2f),
            paint)

        canvas.drawCircle(
            bounds.centerX(), bounds.centerY(), (textBounds.width() / 4f),
            paint)

        paint.style = Paint.Style.FILL
        paint.color = Color.BLACK
        canvas.drawCircle(
            bounds.centerX(), bounds.centerY(), (textBounds.width() / 4f) - 2,
            paint)
    }

    /**
     * Sized so "%" fills the box width in landscape; otherwise it follows the same layout as the
     * other captions.
     */
    fun drawBatteryPercent(canvas: Canvas, bounds: RectF, chargePercent: Int) {
        val text = "$chargePercent%"

        paint.apply {
            this.color = Color.WHITE
            this.style = Paint.Style.FILL

            if (layoutMode != LAYOUT_PORTRAIT) {
                this.textSize = unitSize

                this@apply.getTextBounds("%", 0, 1, textBounds)
                this.textSize = bounds.width() / textBounds.width() * unitSize
            } else {
                val size = min(bounds.width(), bounds.height())
                this.textSize = unitSize * (size / unitSize)
            }

            this@apply.getTextBounds(text, 0, text.length, textBounds)
        }

        canvas.drawText(text,
            if (layoutMode != LAYOUT_PORTRAIT) bounds.left else
                bounds.centerX() - textBounds.width() / 2, bounds.centerY() + textBounds.height() / 2,
            paint)
    }

    /**
     * Outline color by charge: above 75 white, 31–75 light gray, 16–30 orange, 15 or less red. The
     * body is the glyph-sized rectangle.
     */
    fun drawBattery(canvas: Canvas, bounds: RectF, chargePercent: Int) {
        paint.apply {
            this.color = when {
                chargePercent > 75 -> Color.WHITE
                chargePercent > 30 -> Color.LTGRAY
                chargePercent > 15 -> Color.parseColor("#FFA500")
                else -> Color.RED
            }

            this.style = Paint.Style.STROKE
            this.strokeWidth = 2f

            if (layoutMode != LAYOUT_PORTRAIT) {
                this.textSize = unitSize

                this@apply.getTextBounds("M", 0, 1, textBounds)
                this.textSize = bounds.width() / textBounds.width() * unitSize
            } else {
                val size = min(bounds.width(), bounds.height())
                this.textSize = unitSize * (size / unitSize)
            }

            this@apply.getTextBounds("M", 0, 1, textBounds)
        }

        // Rect
        canvas.drawRect(
            bounds.centerX() - textBounds.width() / 2, bounds.centerY() - textBounds.height() / 2,
            bounds.centerX() + textBounds.width() / 2, bounds.centerY() + textBounds.height() / 2,
            paint)

        // Tip starter bounds
        canvas.drawLine(
            bounds.centerX() - textBounds.width() / 2 / 3, bounds.centerY() - textBounds.height() / 2 - 2f,
            bounds.centerX() + textBounds.width() / 2 / 3, bounds.centerY() - textBounds.height() / 2 - 2f,
            paint)

        // The fill rises from the bottom in proportion to charge: at 45 % it covers 45 % of the
        // body height.
        paint.style = Paint.Style.FILL
        canvas.drawRect(
            bounds.centerX() - textBounds.width() / 2, bounds.centerY() + textBounds.height() / 2 - textBounds.height() / 100f * chargePercent,
            bounds.centerX() + textBounds.width() / 2, bounds.centerY() + textBounds.height() / 2,
            paint)
    }

    /**
     * "%Ta %Te %TB" gives the abbreviated weekday, the unpadded day of month and the full month
     * name in the default locale. The text size equals the strip's shorter side, which is usually
     * its height, so the text can run wider than the strip.
     */
    fun drawDate(canvas: Canvas, bounds: RectF) {
        calendar = Calendar.getInstance()
        val dateText = String.format("%Ta %Te %TB", calendar, calendar, calendar)

        paint.apply {
            this.color = Color.WHITE
            this.style = Paint.Style.FILL

            val size = min(bounds.width(), bounds.height())
            this.textSize = unitSize * (size / unitSize)

            this@apply.getTextBounds(dateText, 0, dateText.length, textBounds)
        }

        canvas.drawText(dateText,
            if (layoutMode != LAYOUT_PORTRAIT) bounds.left else
                bounds.centerX() - textBounds.width() / 2, bounds.centerY() + textBounds.height() / 2,
            paint)
    }

    /**
     * The text size in units is the slot's shorter side divided by 5 over a face, or by 2 alone. A
     * 300 px slot with a 3 px unit gives 100 units, so 20 units over a face. The hour uses %tI
     * (01–12) for 12-hour types and %tH (00–23) otherwise, and minutes are always two digits.
     */
    fun drawTime(canvas: Canvas, bounds: RectF) {
        val size = min(bounds.width(), bounds.height()) / unitSize
        val base = if (clockType == TYPE_TEXT_ANALOG_12H || clockType == TYPE_TEXT_ANALOG_24H) 5 else 2
        val textSize = size / base

        calendar = Calendar.getInstance()

        val hour24 = String.format(if (clockType == TYPE_TEXT_12H || clockType == TYPE_TEXT_ANALOG_12H)
            "%tI" else "%tH", calendar)
        val minutes = String.format("%tM", calendar)

        // Sum of the hour and minute glyph heights at that size, used to size the backing disk.
        val height = paint.apply {
            this.color = Color.BLACK
            this.style = Paint.Style.FILL
            this.textSize = unitSize * textSize
        }.let { paint ->
            paint.getTextBounds(hour24, 0, hour24.length, textBounds)
            textBounds.height()
        }.let { height ->
            height + paint.apply {
                this.getTextBounds(minutes, 0, minutes.length, textBounds)
            }.let {
                textBounds.height()
            }
        }

        // Int arithmetic throughout. A height of 80 with textSize 20 gives 2×4 = 8, so 88/3 = 29
        // and 29×2 = 58 px. The black disk covers the hands' center so the text stays readable.
        val radius = ((height + (2 * (textSize / 5)).toInt()) / 3 * 2).toFloat()
        canvas.drawCircle(
            bounds.centerX(), bounds.centerY(),
            radius, paint
        )

        // Outline around the time
        if ((clockType == TYPE_TEXT_ANALOG_12H || clockType == TYPE_TEXT_ANALOG_24H)) {
            paint.color = Color.DKGRAY
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 2f
            canvas.drawCircle(
                bounds.centerX(), bounds.centerY(), radius,
                paint
            )
        }

        paint.apply {
            this.color = Color.LTGRAY
            this.style = Paint.Style.FILL
            this.textSize = unitSize * textSize
        }.let { paint ->
            paint.getTextBounds(hour24, 0, hour24.length, textBounds)
            // The hour baseline sits textSize/5 above the center and the minutes drop a full glyph
            // height plus textSize/5 below it, so the two lines stack around the center with a
            // gap.
            canvas.drawText(hour24, bounds.centerX() - textBounds.width() / 2,
                bounds.centerY() - (textSize / 5f), paint
            )
            paint.getTextBounds(minutes, 0, minutes.length, textBounds)
            canvas.drawText(minutes, bounds.centerX() - textBounds.width() / 2,
                bounds.centerY() + textBounds.height() + (textSize / 5f), paint
            )
        }
    }

    /**
     * Sixty dots at 6° steps on a circle of radius half the shorter side, starting at 3 o'clock.
     * Every 15th dot has radius 7, every 5th radius 5, and the rest radius 2.
     */
    fun drawClockFace(canvas: Canvas, bounds: RectF) {
        paint.apply {
            color = Color.LTGRAY
            style = Paint.Style.FILL
            strokeWidth = 5f
            strokeCap = Paint.Cap.ROUND
        }.run {
            for (i in 0 until 60) {
                val rad = i * 6f
                val px = polarX(bounds.centerX(), min(bounds.width(), bounds.height()) / 2, rad)
                val py = polarY(bounds.centerY(),min(bounds.width(), bounds.height()) / 2, rad)

                val size = when {
                    i % 15 == 0 -> 7f
                    i % 5 == 0 -> 5f
                    else -> 2f
                }

                canvas.drawCircle(px, py, size, this)
            }
        }

        calendar = Calendar.getInstance()
        // Hours 13–23 map to 1–11. Hours 0 and 12 both point straight up, since −90° and 270° are
        // the same direction.
        val hour = calendar.get(Calendar.HOUR_OF_DAY).let {
            if (it > 12) it - 12 else it
        }
        val min = calendar.get(Calendar.MINUTE)
        val sec = calendar.get(Calendar.SECOND)

        paint.apply {
            this.style = Paint.Style.STROKE
            this.strokeCap = Paint.Cap.ROUND
        }

        val size = min(bounds.width(), bounds.height()) / 2

        // HOUR
        paint.apply {
            this.strokeWidth = 12f
            this.color = Color.LTGRAY
        }.run {
            val inc = size / 5
            val length = inc * 3
            // 30° per hour plus 0.5° per minute, minus 90 so that 0 points up on a canvas whose y
            // grows downward. For 3:30 this gives 90 + 15 − 90 = 15°, just past 3 o'clock toward
            // 4.
            val degree = (hour * 30f) + (min * 0.5f) - 90
            canvas.drawLine(bounds.centerX(), bounds.centerY(),
                polarX(bounds.centerX(), length, degree),
                polarY(bounds.centerY(), length, degree), paint
            )
        }

        // MINUTES
        paint.apply {
            this.strokeWidth = 7f
            this.color = Color.LTGRAY
        }.run {
            // The hour hand reaches 3/5 of the radius, the minute hand 4/5, and the second hand
            // the full radius.
            val inc = size / 5
            val length = inc * 4
            // 6° per minute plus 0.1° per second. At 20 min 45 s this gives 120 + 4.5 − 90 =
            // 34.5°.
            val degree = (min * 6f) + (sec * 0.1f) - 90
            canvas.drawLine(bounds.centerX(), bounds.centerY(),
                polarX(bounds.centerX(), length, degree),
                polarY(bounds.centerY(), length, degree), paint)
        }

        // SECONDS
        paint.apply {
            this.strokeWidth = 3f
            this.color = Color.RED
        }.run {
            val degree = (sec * 6f) - 90
            canvas.drawLine(bounds.centerX(), bounds.centerY(),
                polarX(bounds.centerX(), size, degree),
                polarY(bounds.centerY(), size, degree), paint)
        }

        // kreis um zeiger
        paint.apply {
            this.style = Paint.Style.FILL
            this.color = Color.BLACK
        }.run {
            // A gray disk of size/16 drawn on a black one of size/14 leaves a thin black rim
            // around the hub.
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), size / 14f, paint)

            this.color = Color.GRAY
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), size / 16f, paint)
        }
    }

    /**
     * 0° gives a point right of the center and 90° a point below it, because canvas y grows
     * downward.
     */
    fun polarX(center: Float, length: Float, degree: Float)
            = length * cos(Math.toRadians(degree.toDouble())).toFloat() + center

    fun polarY(center: Float, length: Float, degree: Float)
            = length * sin(Math.toRadians(degree.toDouble())).toFloat() + center

    /**
     * clockType takes values 1–5, and any other value draws no time at all. The layout values are
     * set only by onDraw.
     */
    companion object {
        const val TYPE_ANALOG = 1
        const val TYPE_TEXT_12H = 2
        const val TYPE_TEXT_ANALOG_12H = 3
        const val TYPE_TEXT_24H = 4
        const val TYPE_TEXT_ANALOG_24H = 5
        const val LAYOUT_PORTRAIT = 1
        const val LAYOUT_LANDSCAPE = 2
    }
}

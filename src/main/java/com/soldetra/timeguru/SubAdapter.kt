/*
 * Builds the pages of a view pager that shows the entries of MetronomeState.state, eight to a
 * page. instantiateItem inflates a page and fills each of its eight slots with an entry's note
 * text, mute styling and subdivision image. It routes button clicks to the activity and turns a
 * mostly vertical top-edge swipe into removal of that entry. Each built page is cached in views by
 * position, so setSelected and clearAll can later toggle the selected look of a slot's two
 * buttons. Because getItemPosition returns POSITION_NONE, each notifyDataSetChanged makes the
 * pager drop its pages and rebuild them from the current state.
 */
package com.soldetra.timeguru

import android.support.v4.view.PagerAdapter
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.soldetra.timeguru.MetronomeState.Subdivision
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.SwipeLayout.SwipeListener

class SubAdapter(private val timeGuruActivity: TimeGuruActivity) : PagerAdapter() {

    /**
     * Page views indexed by pager position, with null where no page has been built at that
     * position yet. destroyItem does not touch this list, so a page the pager has removed stays
     * cached here.
     */
    private val views = mutableListOf<View?>()
    /**
     * The count last returned by getCount, kept only so that a change in the count is logged once
     * rather than on every call.
     */
    private var oldCount: Int = 0

    companion object {
        /**
         * Added to the entry index to form each button's tag. For example, entry 0 gets tag "16"
         * and entry 9 gets "25", so the activity's click handler can tell the slots apart by tag.
         */
        private const val INITIAL_OFFSET = 16
    }

    init {
        MyCrashlytics.log("SubAdapter.construct")
    }

    /**
     * The page count is the number of entries divided by eight, rounded up: 8 entries give 7/8+1 =
     * 1 page, and 9 give 8/8+1 = 2. Zero needs its own branch because Kotlin's integer division
     * truncates toward zero. Without it, (0-1)/8+1 = 0+1 would report one page for an empty meter.
     */
    override fun getCount(): Int {
        val state = MetronomeState.state
        val meterLength = state.entryCount()
        val (newCount, message) = if (meterLength == 0) Pair(0, "a: MetronomeState.state.getMetersList().length == ${meterLength}") else Pair((meterLength - 1) / 8 + 1, "b: MetronomeState.state.getMetersList().length == ${meterLength}")
        if (newCount != oldCount) {
            MyCrashlytics.log("SubAdapter count: ${oldCount} -> ${newCount}, source ${message}")
            oldCount = newCount
        }
        return newCount
    }

    override fun notifyDataSetChanged() {
        MyCrashlytics.log("SubAdapter notifyDataSetChanged")
        super.notifyDataSetChanged()
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page view itself as the key, so a page matches only its own
        // view.
        return view === obj
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val pageView = View.inflate(timeGuruActivity, R.layout.subpager_layout, null)
        collection.addView(pageView, 0)
        val buttons = listOf<MeterButton>(
                pageView.findViewById(R.id.muteButton1),
                pageView.findViewById(R.id.muteButton2),
                pageView.findViewById(R.id.muteButton3),
                pageView.findViewById(R.id.muteButton4),
                pageView.findViewById(R.id.muteButton5),
                pageView.findViewById(R.id.muteButton6),
                pageView.findViewById(R.id.muteButton7),
                pageView.findViewById(R.id.muteButton8))
        val imageButtons = listOf<ImageMeterButton>(
                pageView.findViewById(R.id.subButton1),
                pageView.findViewById(R.id.subButton2),
                pageView.findViewById(R.id.subButton3),
                pageView.findViewById(R.id.subButton4),
                pageView.findViewById(R.id.subButton5),
                pageView.findViewById(R.id.subButton6),
                pageView.findViewById(R.id.subButton7),
                pageView.findViewById(R.id.subButton8))
        val swipes = listOf<Pair<SwipeLayout, View>>(
                Pair(pageView.findViewById<SwipeLayout>(R.id.swipeLayout1), pageView.findViewById<View>(R.id.swipeBottom1)),
                Pair(pageView.findViewById<SwipeLayout>(R.id.swipeLayout2), pageView.findViewById<View>(R.id.swipeBottom2)),
                Pair(pageView.findViewById<SwipeLayout>(R.id.swipeLayout3), pageView.findViewById<View>(R.id.swipeBottom3)),
                Pair(pageView.findViewById<SwipeLayout>(R.id.swipeLayout4), pageView.findViewById<View>(R.id.swipeBottom4)),
                Pair(pageView.findViewById<SwipeLayout>(R.id.swipeLayout5), pageView.findViewById<View>(R.id.swipeBottom5)),
                Pair(pageView.findViewById<SwipeLayout>(R.id.swipeLayout6), pageView.findViewById<View>(R.id.swipeBottom6)),
                Pair(pageView.findViewById<SwipeLayout>(R.id.swipeLayout7), pageView.findViewById<View>(R.id.swipeBottom7)),
                Pair(pageView.findViewById<SwipeLayout>(R.id.swipeLayout8), pageView.findViewById<View>(R.id.swipeBottom8)))
        // Index of the first entry on this page. For example, page 2 covers entries 16 through 23.
        val offset = position * 8
        val state = MetronomeState.state
        val loopCount = state.entryCount()
        // All eight slots are hidden first, and the loop shows only those with an entry. With 11
        // entries, page 1 shows slots 0 to 2 and leaves 3 to 7 hidden.
        swipes.forEach { (swipe, _) -> swipe.visibility = View.INVISIBLE }
        var i = 0
        while (i < 8 && offset + i < loopCount) {
            swipes[i].first.visibility = View.VISIBLE
            val button = buttons[i]
            val image = imageButtons[i]
            val (note, mute, sub) = state.getEntry(offset + i)
            button.text = "$note"
            button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    MyCrashlytics.log("SubAdapter.buttons[${i}].onClick")
                    timeGuruActivity.onAdapterClick(view)
                }
            })
            image.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    MyCrashlytics.log("SubAdapter.imageButtons[${i}].onClick")
                    timeGuruActivity.onAdapterClick(view)
                }
            })
            // Both buttons of a slot carry the same tag, so a click on either one identifies the
            // same entry.
            button.tag = "${INITIAL_OFFSET + offset + i}"
            image.tag = "${INITIAL_OFFSET + offset + i}"
            // A muted entry gets the disabled background and the rest image for its subdivision.
            // An unmuted entry gets the normal background and the note image.
            if (mute) {
                button.setBackgroundResource(R.drawable.meter_button_disabled_form)
                button.setMuted(true)
                image.setBackgroundResource(R.drawable.meter_button_disabled_form)
                image.setImageResource(when (sub) {
                    Subdivision.HALF -> R.drawable.half_rest
                    Subdivision.FOURTH -> R.drawable.quarter_rest
                    Subdivision.EIGHTH -> R.drawable.eighth_rest
                    Subdivision.EIGHTH_DOTTED -> R.drawable.eighth_dotted_rest
                    Subdivision.EIGHTH_TRIPLET -> R.drawable.eighth_triplet_rest
                    Subdivision.SIXTEENTH -> R.drawable.sixteenth_rest
                    Subdivision.SIXTEENTH_QUINTIPLET -> R.drawable.sixteenth_quint_rest
                    Subdivision.SIXTEENTH_SEXTUPLET -> R.drawable.sixteenth_sext_rest
                    Subdivision.SIXTEENTH_SEPTUPLET -> R.drawable.sixteenth_sept_rest
                })
            } else {
                button.setBackgroundResource(R.drawable.meter_button_2_form)
                button.setMuted(false)
                image.setBackgroundResource(R.drawable.meter_button_2_form)
                image.setImageResource(when (sub) {
                    Subdivision.HALF -> R.drawable.half
                    Subdivision.FOURTH -> R.drawable.quarter
                    Subdivision.EIGHTH -> R.drawable.eighth
                    Subdivision.EIGHTH_DOTTED -> R.drawable.eighth_dotted
                    Subdivision.EIGHTH_TRIPLET -> R.drawable.eighth_triplet
                    Subdivision.SIXTEENTH -> R.drawable.sixteenth
                    Subdivision.SIXTEENTH_QUINTIPLET -> R.drawable.sixteenth_quint
                    Subdivision.SIXTEENTH_SEXTUPLET -> R.drawable.sixteenth_sext
                    Subdivision.SIXTEENTH_SEPTUPLET -> R.drawable.sixteenth_sept
                })
            }
            i++
        }
        // This replaces the cached view when the page is rebuilt. A page built before a lower one
        // leaves empty slots below it until those are built.
        while (views.size <= position) {
            views.add(null)
        }
        views[position] = pageView
        // Each swipe layout is set to drag from the top edge only, revealing its bottom view
        // underneath in LayDown mode. Left and right swipes are disabled so that only the vertical
        // gesture applies. This is done for all eight slots, including hidden ones.
        swipes.withIndex().forEach { (index, value) ->
            val (swipeLayout, bottom) = value
            swipeLayout.showMode = SwipeLayout.ShowMode.LayDown
            swipeLayout.addDrag(SwipeLayout.DragEdge.Top, bottom)
            swipeLayout.isLeftSwipeEnabled = false
            swipeLayout.isRightSwipeEnabled = false
            swipeLayout.addSwipeListener(object : SwipeListener {
                // Set when an open drag begins and cleared on release, so each drag can trigger at
                // most one removal.
                private var started = false
                override fun onStartOpen(layout: SwipeLayout?) {
                    started = true
                }
                override fun onOpen(layout: SwipeLayout?) {
                }
                override fun onStartClose(layout: SwipeLayout?) {
                }
                override fun onClose(layout: SwipeLayout?) {
                }
                override fun onUpdate(layout: SwipeLayout?, leftEdge: Int, offset: Int) {
                    // The slot fades as it is dragged. An offset of 0 gives alpha 1, an offset of
                    // 50 gives 0.5, and an offset of 100 gives 0.
                    swipeLayout.alpha = (100f - offset) / 100
                    Log.e("asdf", "offset: $offset")
                }
                override fun onHandRelease(layout: SwipeLayout?, xvel: Float, yvel: Float) {
                    Log.e("asdf", "started? $started, xvel: $xvel, yvel: $yvel")
                    if (started) {
                        started = false
                        // a mostly vertical swipe removes the entry
                        if (Math.abs(xvel) < Math.abs(yvel)) {
                            // Here, offset is the page's start index from instantiateItem, because
                            // onHandRelease has no parameter of that name. Releasing slot 3 on
                            // page 1 therefore removes entry 8+3 = 11.
                            timeGuruActivity.removeEntry(offset + index)
                        }
                    }
                }
            })
        }
        return pageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Only detaches the view from the pager. Its cached entry in views remains.
        container.removeView(`object` as View)
    }

    /**
     * Applies the selected state to the mute button and the image button of one slot on one cached
     * page. An out-of-range slot or page, or a page that has not been built, is silently ignored.
     * The buttons are looked up again by id, because the page view is the only thing cached.
     */
    fun setSelected(index: Int, page: Int, selected: Boolean) {
        if (index < 0 || index > 7 || page < 0 || page >= views.size) return
        val pageView = views[page] ?: return
        val buttons = listOf<MeterButton>(
                pageView.findViewById(R.id.muteButton1),
                pageView.findViewById(R.id.muteButton2),
                pageView.findViewById(R.id.muteButton3),
                pageView.findViewById(R.id.muteButton4),
                pageView.findViewById(R.id.muteButton5),
                pageView.findViewById(R.id.muteButton6),
                pageView.findViewById(R.id.muteButton7),
                pageView.findViewById(R.id.muteButton8))
        val imageButtons = listOf<ImageMeterButton>(
                pageView.findViewById(R.id.subButton1),
                pageView.findViewById(R.id.subButton2),
                pageView.findViewById(R.id.subButton3),
                pageView.findViewById(R.id.subButton4),
                pageView.findViewById(R.id.subButton5),
                pageView.findViewById(R.id.subButton6),
                pageView.findViewById(R.id.subButton7),
                pageView.findViewById(R.id.subButton8))
        val button = buttons[index]
        button.setSelected(selected)
        val image = imageButtons[index]
        image.setSelected(selected)
    }

    /**
     * Deselects all eight slots on every cached page. Null slots in views are skipped by
     * setSelected's own check.
     */
    fun clearAll() {
        for (i in (0..(views.size-1))) {
            for (j in (0..7)) {
                setSelected(j, i, false)
            }
        }
    }

    /**
     * Marks every page as changed, so after notifyDataSetChanged the pager destroys and
     * re-instantiates each page. That rebuild is what shows entry edits and removals.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }
}

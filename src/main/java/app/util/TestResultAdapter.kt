/*
 * Defines a RecyclerView adapter for a benchmark result screen with three row kinds: a total-score
 * row with a reset button, expandable per-category score rows, and the detail score rows nested
 * under them. Each row class inflates its own layout, builds its own holder and binds its own
 * fields. Every holder captures its layout's default score colours once, then picks the theme
 * colour or that default on each bind. A separate item decoration uses the same layout resources
 * to tell the row kinds apart, and spaces and divides the rows accordingly.
 */
package app.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import club.antutu.aibenchmark.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.Payload
import eu.davidea.flexibleadapter.items.AbstractExpandableItem
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * The list is cast to the adapter's own element type, so every entry must be one of the flexible
 * item types; stable ids are on by default, which relies on each item's hashCode being unique.
 */
class TestResultAdapter(
        pItemList: MutableList<AbstractFlexibleItem<*>>? = ArrayList(),
        pListeners: Any? = null,
        pStableIds: Boolean = true)
    : FlexibleAdapter<IFlexible<*>>(pItemList as MutableList<IFlexible<*>>?, pListeners, pStableIds) {

    companion object {
        private val TAG = TestResultAdapter::class.java.simpleName
    }

    /**
     * Top row showing the device model and the total score; only these two values reach the view,
     * while the name and icon resources appear only in toString.
     */
    class ItemToTalScore(
            private val itemId: Int,
            var deviceModel: String,
            private val scoreNameRes: Int,
            private val scoreIconRes: Int,
            var score: Int)
        : AbstractFlexibleItem<ItemToTalScore.ViewHolder>() {

        companion object {
            /**
             * Layout resource shared by all instances; the decoration compares row view types
             * against it to recognise this row kind.
             */
            private var layoutRes = R.layout.item_test_result_total_score

            fun getLayoutRes() = layoutRes
        }

        /**
         * Every row kind is fixed in place: it cannot be dragged, selected or swiped.
         */
        init {
            setDraggable(false)
            isSelectable = false

            setSwipeable(false)
        }

        /**
         * Two items are equal when their ids match, whatever their scores, so the adapter treats
         * an item with a changed score as the same row.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other)
                return true

            return other is ItemToTalScore && itemId == other.itemId
        }

        override fun hashCode() = itemId

        override fun toString() = "ItemToTalScore(mId=$itemId" +
                ", mDeviceModel='$deviceModel'" +
                ", mScoreNameRes=$scoreNameRes" +
                ", mScoreIconRes=$scoreIconRes" +
                ", mScore=$score)"

        /**
         * Returns the same value as the companion's getter, which keeps the adapter's view type
         * and the decoration's check in step.
         */
        override fun getLayoutRes(): Int = Companion.layoutRes

        override fun createViewHolder(
                view: View,
                adapter: FlexibleAdapter<IFlexible<*>>)
                = ViewHolder(view, adapter)

        override fun bindViewHolder(
                pFlexibleAdapter: FlexibleAdapter<IFlexible<*>>,
                pViewHolder: ViewHolder,
                pPosition: Int,
                pPayloads: MutableList<*>) {
            // Payloads are ignored here, so every update rebinds both texts and the colour.
            pViewHolder.bindData(deviceModel, score)
        }

        class ViewHolder(
                pView: View,
                pFlexibleAdapter: FlexibleAdapter<*>,
                pStickyHeader: Boolean = false)
            : FlexibleViewHolder(pView, pFlexibleAdapter, pStickyHeader) {

            companion object {
                private val testScoreColor = Color.parseColor("purple")
            }

            lateinit var deviceModelView: TextView

            lateinit var totalScoreView: TextView

            lateinit var resetButton: Button

            /**
             * The layout's original score colours are saved before any colour is set, because
             * recycled holders must be able to go back to them after night mode has been on.
             */
            lateinit var normalScoreColors: ColorStateList
            lateinit var testScoreColors: ColorStateList

            init {
                initView(pView)
            }

            private fun initView(pView: View) {
                deviceModelView = pView.findViewById(R.id.textViewDeviceModel)

                totalScoreView = pView.findViewById(R.id.textViewTotalScore)

                resetButton = pView.findViewById(R.id.buttonReset)

                normalScoreColors = totalScoreView.textColors
                testScoreColors = ColorStateList.valueOf(testScoreColor)

                // The holder itself receives clicks on the reset button.
                resetButton.setOnClickListener(this)
            }

            fun bindData(pDeviceModel: String, pScore: Int) {
                deviceModelView.text = pDeviceModel
                totalScoreView.text = pScore.toString()

                // The colour is set on every bind, both ways, so a recycled holder never keeps the
                // colour from its previous binding.
                if (NightModeHelper.isNightMode(totalScoreView.context)) {
                    totalScoreView.setTextColor(testScoreColors)
                } else {
                    totalScoreView.setTextColor(normalScoreColors)
                }
            }
        }
    }

    /**
     * Expandable category row whose sub-items are detail score rows; it shows an icon, name, score
     * and model name, plus an arrow showing whether it is expanded.
     */
    class ItemSIDScore(
            private val itemId: Int,
            private val scoreNameRes: Int,
            private val scoreIconRes: Int,
            private val score: Int,
            private val aiModelNameRes: Int)
        : AbstractExpandableItem<ItemSIDScore.ViewHolder, ItemBIDScore>() {

        companion object {
            private var layoutRes = R.layout.item_test_result_sid_score

            /**
             * Arrow pointing down while collapsed and up while expanded; the holder reads these
             * directly for both full and partial binds.
             */
            private var arrowDownRes = R.mipmap.test_result_ic_arrow_down
            private var arrowUpRes = R.mipmap.test_result_ic_arrow_up

            fun getLayoutRes() = layoutRes
        }

        init {
            setDraggable(false)
            isSelectable = false

            setSwipeable(false)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other)
                return true

            return other is ItemSIDScore && itemId == other.itemId
        }

        override fun hashCode() = itemId

        override fun toString() = "ItemSIDScore(mId=$itemId" +
                ", mScoreNameRes=$scoreNameRes" +
                ", mScoreIconRes=$scoreIconRes" +
                ", mScore=$score)"

        override fun getLayoutRes(): Int = Companion.layoutRes

        override fun createViewHolder(
                view: View,
                adapter: FlexibleAdapter<IFlexible<*>>)
                = ViewHolder(view, adapter)

        override fun bindViewHolder(
                pFlexibleAdapter: FlexibleAdapter<IFlexible<*>>,
                pViewHolder: ViewHolder,
                pPosition: Int,
                pPayloads: MutableList<*>) {
            // An empty payload list means a full bind; the current child count and expanded state
            // set the arrow's visibility and direction.
            if (pPayloads.isEmpty()) {
                pViewHolder.bindData(scoreIconRes, scoreNameRes, score, aiModelNameRes,
                        hasSubItems(), isExpanded())
            } else {
                // Partial updates only change the arrow, leaving the texts and colours as they
                // were.
                pViewHolder.updatePayloads(pPayloads)
            }

        }

        class ViewHolder(
                pView: View,
                pFlexibleAdapter: FlexibleAdapter<*>,
                pStickyHeader: Boolean = false)
            : ExpandableViewHolder(pView, pFlexibleAdapter, pStickyHeader) {

            companion object {
                private val testScoreColor = Color.parseColor("purple")
            }

            lateinit var imageViewIcon: ImageView

            lateinit var textViewSIDName: TextView
            lateinit var textViewSIDScore: TextView
            lateinit var textViewAIModelName: TextView

            lateinit var imageViewArrow: ImageView

            lateinit var normalScoreColors: ColorStateList
            lateinit var testScoreColors: ColorStateList

            init {
                initView(pView)
            }

            private fun initView(pView: View) {
                imageViewIcon = pView.findViewById(R.id.imageViewIcon)

                textViewSIDName = pView.findViewById(R.id.textViewSIDName)
                textViewSIDScore = pView.findViewById(R.id.textViewSIDScore)
                textViewAIModelName = pView.findViewById(R.id.textViewAIModelName)

                imageViewArrow = pView.findViewById(R.id.imageViewArrow)

                normalScoreColors = textViewSIDScore.textColors
                testScoreColors = ColorStateList.valueOf(testScoreColor)
            }

            fun bindData(pScoreIconRes: Int, pScoreNameRes: Int, pScore: Int, pAIModelNameRes: Int, pExpandable: Boolean, pExpanded: Boolean) {
                imageViewIcon.setImageResource(pScoreIconRes)

                textViewSIDName.setText(pScoreNameRes)
                textViewSIDScore.text = pScore.toString()
                textViewAIModelName.setText(pAIModelNameRes)

                // Rows with no sub-items hide the arrow with INVISIBLE instead of GONE, so the
                // layout keeps its space and these rows stay aligned with expandable ones.
                if (pExpandable) {
                    imageViewArrow.visibility = View.VISIBLE
                } else {
                    imageViewArrow.visibility = View.INVISIBLE
                }

                imageViewArrow.setImageResource(if (pExpanded)
                    ItemSIDScore.arrowUpRes
                else
                    ItemSIDScore.arrowDownRes)

                if (NightModeHelper.isNightMode(textViewSIDScore.context)) {
                    textViewSIDScore.setTextColor(testScoreColors)
                } else {
                    textViewSIDScore.setTextColor(normalScoreColors)
                }
            }

            /**
             * Payloads are applied in list order, so if both EXPANDED and COLLAPSED arrive
             * together, the last one decides the arrow; other payload values are skipped.
             */
            fun updatePayloads(pPayloads: List<*>) {
                for (payload in pPayloads) {
                    if (Payload.EXPANDED == payload) {
                        imageViewArrow.setImageResource(ItemSIDScore.arrowUpRes)
                    } else if (Payload.COLLAPSED == payload) {
                        imageViewArrow.setImageResource(ItemSIDScore.arrowDownRes)
                    }
                }
            }

            /**
             * Long clicks never collapse the row, so only a normal click toggles it.
             */
            override fun isViewCollapsibleOnLongClick() = false

            /**
             * Clicks on this row are passed on to the adapter's item click listener as well as
             * being handled as expand or collapse.
             */
            override fun shouldNotifyParentOnClick() = true
        }
    }

    /**
     * Detail score row shown under a category row; it binds only the name and score, not the icon.
     */
    class ItemBIDScore(
            private val itemId: Int,
            private val scoreNameRes: Int,
            private val scoreIconRes: Int,
            private val score: Int)
        : AbstractFlexibleItem<ItemBIDScore.ViewHolder>() {

        companion object {
            private var layoutRes = R.layout.item_test_result_bid_score

            fun getLayoutRes() = layoutRes
        }

        init {
            setDraggable(false)
            isSelectable = false

            setSwipeable(false)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other)
                return true

            return other is ItemBIDScore && itemId == other.itemId
        }

        override fun hashCode() = itemId

        override fun toString() = "ItemBIDScore(mId=$itemId" +
                ", mScoreNameRes=$scoreNameRes" +
                ", mScoreIconRes=$scoreIconRes" +
                ", mScore=$score)"

        override fun getLayoutRes(): Int = Companion.layoutRes

        override fun createViewHolder(
                view: View,
                adapter: FlexibleAdapter<IFlexible<*>>)
                = ViewHolder(view, adapter)

        override fun bindViewHolder(
                pFlexibleAdapter: FlexibleAdapter<IFlexible<*>>,
                pViewHolder: ViewHolder,
                pPosition: Int,
                pPayloads: MutableList<*>) {
            pViewHolder.bindData(scoreNameRes, score)
        }

        /**
         * This holder is built on the expandable holder type, although its item has no sub-items
         * of its own.
         */
        class ViewHolder(
                pView: View,
                pFlexibleAdapter: FlexibleAdapter<*>,
                pStickyHeader: Boolean = false)
            : ExpandableViewHolder(pView, pFlexibleAdapter, pStickyHeader) {

            companion object {
                private val testScoreColor = Color.parseColor("purple")
            }

            lateinit var textViewBIDName: TextView
            lateinit var textViewBIDScore: TextView

            lateinit var normalScoreColors: ColorStateList
            lateinit var testScoreColors: ColorStateList

            init {
                initView(pView)
            }

            private fun initView(pView: View) {
                textViewBIDName = pView.findViewById(R.id.textViewBIDName)
                textViewBIDScore = pView.findViewById(R.id.textViewBIDScore)

                normalScoreColors = textViewBIDScore.textColors
                testScoreColors = ColorStateList.valueOf(testScoreColor)
            }

            fun bindData(pScoreNameRes: Int, pScore: Int) {
                textViewBIDName.setText(pScoreNameRes)

                textViewBIDScore.text = pScore.toString()

                if (NightModeHelper.isNightMode(textViewBIDScore.context)) {
                    textViewBIDScore.setTextColor(testScoreColors)
                } else {
                    textViewBIDScore.setTextColor(normalScoreColors)
                }
            }
        }
    }

    /**
     * Lays out the rows vertically: it adds a top margin before each category row and a bottom
     * margin after the last row, and draws a thin divider above each detail row.
     */
    class ItemDecoration(pContext: Context) : RecyclerView.ItemDecoration() {
        companion object {
            val HORIZONTAL = LinearLayoutManager.HORIZONTAL
            val VERTICAL = LinearLayoutManager.VERTICAL

            val dividerRes = R.drawable.shape_rectangle_solid_ff202576_height_1dp
        }

        /**
         * The orientation and the left and right margins are never changed here, so rows get no
         * horizontal inset.
         */
        private var orientation = VERTICAL
        private var marginLeft = 0
        private var marginRight = 0
        private var marginTop = 0
        private var marginBottom = 0
        private var divider: Drawable? = null

        /**
         * Both vertical margins come from the same dimension resource, and the divider height is
         * read from its drawable's intrinsic height.
         */
        init {
            marginTop = pContext.resources.getDimensionPixelSize(R.dimen.view_margin_20)
            marginBottom = pContext.resources.getDimensionPixelSize(R.dimen.view_margin_20)
            divider = DrawableHelper.getDrawable(pContext, dividerRes)
        }

        /**
         * Row kinds are told apart by comparing the holder's view type with each item class's
         * layout resource.
         */
        override fun getItemOffsets(pOutRect: Rect, pView: View, pParent: RecyclerView, pState: RecyclerView.State) {
            val position: Int = pParent.getChildAdapterPosition(pView)
            val holder = pParent.getChildViewHolder(pView)
            val layoutRes = holder.itemViewType

            // This holds the index of the last row, not the item count: with 4 items it is 3.
            val itemCount = pParent.adapter!!.itemCount - 1

            // A view being removed or not yet bound has no adapter position (-1) and keeps the
            // offsets it was given.
            if (position == -1) {
                return
            }

            // The first row, whatever its kind, gets only the top margin.
            if (position == 0) {
                if (layoutRes == ItemToTalScore.getLayoutRes()) {
                    pOutRect.set(marginLeft, marginTop, marginRight, 0)
                } else {
                    pOutRect.set(marginLeft, marginTop, marginRight, 0)
                }
            } else if (position == itemCount) {
                // The last row also gets the bottom margin; a last row of any other kind keeps the
                // offsets it was given.
                if (layoutRes == ItemSIDScore.getLayoutRes()) {
                    pOutRect.set(marginLeft, marginTop, marginRight, marginBottom)
                } else if (layoutRes == ItemBIDScore.getLayoutRes()) {
                    // A detail row reserves space above it exactly as tall as the divider, which
                    // drawVertical paints into that gap.
                    pOutRect.set(marginLeft, divider!!.intrinsicHeight, marginRight, marginBottom)
                }
            } else if (layoutRes == ItemSIDScore.getLayoutRes()) {
                // For rows in the middle, category rows get the top margin and detail rows get the
                // divider height; a total-score row placed here gets no offset.
                pOutRect.set(marginLeft, marginTop, marginRight, 0)
            } else if (layoutRes == ItemBIDScore.getLayoutRes()) {
                pOutRect.set(marginLeft, divider!!.intrinsicHeight, marginRight, 0)
            }
        }

        /**
         * Nothing is drawn until a layout manager is attached.
         */
        override fun onDraw(pCanvas: Canvas, pParent: RecyclerView, pState: RecyclerView.State) {
            if (pParent.layoutManager == null) {
                return
            }

            drawVertical(pCanvas, pParent)
        }

        override fun onDrawOver(pCanvas: Canvas, pParent: RecyclerView, pState: RecyclerView.State) {

        }

        /**
         * Paints each detail row's divider into the top gap that getItemOffsets reserved for it.
         */
        private fun drawVertical(pCanvas: Canvas, pParent: RecyclerView) {
            pCanvas.save()

            val left: Int
            val right: Int

            // When the list clips to its padding, dividers span only the padded width and are
            // clipped to the padded area, so they do not draw over the padding.
            if (pParent.clipToPadding) {
                left = pParent.paddingLeft
                right = pParent.width - pParent.paddingRight
                pCanvas.clipRect(left, pParent.paddingTop, right, pParent.height - pParent.paddingBottom)
            } else {
                left = 0
                right = pParent.width
            }

            // Only children currently attached are visited, so off-screen rows cost nothing.
            for (i in 0 until pParent.childCount) {
                val view = pParent.getChildAt(i)
                val position: Int = pParent.getChildAdapterPosition(view)
                val holder = pParent.getChildViewHolder(view)
                val layoutRes = holder.itemViewType

                if (position == -1) {
                    continue
                }

                // Only detail rows draw a divider; total-score and category rows rely on margins
                // alone.
                if (layoutRes == ItemBIDScore.getLayoutRes()) {
                    val bounds = Rect()
                    pParent.getDecoratedBoundsWithMargins(view, bounds)

                    // The divider starts at the top of the decorated bounds and follows the view's
                    // translationY, so it moves with rows during item animations; with a divider 1
                    // px high, a row whose bounds start at 200 and that is shifted by 10.4 gets a
                    // divider from 210 to 211.
                    val top = bounds.top + Math.round(ViewCompat.getTranslationY(view))
                    val bottom = top + divider!!.intrinsicHeight

                    divider!!.setBounds(left, top, right, bottom)
                    divider!!.draw(pCanvas)
                }
            }

            // Restores the canvas saved at the start, undoing the padding clip before other
            // decorations draw.
            pCanvas.restore()
        }
    }
}

/*
 * Supplies a RecyclerView with carousel cards built from CardCarouselModel items and sizes each
 * item as it binds. onCreateViewHolder picks the tablet or phone layout from DeviceInfo and stores
 * that choice in isTablet, which onBindViewHolder then reads, so a holder has to be created before
 * it is bound. With one card the container stretches to the full width; with several, each card
 * gets a fraction of the screen width and the shared highestHeight, measured once per list from
 * every model's texts. Tapping a card runs its onAction, and its close button runs onClose and
 * then asks the callback to reload.
 */
package com.belvofen.fulcrum.app

import android.content.Context
import android.os.Trace
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.util.DeviceInfo

class CardCarouselAdapter(
    private val context: Context,
    private val callback: CarouselAdapterCallback,
) : RecyclerView.Adapter<CardCarouselAdapter.CardCarouselViewHolder>() {

    /**
     * Backs getItemCount and every bind; only updateList replaces it.
     */
    private var cardCarouselSubTitles: List<CardCarouselModel> = listOf()
    /**
     * Filled on the first multi-card bind and reset by updateList, so each new list is measured
     * again.
     */
    private var highestHeight = 0
    /**
     * Written in each onCreateViewHolder and read in onBindViewHolder to choose the width
     * dimension for two-card tablets.
     */
    private var isTablet = false
    /**
     * Every measured text height in getHeightOfLargestDescription is multiplied by this factor.
     */
    private val densityValue: Double = 1.5

    class CardCarouselViewHolder(
        private val view: View,
        private val callback: CarouselAdapterCallback,
        private val isTablet: Boolean,
    ) : RecyclerView.ViewHolder(view), View.OnClickListener {
        /**
         * Null until the first bindCard, so a tap before then does nothing.
         */
        private var cardCarouselModel: CardCarouselModel? = null

        init {
            view.setOnClickListener(this)
        }

        fun bindCard(cardModel: CardCarouselModel) {
            this.cardCarouselModel = cardModel
            view.findViewById<TextView>(R.id.subTitleTextView).text = cardModel.footer
            view.findViewById<TextView>(R.id.nextStepTextView).text = cardModel.title
            view.findViewById<TextView>(R.id.titleTextView).text = cardModel.body
            // The icon is set only when the tablet layout was inflated.
            if (isTablet) {
                view.findViewById<ImageView>(R.id.imageIcon).setImageResource(cardModel.icon)
            }

            // The listener reads cardCarouselModel when clicked, so a recycled holder acts on its
            // current card; onClose runs before reloadCardCarousel.
            view.findViewById<ImageButton>(R.id.btnClose).setOnClickListener {
                cardCarouselModel?.onClose?.invoke()
                callback.reloadCardCarousel()
            }
        }

        override fun onClick(v: View) {
            cardCarouselModel?.onAction?.invoke()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardCarouselViewHolder {
        isTablet = DeviceInfo.isTablet(context.resources)
        // Marks the inflation in system traces; beginSection and endSection must pair on this
        // thread.
        Trace.beginSection("CardCarouselAdapter#inflateItemView")
        val view = if (isTablet) {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_card_carousel_tablet, parent, false)
        } else {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_card_carousel, parent, false)
        }
        Trace.endSection()
        return CardCarouselViewHolder(view, callback, isTablet)
    }

    override fun getItemCount(): Int = cardCarouselSubTitles.size

    override fun onBindViewHolder(holder: CardCarouselViewHolder, position: Int) {
        val cardCarouselModel = cardCarouselSubTitles[position]
        // A spec of 0 is UNSPECIFIED with size 0, so the card measures at its natural size.
        holder.itemView.findViewById<MaterialCardView>(R.id.cardView).measure(0, 0)
        val cardLayoutParams = holder.itemView.layoutParams
        // One card: the container gets MATCH_PARENT width and keeps its own height, and the item
        // view's params stay unchanged.
        if (isOneCardCarousel()) {
            val cardCarouselLayout = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                holder.itemView.findViewById<FrameLayout>(R.id.container).layoutParams.height,
            )
            holder.itemView.findViewById<FrameLayout>(R.id.container).layoutParams =
                cardCarouselLayout
        } else {
            // Screen width in pixels, not the RecyclerView's width.
            val width: Int = context.resources.displayMetrics.widthPixels

            val cardWidthValue = TypedValue()
            // Only a tablet showing exactly two cards uses the 50 dimension; every other
            // multi-card case uses the 74 one.
            if (isTablet && cardCarouselSubTitles.size == 2) {
                holder.itemView.context.resources.getValue(
                    R.dimen.card_width_percentage50,
                    cardWidthValue,
                    true,
                )
            } else {
                holder.itemView.context.resources.getValue(
                    R.dimen.card_width_percentage74,
                    cardWidthValue,
                    true,
                )
            }
            // getFloat needs a float-typed dimension. If it held 0.74 on a 1080 px screen, the
            // width would be (1080 * 0.74).toInt() = 799.
            cardLayoutParams.width = (width * cardWidthValue.getFloat()).toInt()
            // Measured only on the first multi-card bind after updateList, using this holder's
            // views for all models; later binds reuse the result.
            if (highestHeight <= 0) {
                calculateHeight(cardLayoutParams, holder)
            }
            // Every card in the list takes the tallest height.
            cardLayoutParams.height = highestHeight
            holder.itemView.layoutParams = cardLayoutParams
        }
        // Applies to the last card whether the list holds one card or several; an empty list gives
        // -1 and never matches.
        if (isLastCarouselCard(position)) {
            val cardLayoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            )
            val margin = holder.itemView.context.resources.getDimension(R.dimen.margin_8).toInt()
            val bottomMargin = holder.itemView.context.resources.getDimension(R.dimen.margin_10)
                .toInt()
            cardLayoutParams.setMargins(
                margin,
                bottomMargin,
                margin,
                bottomMargin,
            )
            holder.itemView.findViewById<MaterialCardView>(R.id.cardView).layoutParams =
                cardLayoutParams
        }
        // Binding comes after sizing, and it also restores the texts that calculateHeight wrote
        // into this holder's views.
        holder.bindCard(cardCarouselModel)
    }

    /**
     * Adds each model's three measured text heights to the card_height dimension and keeps the
     * largest sum in highestHeight. It overwrites the holder's TextViews while measuring.
     */
    private fun calculateHeight(
        cardLayoutParams: ViewGroup.LayoutParams,
        holder: CardCarouselViewHolder,
    ) {
        for (cardCarouselModel in cardCarouselSubTitles) {
            // Each text is measured in the view bindCard puts it in: title in nextStepTextView,
            // footer in subTitleTextView, body in titleTextView.
            val nextStepTextHeight = getHeightOfLargestDescription(
                cardLayoutParams.width,
                cardCarouselModel.title,
                holder.itemView.findViewById<MaterialCardView>(R.id.cardView)
                    .findViewById<TextView>(R.id.nextStepTextView),
            )

            val footerTextHeight = getHeightOfLargestDescription(
                cardLayoutParams.width,
                cardCarouselModel.footer,
                holder.itemView.findViewById<MaterialCardView>(R.id.cardView)
                    .findViewById<TextView>(R.id.subTitleTextView),
            )

            val descriptionTextHeight = getHeightOfLargestDescription(
                cardLayoutParams.width,
                cardCarouselModel.body,
                holder.itemView.findViewById<MaterialCardView>(R.id.cardView)
                    .findViewById<TextView>(R.id.titleTextView),
            )
            // Example: a card_height of 100 px plus texts of 72, 36 and 108 gives 316.
            val sumOfAllTextViewHeight =
                holder.itemView.context.resources.getDimension(R.dimen.card_height)
                    .toInt() + nextStepTextHeight + footerTextHeight + descriptionTextHeight
            // Only ever raises the value, so the tallest model wins.
            if (sumOfAllTextViewHeight > highestHeight) {
                highestHeight = sumOfAllTextViewHeight
            }
        }
    }

    /**
     * Sets the text and measures it at most the card width wide with unbounded height, so the text
     * wraps. Then it scales the result: a measuredHeight of 48 gives (48 * 1.5).toInt() = 72.
     */
    private fun getHeightOfLargestDescription(
        cardLayoutParamsWidth: Int,
        itemText: String,
        textView: TextView,
    ): Int {
        textView.text = itemText
        textView.measure(
            View.MeasureSpec.makeMeasureSpec(cardLayoutParamsWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )
        return (textView.measuredHeight * densityValue).toInt()
    }

    private fun isOneCardCarousel() = cardCarouselSubTitles.size == 1

    private fun isLastCarouselCard(position: Int) = position == cardCarouselSubTitles.size - 1

    /**
     * Does not notify the adapter. Resets highestHeight so the next bind measures the new list.
     */
    fun updateList(newCardCarouselSubTitles: List<CardCarouselModel>) {
        // The caller's list is kept as given, not copied.
        this.cardCarouselSubTitles = newCardCarouselSubTitles
        highestHeight = 0
    }
}

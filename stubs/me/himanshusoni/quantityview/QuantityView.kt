// Stand-in for the quantity picker widget (not served by any registry): minus, count, plus.
package me.himanshusoni.quantityview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

class QuantityView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface OnQuantityChangeListener {
        fun onQuantityChanged(oldQuantity: Int, newQuantity: Int, programmatically: Boolean)
        fun onLimitReached()
    }

    /**
     * This stub fixes the minimum at 0 and has no maximum. The real widget sets both limits from
     * attributes and calls onLimitReached past either of them.
     */
    private val minQuantity = 0
    private val countView = TextView(context)
    private var listener: OnQuantityChangeListener? = null

    private var count = minQuantity

    var quantity: Int
        get() = count
        set(value) = change(value, true)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(Button(context).apply {
            text = "-"
            setOnClickListener { change(quantity - 1, false) }
        })
        countView.gravity = Gravity.CENTER
        countView.minEms = 3
        countView.text = quantity.toString()
        addView(countView)
        addView(Button(context).apply {
            text = "+"
            setOnClickListener { change(quantity + 1, false) }
        })
    }

    private fun change(newQuantity: Int, programmatically: Boolean) {
        if (newQuantity < minQuantity) {
            listener?.onLimitReached()
            return
        }
        val old = count
        count = newQuantity
        countView.text = newQuantity.toString()
        listener?.onQuantityChanged(old, newQuantity, programmatically)
    }

    fun setOnQuantityChangeListener(listener: OnQuantityChangeListener) {
        this.listener = listener
    }
}

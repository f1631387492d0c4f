// Stand-in for the multi-line radio group widget (not served by any registry): radio buttons laid
// out in several rows, one checked at a time.
package com.whygraphics.multilineradiogroup

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton

class MultiLineRadioGroup(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface OnCheckedChangeListener {
        fun onCheckedChanged(group: ViewGroup, button: RadioButton)
    }

    private val buttons = mutableListOf<RadioButton>()
    private var listener: OnCheckedChangeListener? = null

    init {
        orientation = VERTICAL
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        collectButtons(this)
    }

    // The rows are plain layouts: the buttons are found at any depth.
    private fun collectButtons(group: ViewGroup) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is RadioButton) {
                buttons.add(child)
                child.setOnCheckedChangeListener { button, isChecked ->
                    if (isChecked) {
                        buttons.filter { it !== button }.forEach { it.isChecked = false }
                        listener?.onCheckedChanged(this, button as RadioButton)
                    }
                }
            } else if (child is ViewGroup) {
                collectButtons(child)
            }
        }
    }

    fun check(id: Int) {
        buttons.find { it.id == id }?.isChecked = true
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        this.listener = listener
    }
}

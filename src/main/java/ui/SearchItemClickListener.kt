package ui

import android.view.View
import android.widget.AdapterView
import meteor.test.and.grade.internet.connection.speed.SearchCardView

/**
 * Hands the tapped suggestion to the card's itemClick.
 */
class SearchItemClickListener(private val view: SearchCardView) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, v: View?, position: Int, id: Long) {
        parent.getItemAtPosition(position)?.let { view.itemClick?.invoke(it) }
    }
}

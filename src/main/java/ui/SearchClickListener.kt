package ui

import android.view.View
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import meteor.test.and.grade.internet.connection.speed.SearchCardView

/**
 * 0: the exit button closes the search card; 1: the clear button empties the search text.
 */
class SearchClickListener(private val view: SearchCardView, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> view.closeClick?.invoke()
            else -> (view.binding.fourth as AppCompatAutoCompleteTextView).setText("")
        }
    }
}

package ui

import android.view.KeyEvent
import android.widget.TextView
import meteor.test.and.grade.internet.connection.speed.SearchCardView

/**
 * Hands the search field's editor actions to the card's editorActionListener.
 */
class SearchEditorActionListener(private val view: SearchCardView) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        view.editorActionListener?.invoke(v, actionId, event)
        return false
    }
}

/*
 * Hides the soft keyboard for the text view on any editor action, ignoring the action id and key
 * event.
 */
package app.coverage3

import android.view.KeyEvent
import android.widget.TextView
import app.common.AppUtils

object KeyboardHideAction : (TextView?, Int, KeyEvent?) -> Unit {
    override fun invoke(textView: TextView?, actionId: Int, event: KeyEvent?) {
        AppUtils.hideKeyboard(textView)
    }
}

package app.coverage3

import android.view.View
import androidx.appcompat.app.AlertDialog
import meteor.test.and.grade.internet.connection.speed.R

/**
 * Explains the network types of the filter dialog.
 */
object InfoIconClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        AlertDialog.Builder(v.context)
            .setMessage(R.string.coverage_network_types_info)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}

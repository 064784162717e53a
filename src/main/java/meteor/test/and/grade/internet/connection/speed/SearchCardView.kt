/*
 * Inflates a search layout into this card and keeps its root card, clear image, exit button and
 * autocomplete field in a Quadruple. The field's editor, item-click and text events, plus both
 * button clicks, go to listener objects that each receive this view. The adapter, hint and color
 * setters write straight to the autocomplete field, so they depend on binding already being
 * assigned. The init block builds binding first and then applies the XML attributes through those
 * setters. Hiding the view empties the search text.
 */
package meteor.test.and.grade.internet.connection.speed

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import coverage.SearchAdapter
import tuple.Quadruple
import app.ui.ResourceIds
import ui.SearchClickListener
import ui.SearchEditorActionListener
import ui.SearchItemClickListener
import app.ui.SearchTextWatcher

/**
 * Custom view that represents a search view.
 * Has configurable attributes for the hint text of the search textview and for the text colors.
 */
class SearchCardView(context: Context, attrs: AttributeSet?) :
    CardView(context, attrs, 0) {

    companion object {
        /**
         * Passed as both the default style attribute and the default style resource, so neither
         * one applies; it is also the base index for the two color attributes.
         */
        const val DEFAULT_ZERO = 0
    }

    /**
     * The setter hands the same adapter to the autocomplete field (binding.fourth), so the
     * suggestions change whenever this property is reassigned.
     */
    var adapter: SearchAdapter? = null
        set(value) {
            field = value
            (binding.fourth as AppCompatAutoCompleteTextView).setAdapter(adapter)
        }

    /**
     * Holds the root card, clear image, exit button and autocomplete field, in that order; every
     * cast in this class depends on that slot order.
     */
    lateinit var binding: Quadruple

    /**
     * Callback hooks that outside code assigns; this class only stores them.
     */
    var itemClick: ((Any) -> Unit)? = null
    var closeClick: (() -> Unit)? = null
    var editorActionListener: ((v: TextView?, actionId: Int, event: KeyEvent?) -> Unit)? = null

    var hintText: String = ""
        set(value) {
            field = value
            (binding.fourth as AppCompatAutoCompleteTextView).hint = value
        }

    /**
     * The initializer sets the backing field without running the setter, so nothing touches
     * binding before init assigns it.
     */
    var textColor: Int = Color.BLACK
        set(value) {
            field = value
            (binding.fourth as AppCompatAutoCompleteTextView).setTextColor(value)
        }

    var hintTextColor: Int = Color.DKGRAY
        set(value) {
            field = value
            (binding.fourth as AppCompatAutoCompleteTextView).setHintTextColor(value)
        }

    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.layout_search_view, this, false)
        addView(view)

        // Look up the child views, failing if one of them is missing
        val clearButton = view.findViewById<View>(R.id.clearButton) as AppCompatImageView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.clearButton)
            )
        val exitButton = view.findViewById<View>(R.id.exitButton) as AppCompatImageButton?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.exitButton)
            )
        val searchTextView =
            view.findViewById<View>(R.id.searchTextView) as AppCompatAutoCompleteTextView?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(R.id.searchTextView)
                )
        // The cast throws ClassCastException unless the layout's root is a CardView. Binding must
        // be set here, before the attribute block below runs the property setters.
        binding = Quadruple(view as CardView, clearButton, exitButton, searchTextView)

        // Set listeners
        (binding.fourth as AppCompatAutoCompleteTextView).setOnEditorActionListener(SearchEditorActionListener(this))
        (binding.fourth as AppCompatAutoCompleteTextView).onItemClickListener = SearchItemClickListener(this)
        (binding.fourth as AppCompatAutoCompleteTextView).addTextChangedListener(SearchTextWatcher(this))
        (binding.third as AppCompatImageButton).setOnClickListener(
            SearchClickListener(
                this,
                0
            )
        )
        (binding.second as AppCompatImageView).setOnClickListener(
            SearchClickListener(
                this,
                1
            )
        )

        // Get custom configurations
        val styledAttrs = context.obtainStyledAttributes(
            attrs,
            ResourceIds.tabAttrIds, DEFAULT_ZERO, DEFAULT_ZERO
        )
        // hintText is replaced only when the attribute is present; otherwise it keeps its empty
        // default.
        if (styledAttrs.hasValue(0) == true) {
            hintText = styledAttrs.getString(0)!!
        }
        // Indexes 1 and 2 read colors with the current value as the fallback, so the setters
        // always run and apply black and dark gray when the attributes are absent.
        textColor = styledAttrs.getColor(DEFAULT_ZERO + 1, textColor)
        hintTextColor = styledAttrs.getColor(DEFAULT_ZERO + 2, hintTextColor)

        setBackgroundColor(resources.getColor(android.R.color.transparent))
        // Recycled only after all three reads, because a TypedArray cannot be read once it is
        // recycled.
        styledAttrs.recycle()
    }

    /**
     * Clears the search text when the view becomes hidden.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            // Guards against a visibility change that arrives before init assigns binding, since
            // reading binding then would throw.
            if (::binding.isInitialized) {
                (binding.fourth as AppCompatAutoCompleteTextView?)?.setText("")
            }
        }
    }
}

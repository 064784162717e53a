package app.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import meteor.test.and.grade.internet.connection.speed.SearchCardView;

public final class SearchTextWatcher implements TextWatcher {

    public final SearchCardView searchCardView;

    public SearchTextWatcher(SearchCardView view) {
        this.searchCardView = view;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // A null Editable also counts as empty here.
        boolean empty = TextUtils.isEmpty(editable);
        SearchCardView view = this.searchCardView;

        // Empty text hides the clear button with INVISIBLE, which keeps its layout space so the
        // field does not shift. Any text shows it with VISIBLE.
        if (empty) {
            ((AppCompatImageView) view.binding.second).setVisibility(View.INVISIBLE);
        } else {
            ((AppCompatImageView) view.binding.second).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the final text matters, so the before and on-change hooks do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}

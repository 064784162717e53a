package swipe;

import android.app.Activity;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import adapters.HistoryAdapter;

/**
 * A history row swiped to either side is deleted.
 */
public class SwipeCallback extends ItemTouchHelper.SimpleCallback {

    public final HistoryAdapter adapter;

    public SwipeCallback(HistoryAdapter adapter, Activity activity) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.removeItem(viewHolder.getAdapterPosition());
    }
}

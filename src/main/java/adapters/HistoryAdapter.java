package adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import listeners.FragmentListener;
import listeners.PermissionListener;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;
import model.SpeedTestResultItem;

/**
 * The history rows. A tap opens the test's details (request 4000); a removed row is handed to the
 * item's callback, which deletes it from the database.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    public List<SpeedTestResultItem> items = new ArrayList<>();
    public final PermissionListener resultListener;
    public final FragmentListener fragmentListener;

    public HistoryAdapter(PermissionListener resultListener, FragmentListener fragmentListener) {
        this.resultListener = resultListener;
        this.fragmentListener = fragmentListener;
    }

    public void submitList(List<SpeedTestResultItem> list) {
        items = list;
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        SpeedTestResultItem item = items.remove(position);
        notifyItemRemoved(position);
        if (item.callback != null) {
            item.callback.onTestResultRemoved(item.result);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SpeedTestResultItem item = items.get(position);
        item.callback = resultListener;
        holder.nameText.setText(item.result.name);
        holder.timeAgoText.setText(item.timeAgo);
        holder.valuesText.setText(holder.itemView.getContext().getString(R.string.history_row_values,
                item.result.downloadSpeed / 1000f, item.result.uploadSpeed / 1000f, item.result.latency));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = (Activity) fragmentListener;
                Intent intent = new Intent(activity, TestDetailsActivity.class);
                intent.putExtra("SPEEDTEST_ID", item.result.id);
                activity.startActivityForResult(intent, 4000);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView timeAgoText;
        public final TextView valuesText;

        public ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvName);
            timeAgoText = itemView.findViewById(R.id.tvTimeAgo);
            valuesText = itemView.findViewById(R.id.tvHistoryValues);
        }
    }
}

package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.performance.AppEntry;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import model.SpeedTestResult;

/**
 * The recommended apps under a speed test: each chosen app with its rating for the latest result
 * once results are ready, and an "add more" tile for any other item.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.RowHolder> {

    public interface AppClickListener {
        void onAppClick(int position, View icon, View name);
    }

    public interface AppActionListener {
        void onAddMoreClick();
    }

    public final int layoutRes;
    public final Context context;
    public final int screenWidth;
    public AppClickListener appClickListener;
    public AppActionListener appActionListener;
    public List<Object> items = new ArrayList<>();
    public boolean resultsReady;
    public SpeedTestResult latestResult;

    public AppListAdapter(int layoutRes, Context context, int screenWidth) {
        this.layoutRes = layoutRes;
        this.context = context;
        this.screenWidth = screenWidth;
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;
        public final CircularTextView rating;

        public RowHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.ivAppLogo);
            name = view.findViewById(R.id.appName);
            rating = view.findViewById(R.id.ctvPerformance);
        }
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        // three tiles fill the width
        view.setLayoutParams(new RecyclerView.LayoutParams(screenWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof AppEntry) {
            AppEntry entry = (AppEntry) item;
            holder.icon.setImageResource(entry.getIconResId(context));
            holder.name.setText(entry.appName);
            if (resultsReady && latestResult != null) {
                holder.rating.setPerformance(entry.getRating(latestResult));
                holder.rating.setVisibility(View.VISIBLE);
            } else {
                holder.rating.setVisibility(View.INVISIBLE);
            }
            holder.icon.setTransitionName("Icon_" + position);
            holder.name.setTransitionName("Name_" + position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appClickListener != null) {
                        appClickListener.onAppClick(holder.getAdapterPosition(), holder.icon, holder.name);
                    }
                }
            });
        } else {
            holder.icon.setImageResource(R.drawable.ic_add_app);
            holder.name.setText(R.string.add_more_apps);
            holder.rating.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appActionListener != null) {
                        appActionListener.onAddMoreClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

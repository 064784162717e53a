package data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import app.common.ThemeColors;
import app.performance.PerformanceRating;

/**
 * Draws a result marker: a dot in the colour of its rating, with the result's name under it.
 */
public class MarkerIconFactory {

    private final float density;

    public MarkerIconFactory(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public BitmapDescriptor createIcon(String name, PerformanceRating rating) {
        String label = name == null ? "" : name;
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(12 * density);
        text.setColor(Color.DKGRAY);
        float radius = 8 * density;
        int width = (int) Math.max(2 * radius + 2, text.measureText(label) + 2);
        int height = (int) (2 * radius + 2 + (label.isEmpty() ? 0 : text.getTextSize() + 2));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        dot.setColor(rating == null ? Color.GRAY : ThemeColors.INSTANCE.getColorForPerformance(rating));
        canvas.drawCircle(width / 2f, radius + 1, radius, dot);
        if (!label.isEmpty()) {
            canvas.drawText(label, (width - text.measureText(label)) / 2f, height - 2, text);
        }
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}

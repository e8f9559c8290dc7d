/*
 * Compound view that inflates its own layout into itself and switches between a progress spinner
 * and an image, showing one and hiding the other. The constructor runs init, which must finish
 * first, because every other method uses the child views that init looks up. Clicks on the item go
 * to the overlay child, not to the container.
 */
package ers.clock_pro.custom_views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import ers.clock_pro.R;

public class FacialRecognitionItem extends ConstraintLayout {

    private ProgressBar loader;
    private ImageView img;
    private View overlay;

    public FacialRecognitionItem(@NonNull Context context) {
        super(context);

        init(context, null);
    }

    /**
     * attrs is accepted but never read. Inflating with attachToRoot true makes this layout the
     * parent of the inflated children, which is why findViewById on this finds them.
     */
    private void init(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        LayoutInflater.from(context).inflate(
                R.layout.facial_recognition_item,
                this,
                true
        );

        loader = findViewById(R.id.fri_loader);
        img = findViewById(R.id.fri_image);
        overlay = findViewById(R.id.fri_overlay);
    }

    public void showLoading() {
        loader.setVisibility(VISIBLE);
        img.setVisibility(GONE);
    }

    public void hideLoading() {
        loader.setVisibility(GONE);
        img.setVisibility(VISIBLE);
    }

    public void setImageResource(int src) {
        img.setImageResource(src);
    }

    public void setBitmap(Bitmap src) {
        img.setImageBitmap(src);
    }

    /**
     * A listener registered on the item is attached to the overlay view, and the container itself
     * gets none.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        overlay.setOnClickListener(l);
    }
}

package rmn.androidscreenlibrary;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the screen-scaling library ASSL, which no registry serves. Layouts handed to it
 * are drawn in pixels for a design screen (designWidth x designHeight); it scales each view's
 * size, margins, paddings and text from that design size to the real screen. keepAspect scales
 * both axes by the smaller factor. Yscale() gives the vertical factor of the last scaling.
 */
public class ASSL {

    private static float xScale = 1f;
    private static float yScale = 1f;

    public ASSL(Activity activity, ViewGroup root, int designHeight, int designWidth, boolean keepAspect) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        xScale = metrics.widthPixels / (float) designWidth;
        yScale = metrics.heightPixels / (float) designHeight;
        if (keepAspect) {
            xScale = yScale = Math.min(xScale, yScale);
        }
        if (root != null) {
            scale(root);
        }
    }

    public static float Yscale() {
        return yScale;
    }

    private static void scale(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (params.width > 0) params.width = Math.round(params.width * xScale);
            if (params.height > 0) params.height = Math.round(params.height * yScale);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMargins(Math.round(margins.leftMargin * xScale), Math.round(margins.topMargin * yScale),
                        Math.round(margins.rightMargin * xScale), Math.round(margins.bottomMargin * yScale));
            }
        }
        view.setPadding(Math.round(view.getPaddingLeft() * xScale), Math.round(view.getPaddingTop() * yScale),
                Math.round(view.getPaddingRight() * xScale), Math.round(view.getPaddingBottom() * yScale));
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * Math.min(xScale, yScale));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scale(group.getChildAt(i));
            }
        }
    }
}

// Replacement for the clui toolbar: an androidx Toolbar with a centred middle title, menu helpers,
// a left view slot and a bottom divider line.
package com.chelun.libraries.clui.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.zaldelix.zcttl.R;

public class ClToolbar extends Toolbar {

    private final TextView middleTitleView;

    private final Paint dividerPaint = new Paint();

    private int dividerVisibility = View.VISIBLE;

    public ClToolbar(Context context) {
        this(context, null);
    }

    public ClToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        middleTitleView = new TextView(context);
        middleTitleView.setId(R.id.clui_toolbar_middle_title);
        middleTitleView.setSingleLine(true);
        middleTitleView.setEllipsize(TextUtils.TruncateAt.END);
        middleTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        middleTitleView.setTextColor(ContextCompat.getColor(context, R.color.clui_toolbar_title));
        middleTitleView.setMaxWidth(getResources().getDisplayMetrics().widthPixels / 2);
        addView(middleTitleView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        dividerPaint.setColor(ContextCompat.getColor(context, R.color.clui_toolbar_divider));
        setWillNotDraw(false);

        // A toolbar of this library is a "back" bar: without an icon from the layout it shows the back arrow.
        if (getNavigationIcon() == null) {
            setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
            setNavigationContentDescription(R.string.clui_toolbar_back);
        }
    }

    /** Sets the title shown in the middle of the bar. */
    public void setMiddleTitle(CharSequence title) {
        middleTitleView.setText(title);
    }

    /** Inflates the menu resource into the bar's menu. */
    public void addMenu(int menuRes) {
        inflateMenu(menuRes);
    }

    /** Shows or hides the menu item with this id (submenus included); unknown ids are ignored. */
    public void setMenuItemVisible(int id, boolean visible) {
        MenuItem item = getMenu().findItem(id);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /** Adds a view on the bar, placed by the given horizontal gravity and centred vertically. */
    public void addLeftView(View view, int gravity) {
        addView(view, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity | Gravity.CENTER_VERTICAL));
    }

    /** VISIBLE draws a 1px line along the bottom edge; INVISIBLE or GONE hide it. */
    public void setDividerVisibility(int visibility) {
        dividerVisibility = visibility;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dividerVisibility == View.VISIBLE) {
            canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), dividerPaint);
        }
    }
}

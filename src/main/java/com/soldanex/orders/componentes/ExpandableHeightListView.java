/*
 * ListView that, when expanded, measures itself with a huge AT_MOST height so all rows get laid
 * out. It then fixes its layout height to that result, so an enclosing scroll container scrolls
 * the whole list and the list does not scroll on its own.
 */
package com.soldanex.orders.componentes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/** ListView que, expandida, mede a altura de todas as linhas (para uso dentro de um ScrollView). */
public class ExpandableHeightListView extends ListView {
    private boolean expanded = false;

    public ExpandableHeightListView(Context context) {
        super(context);
    }

    public ExpandableHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Triggers a new measure pass so the new mode takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // A measure spec keeps its mode in the top two bits. Shifting MAX_VALUE right by 2
            // keeps the size within the remaining bits.
            int alturaTotal = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, alturaTotal);
            // The measured height stays in the layout params; calling setExpanded(false) later
            // does not reset it.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

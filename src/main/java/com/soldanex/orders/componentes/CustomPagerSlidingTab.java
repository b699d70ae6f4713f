/*
 * Tab strip bound to a ViewPager through setViewPager, which registers a page listener and builds
 * one equal-width child per adapter page. Scroll events store currentPosition and currentOffset
 * and redraw. Page selection also updates each tab's selected state and opacity. onDraw paints a
 * white 3dp bar along the bottom under the current tab, shifted by the scroll fraction so that it
 * slides between tabs. The adapter must be set on the pager before setViewPager is called, since
 * the tabs are built from it then.
 */
package com.soldanex.orders.componentes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Barra de abas de um ViewPager: uma aba por página (título do adapter, ou ícone quando o
 * adapter é um {@link IconTabProvider}), com um indicador sob a aba selecionada.
 */
public class CustomPagerSlidingTab extends LinearLayout {

    /**
     * When the pager's adapter implements this, each tab is an icon instead of a title.
     */
    public interface IconTabProvider {
        int getPageIconResId(int position);
    }

    private final Paint indicatorPaint = new Paint();
    /**
     * 3dp converted to pixels in the constructor.
     */
    private final int indicatorHeight;
    private ViewPager pager;
    private int currentPosition = 0;
    private float currentOffset = 0f;

    public CustomPagerSlidingTab(Context context) {
        this(context, null);
    }

    public CustomPagerSlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A ViewGroup skips onDraw by default; this enables it so the indicator gets painted.
        setWillNotDraw(false);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        indicatorPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left during a swipe, and positionOffset is the
                // fraction, from 0 to 1, moved toward the next page.
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                currentOffset = 0f;
                atualizarSelecao();
            }
        });
        criarAbas();
    }

    private void criarAbas() {
        // Clears any previous tabs, so rebuilding does not duplicate them. A null adapter leaves
        // the strip empty.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            View aba;
            if (adapter instanceof IconTabProvider) {
                ImageView icone = new ImageView(getContext());
                icone.setImageResource(((IconTabProvider) adapter).getPageIconResId(i));
                icone.setScaleType(ImageView.ScaleType.CENTER);
                aba = icone;
            } else {
                TextView titulo = new TextView(getContext());
                titulo.setText(adapter.getPageTitle(i));
                titulo.setGravity(Gravity.CENTER);
                titulo.setAllCaps(true);
                titulo.setTextColor(Color.WHITE);
                aba = titulo;
            }
            final int posicao = i;
            // Each listener captures its own index, so tapping a tab jumps the pager to that page.
            aba.setOnClickListener(v -> pager.setCurrentItem(posicao));
            // Zero width with weight 1 splits the strip equally among the tabs.
            addView(aba, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Starts on the pager's current page, which need not be page 0.
        currentPosition = pager.getCurrentItem();
        atualizarSelecao();
    }

    private void atualizarSelecao() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == currentPosition);
            // Unselected tabs are drawn at 60% opacity.
            getChildAt(i).setAlpha(i == currentPosition ? 1f : 0.6f);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0) return;
        // Clamps the index so that a position past the last tab still draws under the last one.
        View aba = getChildAt(Math.min(currentPosition, getChildCount() - 1));
        // Example: tabs 200px wide, position 0 with offset 0.5, gives an indicator from x=100 to
        // x=300.
        float esquerda = aba.getLeft() + currentOffset * aba.getWidth();
        canvas.drawRect(esquerda, getHeight() - indicatorHeight, esquerda + aba.getWidth(), getHeight(), indicatorPaint);
    }
}

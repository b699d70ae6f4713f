/*
 * Draws a bottom line under an empty area, with optional error or helper text below it, and sizes
 * the view entirely from its bottom padding. Setting an error or helper text stores it, lays it
 * out with a StaticLayout at the current width, and animates currentBottomLines towards the number
 * of lines needed. Each change to currentBottomLines recomputes a hidden extra bottom padding, and
 * onMeasure turns that padding into the view's height. onDraw paints the line in one of three
 * styles, chosen by error and enabled state, then paints the laid-out text below it. Error text
 * always wins over helper text.
 */
package com.soldanex.orders.componentes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.soldanex.orders.R;
import com.nineoldandroids.animation.ObjectAnimator;

public class MaterialDivider extends View {
    private final int floatingLabelTextSize;
    private final int innerComponentsSpacing;
    /**
     * Captured once, right after the text size is set, and reused for the padding height and the
     * text's vertical offset.
     */
    final Paint.FontMetrics fontMetrics;
    /**
     * Holds the last message laid out; it is not cleared when both texts become null, so onDraw
     * re-checks the texts before drawing it.
     */
    StaticLayout textLayout;
    private boolean attachedToWindow = false;
    private int minBottomLines;
    private float currentBottomLines;
    /**
     * Bottom padding added on top of whatever padding callers set; it is tracked separately so it
     * can be swapped out without losing the caller's part.
     */
    private int extraPaddingBottom;
    /**
     * Built lazily and reused for every later change.
     */
    ObjectAnimator bottomLinesAnimator;
    private final int errorColor;
    private String helperText;
    final TextPaint textPaint = new TextPaint(1);
    final Paint paint = new Paint(1);
    private String tempErrorText;
    private int baseColor;
    private final int minBottomTextLines;

    public MaterialDivider(Context context) {
        this(context, null);
    }

    public MaterialDivider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialDivider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setClickable(true);
        this.floatingLabelTextSize = this.getResources().getDimensionPixelSize(R.dimen.floating_label_text_size);
        this.innerComponentsSpacing = this.getResources().getDimensionPixelSize(R.dimen.inner_components_spacing);
        // Values are read by raw index, so each index must match the attribute's position in the
        // MaterialEditText styleable; reordering that declaration changes which value lands in
        // which field.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaterialEditText);
        this.baseColor = ta.getColor(2, Color.parseColor("#26000000"));
        this.errorColor = ta.getColor(6, Color.parseColor("#e7492E"));
        this.helperText = ta.getString(14);
        this.minBottomTextLines = ta.getInt(22, 0);
        String fontAsset = ta.getString(0);
        if (fontAsset != null) {
            this.textPaint.setTypeface(this.getCustomTypeface(fontAsset));
        }

        ta.recycle();
        this.setBackground(null);

        this.textPaint.setTextSize((float) this.floatingLabelTextSize);
        // Must follow setTextSize so the metrics describe the label size actually drawn.
        this.fontMetrics = this.textPaint.getFontMetrics();
        // Order matters: initPadding multiplies by currentBottomLines, which initMinBottomLines
        // sets first.
        this.initMinBottomLines();
        this.initPadding();
    }

    private Typeface getCustomTypeface(String fontName) {
        return Typeface.createFromAsset(this.getContext().getAssets(), fontName);
    }

    private void initPadding() {
        // Removes the previous extra amount so repeated calls replace it instead of stacking it.
        int paddingBottom = this.getPaddingBottom() - this.extraPaddingBottom;
        // Each text line takes its font height plus the spacing, plus one dp for the line itself;
        // for example, 24px per line and 2 lines give 48px plus one dp in pixels.
        this.extraPaddingBottom = (int) ((this.fontMetrics.descent - this.fontMetrics.ascent + (float) this.innerComponentsSpacing) * this.currentBottomLines) + this.getPixel(1);
        this.setPaddings(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), paddingBottom);
    }

    private int getPixel(int dimension) {
        return Utils.dp2px(this.getContext(), dimension);
    }

    /**
     * Adds the hidden extra on top of the given bottom padding; callers that want the extra kept
     * must go through this instead of setPadding.
     */
    public void setPaddings(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom + this.extraPaddingBottom);
    }

    /**
     * A positive minimum from the attributes wins; otherwise one line is reserved when an error or
     * helper text exists, else none. In the constructor only helperText can be set here.
     */
    private void initMinBottomLines() {
        boolean hasMessage = this.tempErrorText != null || this.helperText != null;
        int min;
        if (this.minBottomTextLines > 0) {
            min = this.minBottomTextLines;
        } else if (hasMessage) {
            min = 1;
        } else {
            min = 0;
        }

        this.minBottomLines = min;
        this.currentBottomLines = (float) this.minBottomLines;
    }

    public void setBaseColor(int baseColor) {
        this.baseColor = baseColor;
    }

    public float getCurrentBottomLines() {
        return this.currentBottomLines;
    }

    /**
     * Called by name through the "currentBottomLines" animator on each frame, so renaming it or
     * its getter breaks the animation; each call resizes the padding.
     */
    public void setCurrentBottomLines(float currentBottomLines) {
        this.currentBottomLines = currentBottomLines;
        this.initPadding();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attachedToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.attachedToWindow = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Re-lays the text once the window has focus, by which point getWidth() reflects the
        // laid-out width.
        if (hasWindowFocus) {
            this.adjustBottomLines();
        }

    }

    /**
     * The desired line count is the text's wrapped line count, raised to minBottomTextLines if
     * that is larger; with no text it falls back to minBottomLines.
     */
    private void adjustBottomLines() {
        int desiredBottomLines = this.minBottomLines;
        if (this.tempErrorText != null) {
            this.textLayout = new StaticLayout(this.tempErrorText, this.textPaint, this.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            desiredBottomLines = Math.max(this.textLayout.getLineCount(), this.minBottomTextLines);
        } else if (this.helperText != null) {
            this.textLayout = new StaticLayout(this.helperText, this.textPaint, this.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            desiredBottomLines = Math.max(this.textLayout.getLineCount(), this.minBottomTextLines);
        }

        // Animators only run while attached; when detached the value snaps straight to the minimum
        // instead.
        if (this.attachedToWindow) {
            this.getBottomLinesAnimator((float) desiredBottomLines).start();
        } else {
            this.currentBottomLines = (float) this.minBottomLines;
        }

    }

    /**
     * With a single target value, the animation starts from the value getCurrentBottomLines
     * returns. end() jumps any running animation to its end value before the target is replaced.
     */
    private ObjectAnimator getBottomLinesAnimator(float desiredBottomLines) {
        if (this.bottomLinesAnimator == null) {
            this.bottomLinesAnimator = ObjectAnimator.ofFloat(this, "currentBottomLines", new float[]{desiredBottomLines});
        } else {
            this.bottomLinesAnimator.end();
            this.bottomLinesAnimator.setFloatValues(new float[]{desiredBottomLines});
        }

        return this.bottomLinesAnimator;
    }

    public String getHelperText() {
        return this.helperText;
    }

    public void setHelperText(CharSequence helperText) {
        this.helperText = helperText == null ? null : helperText.toString();
        // Redraws for the new text, then starts the resize towards its line count.
        this.postInvalidate();
        this.adjustBottomLines();
    }

    public CharSequence getError() {
        return this.tempErrorText;
    }

    public void setError(CharSequence tempErrorText) {
        this.tempErrorText = tempErrorText == null ? null : tempErrorText.toString();
        this.postInvalidate();
        this.adjustBottomLines();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Top edge of the bottom padding, in scrolled coordinates; both the line and the text are
        // placed relative to it.
        int baseTop = this.getScrollY() + this.getHeight() - this.getPaddingBottom();
        float tX;
        float largura;
        if (this.tempErrorText != null) {
            this.paint.setColor(this.errorColor);
            tX = (float) this.getScrollX();
            largura = (float) this.getWidth();
            canvas.drawRect(tX, (float) baseTop, largura + (float) this.getScrollX(), (float) baseTop + (float) this.getPixel(2), this.paint);
        } else if (!this.isEnabled()) {
            // Keeps the RGB channels of baseColor and replaces its alpha with a fixed one, so the
            // dashes fade the base color.
            this.paint.setColor(this.baseColor & 16777215 | 1140850688);
            tX = (float) this.getPixel(1);

            // Dashes are one dp long and start every three dp; with one dp equal to 3px, they are
            // 3px long and 9px apart.
            for (float drawnLen = 0.0F; drawnLen < (float) this.getWidth(); drawnLen += tX * 3.0F) {
                canvas.drawRect((float) this.getScrollX() + drawnLen, (float) baseTop, (float) this.getScrollX() + drawnLen + tX, (float) baseTop + (float) this.getPixel(1), this.paint);
            }
        } else {
            this.paint.setColor(this.baseColor);
            tX = (float) this.getScrollX();
            largura = (float) this.getWidth();
            canvas.drawRect(tX, (float) baseTop, largura + (float) this.getScrollX(), (float) baseTop + (float) this.getPixel(1), this.paint);
        }

        float textHeight = (float) this.floatingLabelTextSize;
        // Ascent is negative, so this shrinks the label size by the font's ascent-to-descent span;
        // the text is shifted up by the result.
        textHeight += this.fontMetrics.ascent + this.fontMetrics.descent;
        if (this.textLayout != null) {
            tX = (float) this.getScrollX();
            float translateY;
            if (this.tempErrorText != null) {
                this.textPaint.setColor(this.errorColor);
                canvas.save();
                translateY = (float) baseTop + (float) this.innerComponentsSpacing - textHeight;
                canvas.translate(tX, translateY);
                this.textLayout.draw(canvas);
                canvas.restore();
            } else if (!TextUtils.isEmpty(this.helperText)) {
                this.textPaint.setColor(this.baseColor);
                canvas.save();
                translateY = (float) baseTop + (float) this.innerComponentsSpacing - textHeight;
                canvas.translate(tX, translateY);
                this.textLayout.draw(canvas);
                canvas.restore();
            }
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = this.measureHeight(heightMeasureSpec);
        this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // 1073741824 and -2147483648 are MeasureSpec.EXACTLY and AT_MOST. Exact specs are used as
        // given, AT_MOST caps the bottom padding at the spec size, and UNSPECIFIED uses the bottom
        // padding alone.
        if (specMode != 1073741824) {
            int totalHeight = this.getPaddingBottom();
            if (specMode == -2147483648) {
                return Math.min(totalHeight, specSize);
            }

            return totalHeight;
        }

        return specSize;
    }
}

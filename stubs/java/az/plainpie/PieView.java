// Stand-in for az.plainpie.PieView (zurche/plain-pie, served only by JitPack): a round chart that
// fills the given percentage of a circle and writes a text (e.g. "75,0%") in its inner disc.
// Only the members the app calls.
package az.plainpie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class PieView extends View {
    private final Paint fundo = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fatia = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint interno = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint texto = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF area = new RectF();
    private float percentage = 0f;
    private String innerText = "";

    public PieView(Context context) {
        this(context, null);
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fundo.setColor(Color.LTGRAY);
        fatia.setColor(Color.parseColor("#1565C0"));
        interno.setColor(Color.WHITE);
        texto.setColor(Color.BLACK);
        texto.setTextAlign(Paint.Align.CENTER);
        setPercentageTextSize(24);
    }

    public void setmPercentage(float percentage) {
        this.percentage = Math.max(0f, Math.min(100f, percentage));
        invalidate();
    }

    public void setInnerText(String innerText) {
        this.innerText = innerText;
        invalidate();
    }

    public void setInnerBackgroundColor(int color) {
        interno.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        texto.setColor(color);
        invalidate();
    }

    public void setPercentageTextSize(float sp) {
        texto.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float lado = Math.min(getWidth(), getHeight());
        area.set((getWidth() - lado) / 2f, (getHeight() - lado) / 2f, (getWidth() + lado) / 2f, (getHeight() + lado) / 2f);
        canvas.drawOval(area, fundo);
        canvas.drawArc(area, -90f, 360f * percentage / 100f, true, fatia);
        canvas.drawCircle(area.centerX(), area.centerY(), lado * 0.4f, interno);
        canvas.drawText(innerText, area.centerX(), area.centerY() - (texto.descent() + texto.ascent()) / 2f, texto);
    }
}

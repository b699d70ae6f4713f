/*
 * Draws one promissory note in landscape on a 1166×576 canvas and returns it rotated to portrait,
 * 576 wide and 1166 tall, the width NotaPromissoriaPrinter slices. The solid frame is painted
 * first, then the vertical flag header in the left strip, then dashed writing grids with labels
 * and note values. Client name and address are wrapped through drawWrappedText. All positions are
 * fixed pixels that depend on each other, so moving a box means rechecking its labels,
 * right-aligned values and wrap widths.
 */
package com.soldanex.orders.printer.lib.nota_promissoria;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.soldanex.orders.R;

import org.apache.commons.lang3.StringUtils;

public class NotaPromissoriaTemplate {
    private final Resources resources;

    public NotaPromissoriaTemplate(Resources resources) {
        this.resources = resources;
    }

    public Bitmap createBitmap(NotaPromissoria notaPromissoria) {
        final Bitmap bmp = Bitmap.createBitmap(1166, 576, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);

        canvas.drawColor(Color.WHITE);

        // Frame and header come first; the header restores the canvas after rotating, so every
        // later coordinate is unrotated.
        desenharLinhas(canvas);

        desenharCabecalhoRepublica(canvas);

        Paint paint;

        // Grade tracejada
        paint = new Paint();
        // One pixel on and one off, giving the grids a dotted ruled look.
        paint.setPathEffect(new DashPathEffect(new float[]{1, 1}, 1));

        // Nine rows from y=30 to y=110 every 10 px; the box's left side is the solid x=70 line
        // from desenharLinhas.
        for (int i = 30; i <= 110; i+=10) {
            canvas.drawLine(70, i, 570, i, paint);
        }

        canvas.drawLine(570, 30, 570, 110, paint);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(32);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        canvas.drawText("NOTA PROMISSÓRIA", 90, 64, paint);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(26);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // Right-aligned so the number ends at x=545, inside the box edge at 570, whatever its
        // length.
        canvas.drawText(notaPromissoria.numero, 545, 60, paint);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(24);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("Número: " + notaPromissoria.numeroAtendimento, 90, 100, paint);


        // Grade tracejada
        paint = new Paint();
        paint.setPathEffect(new DashPathEffect(new float[]{1, 1}, 1));

        // The second box spans x=604 to 1122 with the same nine dashed rows.
        canvas.drawLine(604, 30, 604, 110, paint);

        for (int i = 30; i <= 110; i+=10) {
            canvas.drawLine(604, i, 1122, i, paint);
        }

        canvas.drawLine(1122, 30, 1122, 110, paint);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(26);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        canvas.drawText("Vencimento", 620, 60, paint);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(26);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // Due date and amount are right-aligned at x=1105 so they end inside this box.
        canvas.drawText(notaPromissoria.vencimento, 1105, 60, paint);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(32);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        canvas.drawText("Valor", 620, 100, paint);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(30);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(notaPromissoria.valor, 1105, 100, paint);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(24);
        canvas.drawText("Ao(s)", 90, 160, paint);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(24);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        // Centered at x=410 between "Ao(s)" and "pagar por via de", so the text grows in both
        // directions.
        canvas.drawText(notaPromissoria.descritivoData, 410, 160, paint);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(24);
        canvas.drawText("pagar por via de", 680, 160, paint);

        canvas.drawText("NOTA PROMISSÓRIA à", 90, 195, paint);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(24);
        paint.setFakeBoldText(true);
        canvas.drawText(notaPromissoria.empresaNome, 350, 195, paint);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(24);
        canvas.drawText("CNPJ/CPF", 90, 230, paint);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(24);
        paint.setFakeBoldText(true);
        canvas.drawText(notaPromissoria.empresaDocumento, 215, 230, paint);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(24);
        canvas.drawText("ou à sua ordem a quantia de", 90, 280, paint);

        // Grade tracejada
        paint = new Paint();
        paint.setPathEffect(new DashPathEffect(new float[]{1, 1}, 1));

        // Amount-in-words box: the rows fall at 242, 252 … 302, which is seven lines, so the loop
        // stops short of the 305 end of the vertical sides.
        canvas.drawLine(410, 242, 410, 305, paint);

        for (int i = 242; i <= 305; i+=10) {
            canvas.drawLine(410, i, 1122, i, paint);
        }

        canvas.drawLine(1122, 242, 1122, 305, paint);

        final TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(24);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // Drawn on a single line, unlike the wrapped client fields; this bold TextPaint is reused
        // for the whole emitter block.
        canvas.drawText(notaPromissoria.valorExtenso, 420, 280, textPaint);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(24);
        canvas.drawText("em moeda corrente do país, pagável na praça de " + notaPromissoria.empresaEnderecoCidade + "/" + notaPromissoria.empresaEnderecoUF, 90, 335, paint);


        // Grade tracejada
        paint = new Paint();
        paint.setPathEffect(new DashPathEffect(new float[]{1, 1}, 1));

        // Emitter box: twenty rows from y=355 to 545, closed at x=685 on the right and by the
        // solid x=70 line, ending at 546, on the left.
        for (int i = 355; i <= 545; i+=10) {
            canvas.drawLine(70, i, 685, i, paint);
        }

        canvas.drawLine(685, 355, 685, 545, paint);

        canvas.drawText("Emitente:", 90, 385, textPaint);

        // drawWrappedText takes the top of the text block, not a baseline, so y=360 puts the first
        // line level with the label's baseline at 385; wrap width 465 from x=205 ends at 670,
        // inside the 685 edge.
        drawWrappedText(canvas, notaPromissoria.clienteNome, 205, 360, textPaint);

        canvas.drawText("CNPJ/CPF:" + "  " + notaPromissoria.clienteDocumento, 90, 445, textPaint);
        canvas.drawText("Endereço:", 90, 475, textPaint);

        // Builds "street, number - [complement - ]district - postal code - city, UF. "; only the
        // complement is conditional, so other empty parts still leave their separators.
        final StringBuilder enderecoCliente = new StringBuilder();
        enderecoCliente.append(notaPromissoria.clienteEndereco).append(", ")
                .append(notaPromissoria.clienteEnderecoNumero).append(" - ")
                .append(StringUtils.isNotEmpty(notaPromissoria.clienteEnderecoComplemento) ? notaPromissoria.clienteEnderecoComplemento + " - ": "")
                .append(notaPromissoria.clienteEnderecoBairro).append(" - ")
                .append(notaPromissoria.clienteEnderecoCep).append(" - ")
                .append(notaPromissoria.clienteEnderecoCidade).append(", ")
                .append(notaPromissoria.clienteEnderecoUF).append(". ");
        // Wrapped from x=215 with width 465, so lines end at x=680 inside the box; long addresses
        // flow downward from y=450.
        drawWrappedText(canvas, enderecoCliente.toString(), 215, 450, textPaint);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(24);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        // Centered at x=920, over the middle of the bold 720–1122 signature line drawn by
        // desenharLinhas.
        canvas.drawText(notaPromissoria.cidadeAssinatura + ",", 920, 395, paint);
        canvas.drawText(notaPromissoria.dataAssinatura, 920, 430, paint);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(20);
        paint.setTextAlign(Paint.Align.CENTER);
        // The client name sits at baseline 556, under the signature line at y=530.
        canvas.drawText(notaPromissoria.clienteNome, 920, 556, paint);

        final Matrix matrix = new Matrix();
        // A 90° turn swaps the dimensions, so the 1166×576 landscape image becomes 576 wide and
        // 1166 tall, matching the printer's fixed 576 crop width.
        matrix.postRotate(90);

        final Bitmap originalBitmap = Bitmap.createScaledBitmap(bmp, 1166, 576, true);

        final Bitmap rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);

        return rotatedBitmap;
    }

    /**
     * Rotating -90° about (30,540) maps (x,y) to (30+y-540, 540-(x-30)). The flag's target
     * (30,516)-(86,576) lands at x 6..66, y 484..540, and the text starting at (100,558) lands at
     * x=48, y=470, reading upward, inside the left strip bounded by x=70 and y 30..546.
     */
    private void desenharCabecalhoRepublica(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(32);

        canvas.save();
        canvas.rotate(-90, 30, 540);
        // Bandeira do brasil
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Decodes at the resource's own pixel size, without density scaling; drawBitmap then
        // stretches it into the 56×60 target.
        o.inScaled = false;
        Bitmap brasil = BitmapFactory.decodeResource(resources, R.drawable.logo_brasil, o);
        canvas.drawBitmap(
                brasil,
                new Rect(0, 0, brasil.getWidth(), brasil.getHeight()),
                new Rect(30, 516, 86, 576),
                null);

        canvas.drawText("República Federativa do Brasil", 100, 558, paint);
        canvas.restore();
    }

    /**
     * Translates so the layout's top-left sits at (x,y), then lays the text out in a 465-px column
     * with normal line spacing; the height grows with the number of wrapped lines.
     */
    private void drawWrappedText(Canvas canvas, String text, float x, float y, TextPaint textPaint) {
        canvas.save();
        canvas.translate(x, y); //Relocate
        final StaticLayout sl = new StaticLayout(text, 0, text.length(), textPaint, 465, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        sl.draw(canvas);
        canvas.restore();
    }

    private void desenharLinhas(Canvas canvas) {
        Paint paintLine = new Paint();
        paintLine.setStrokeWidth(2);
        paintLine.setColor(Color.BLACK);

        Paint paintLineBolded = new Paint();
        paintLineBolded.setStrokeWidth(4);
        paintLineBolded.setColor(Color.BLACK);

        // Borda
        canvas.drawLine(0, 0, 1166, 0, paintLine);
        canvas.drawLine(0, 4, 1162, 4, paintLine);
        canvas.drawLine(0, 30, 70, 30, paintLine);
        canvas.drawLine(0, 546, 70, 546, paintLine);
        canvas.drawLine(0, 572, 1162, 572, paintLine);
        canvas.drawLine(0, 576, 1166, 576, paintLine);

        // Borda bold
        canvas.drawLine(720, 530, 1122, 530, paintLineBolded);

        // Border verticale
        canvas.drawLine(0, 0, 0, 576, paintLine);
        canvas.drawLine(70, 30, 70, 546, paintLine);
        canvas.drawLine(1162, 4, 1162, 572, paintLine);
        canvas.drawLine(1166, 0, 1166, 576, paintLine);
    }
}

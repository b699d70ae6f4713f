/*
 * Renders one payment slip as a single bitmap: a narrow stub on the left and a wide compensation
 * form on the right, split by a dashed cut line at x=505. createBitmap draws everything on a
 * 2184x576 landscape canvas, which is 728x192 times the density of 3. It takes the bank logo from
 * getLogoBanco, the QR code from criarQrCode and the barcode from BarcodeUtils, and the QR code
 * and barcode encode the same number. All text is drawn first, and desenharLinhas then draws the
 * grid of boxes over it. At the end the canvas is turned 90 degrees into a portrait bitmap and
 * returned, together with the barcode's bit array, in a BoletoTemplateResult.
 */
package com.soldanex.orders.printer.lib.boletos;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

/**
 * The only state is the Resources used to decode logos, so one instance can render many slips;
 * each call to createBitmap builds its own canvas and paints.
 */
public class BoletoTemplate {

    /**
     * Read only by getLogoBanco to decode the bank logo drawables.
     */
    private final Resources resources;
    // densidade usada na geração do código de barras
    private final int densidadeBarcode = 3;
    // largura total do canhoto do boleto
    private final int tamanhoCanhoto = 520;

    public BoletoTemplate(final Resources resources) {
        this.resources = resources;
    }

    /**
     * Coordinates are absolute pixels in the unrotated 2184x576 frame, and most are literal
     * numbers, so changing densidadeBarcode rescales the canvas, fonts and barcode but leaves
     * those positions where they are. The boleto's instruction array must hold at least seven
     * entries, because indices 0 to 6 are read with no check.
     */
    public BoletoTemplateResult createBitmap(final Boleto boleto) {
        // This one number feeds both criarQrCode and the barcode, so the two codes always carry
        // identical content.
        String numeroCodigoBarras = BarcodeUtils.criarNumeroCodigoBarras(boleto);

        // Configurações do canvas
        Bitmap ficha = Bitmap.createBitmap(728 * densidadeBarcode, 192 * densidadeBarcode, Config.ARGB_8888);
        Canvas canvas = new Canvas(ficha);
        // A new ARGB_8888 bitmap starts fully transparent, so this white fill is what gives the
        // printed slip a solid background.
        canvas.drawColor(Color.WHITE);

        Paint paintTextPequeno = new Paint();
        paintTextPequeno.setAntiAlias(true);
        // Label font is 5 x 3 = 15 px; the value font below is 6 x 3 = 18 px.
        paintTextPequeno.setTextSize(5 * densidadeBarcode);

        Paint paintTextTamanhoPadrao = new Paint();
        paintTextTamanhoPadrao.setAntiAlias(true);
        paintTextTamanhoPadrao.setTextSize(6 * densidadeBarcode);

        Paint paintTextAlinhadoADireita = new Paint();
        paintTextAlinhadoADireita.setTextAlign(Align.RIGHT);
        paintTextAlinhadoADireita.setAntiAlias(true);
        // With right alignment the x coordinate marks where the text ends, so values finish flush
        // at column edges such as 480 and 2171.
        paintTextAlinhadoADireita.setTextSize(20);

        Paint paintTextAlinhadoADireitaBold = new Paint();
        paintTextAlinhadoADireitaBold.setTextAlign(Align.RIGHT);
        paintTextAlinhadoADireitaBold.setFakeBoldText(true);
        paintTextAlinhadoADireitaBold.setAntiAlias(true);
        paintTextAlinhadoADireitaBold.setTextSize(20);

        Paint paintTextAlinhadoAoCentro = new Paint();
        paintTextAlinhadoAoCentro.setTextAlign(Align.CENTER);
        paintTextAlinhadoAoCentro.setAntiAlias(true);
        paintTextAlinhadoAoCentro.setTextSize(20);

        Paint paintTextBanco = new Paint();
        paintTextBanco.setAntiAlias(true);
        paintTextBanco.setTextSize(49);
        paintTextBanco.setFakeBoldText(true);

        // logo canhoto
        Bitmap logoBanco = getLogoBanco(boleto.getCodBanco());
        Rect src = new Rect(0, 0, logoBanco.getWidth(), logoBanco.getHeight());
        // The logo is stretched to fill the 330x70 box from (10,15) to (340,85), whatever the
        // image's own aspect ratio.
        Rect dst = new Rect(10, 5 * densidadeBarcode, 340, 85);
        canvas.drawBitmap(logoBanco, src, dst, null);
        // nr banco canhoto
        canvas.drawText(boleto.getCodBanco(), 365, 70, paintTextBanco);

        // QR code
        Bitmap qrcode = criarQrCode(numeroCodigoBarras);
        // The 184x184 QR code has its top-left corner at (50,273), so it covers the stub area up
        // to (234,457).
        canvas.drawBitmap(qrcode, 50, 273, null);

        // rode tudo pra imprimir deitado - WTF!!!
        Matrix matrix = new Matrix();
        // The matrix is not used on the canvas; it is applied only at the end, when the finished
        // landscape bitmap is copied into portrait form.
        matrix.postRotate(90);

        // Dados do pagador
        canvas.save();
        // Rotating -90 degrees about (10,540) makes the payer lines run upward along the stub's
        // left edge. In the calls that follow, a point (x,y) lands at canvas (10 + y - 540, 540 -
        // (x - 10)). For example, "Pagador" at (80,562) lands at (32,470), inside the left column
        // between x=10 and 70.
        canvas.rotate(-90, 10, 180 * densidadeBarcode);
        canvas.drawText("Pagador", 80, 562, paintTextPequeno);
        canvas.drawText(boleto.getPagadorNome(), 145, 564, paintTextTamanhoPadrao);
        canvas.drawText("CNPJ", 80, 587, paintTextPequeno);
        canvas.drawText(boleto.getPagadorDocumento(), 125, 589, paintTextTamanhoPadrao);
        // Pairs with the save above; without it every later drawText would stay rotated.
        canvas.restore();

        canvas.drawText("Número do documento", 75, 98, paintTextPequeno);
        // Each stub value sits one row below its label and is right-aligned at 480, just inside
        // the stub's right border at 490.
        canvas.drawText(boleto.getNumeroDocumento(), 480, 120, paintTextAlinhadoADireita);
        canvas.drawText("Ag./Cod. Ben.", 75, 150, paintTextPequeno);
        canvas.drawText(boleto.getAgenciaCodigoCedente(), 280, 173, paintTextAlinhadoADireita);
        canvas.drawText("Vencimento", 300, 150, paintTextPequeno);
        canvas.drawText(boleto.getVencimento(), 480, 173, paintTextAlinhadoADireita);

        canvas.drawText("Nosso Número", 75, 202, paintTextPequeno);
        canvas.drawText(boleto.getNossoNumero(), 480, 225, paintTextAlinhadoADireita);
        canvas.drawText("Moeda", 75, 254, paintTextPequeno);
        canvas.drawText(boleto.getEspecieMoeda(), 205, 277, paintTextAlinhadoADireita);
        canvas.drawText("Valor do documento", 220, 254, paintTextPequeno);
        canvas.drawText(boleto.getValorDocumento(), 480, 277, paintTextAlinhadoADireita);

        canvas.drawText("(-) Desconto/Abatimento", 220, 314, paintTextPequeno);
        canvas.drawText("(-) Outras deduções", 220, 350, paintTextPequeno);
        canvas.drawText("(+) Mora/Multa/Juros", 220, 387, paintTextPequeno);
        canvas.drawText("(+) Outros acréscimos", 220, 424, paintTextPequeno);

        canvas.drawText("(=) Valor Cobrado", 75, 463, paintTextPequeno);
        canvas.drawText("Autenticação - Ficha de Compensação", 10, 502, paintTextPequeno);

        Paint paintLineBorder = new Paint();
        // Dashes are 10 px on and 10 px off, with phase 1; the paint keeps its default hairline
        // width.
        paintLineBorder.setPathEffect(new DashPathEffect(new float[]{10, 10}, 1));
        // Runs the full 576 px height in the gap between the stub border at 490 and the form
        // border at 520.
        canvas.drawLine(505, 0, 505, 192 * densidadeBarcode, paintLineBorder);

        // desenha primeira parte do boleto
        desenharLinhaDigitavel(boleto, canvas);

        // The right form begins at x=520, and its right-aligned values end at 2171, just inside
        // the border at 2180.
        canvas.drawText("Local de Pagamento", 530, 105, paintTextPequeno);
        canvas.drawText(boleto.getLocalPagamento(), 682, 105, paintTextTamanhoPadrao);
        canvas.drawText("Vencimento", 1770, 105, paintTextPequeno);
        canvas.drawText(boleto.getVencimento(), 2171, 105, paintTextAlinhadoADireitaBold);

        canvas.drawText("Beneficiário", 530, 136, paintTextPequeno);
        canvas.drawText(boleto.getBeneficiario() + "   CPF/CNPJ: " + boleto.getBeneficiarioDocumento(), 620, 136, paintTextTamanhoPadrao);
        // TODO quebrar linha de endereço se for muito grande?
        canvas.drawText(boleto.getBeneficiarioEndereco(), 620, 156, paintTextTamanhoPadrao);
        // quadrado ag / cod becifiario
        canvas.drawText("Ag./Cod. Ben.", 1770, 145, paintTextPequeno);
        canvas.drawText(boleto.getAgenciaCodigoCedente(), 2171, 147, paintTextAlinhadoADireita);

        // quarda de dados centrais
        canvas.drawText("Data do Documento", 530, 184, paintTextPequeno);
        canvas.drawText(boleto.getDataDocumento(), 780, 186, paintTextAlinhadoADireita);
        canvas.drawText("Número do Documento", 802, 184, paintTextPequeno);
        canvas.drawText(boleto.getNumeroDocumento(), 1080, 186, paintTextAlinhadoADireita);

        canvas.drawText("Espécie Doc.", 1105, 184, paintTextPequeno);
        canvas.drawText(boleto.getEspecieDocumento(), 1250, 186, paintTextAlinhadoADireita);
        canvas.drawText("Aceite", 1300, 184, paintTextPequeno);
        canvas.drawText(boleto.getAceite(), 1426, 186, paintTextAlinhadoADireita);
        canvas.drawText("Data do Processamento", 1452, 184, paintTextPequeno);
        canvas.drawText(boleto.getDataProcessamento(), 1750, 186, paintTextAlinhadoADireita);
        canvas.drawText("Nosso Número", 1770, 184, paintTextPequeno);
        canvas.drawText(boleto.getNossoNumero(), 2171, 186, paintTextAlinhadoADireita);

        canvas.drawText("Uso do Banco", 530, 218, paintTextPequeno);
        canvas.drawText("Carteira", 802, 218, paintTextPequeno);
        canvas.drawText(boleto.getCarteira(), 928, 220, paintTextAlinhadoADireita);

        canvas.drawText("Moeda", 955, 218, paintTextPequeno);
        canvas.drawText(boleto.getEspecieMoeda(), 1080, 220, paintTextAlinhadoADireita);
        canvas.drawText("Quantidade", 1105, 218, paintTextPequeno);

        canvas.drawText("Valor", 1452, 218, paintTextPequeno);
        canvas.drawText("( = ) Valor do Documento", 1770, 218, paintTextPequeno);
        canvas.drawText(boleto.getValorDocumento(), 2171, 220, paintTextAlinhadoADireitaBold);

        canvas.drawText("Informações de responsabilidade do beneficiário", 530, 250, paintTextPequeno);
        // Seven instruction lines, 20 px apart, from y=272 to 392, all above the form rule at
        // y=400.
        canvas.drawText(boleto.getInstrucoesCedente()[0], 540, 272, paintTextTamanhoPadrao);
        canvas.drawText(boleto.getInstrucoesCedente()[1], 540, 292, paintTextTamanhoPadrao);
        canvas.drawText(boleto.getInstrucoesCedente()[2], 540, 312, paintTextTamanhoPadrao);
        canvas.drawText(boleto.getInstrucoesCedente()[3], 540, 332, paintTextTamanhoPadrao);
        canvas.drawText(boleto.getInstrucoesCedente()[4], 540, 352, paintTextTamanhoPadrao);
        canvas.drawText(boleto.getInstrucoesCedente()[5], 540, 372, paintTextTamanhoPadrao);
        canvas.drawText(boleto.getInstrucoesCedente()[6], 540, 392, paintTextTamanhoPadrao);

        // coluna do Valor cobrado
        canvas.drawText("( - ) Desconto/Abatimento", 1770, 252, paintTextPequeno);
        canvas.drawText("( - ) Outras deduções", 1770, 285, paintTextPequeno);
        canvas.drawText("( + ) Mora/Multa/Juros", 1770, 320, paintTextPequeno);
        canvas.drawText("( + ) Outros Acréscimos", 1770, 354, paintTextPequeno);

        // dados do sacado
        canvas.drawText("Pagador", 530, 422, paintTextPequeno);
        // The count of digits picks the label: "123.456.789-09" strips to 11 digits and gets "CPF
        // ", while a 14-digit number, or any other length, gets "CNPJ ".
        final String tipoSacado = Utils.somenteNumeros(boleto.getPagadorDocumento()).length() == 11 ? "CPF " : "CNPJ ";
        canvas.drawText(boleto.getPagadorNome() + "   " + tipoSacado + boleto.getPagadorDocumento(), 600, 422, paintTextTamanhoPadrao);
        // TODO quebrar linha de endereço se for muito grande?
        canvas.drawText(boleto.getPagadorEndereco() + " - " + boleto.getPagadorCidade() + ", " + boleto.getPagadorUF() + " - " + boleto.getPagadorCep(), 600, 447, paintTextTamanhoPadrao);

        // The guarantor row is drawn only when a name is present; otherwise that area stays blank.
        if (!boleto.getAvalistaNome().isEmpty()) {
            canvas.drawText("Sacador/Avalista", 530, 467, paintTextPequeno);
            final String tipoSacador = Utils.somenteNumeros(boleto.getAvalistaDocumento()).length() == 11 ? "CPF " : "CNPJ ";
            canvas.drawText(boleto.getAvalistaNome() + "   " + tipoSacador + boleto.getAvalistaDocumento(), 660, 470, paintTextTamanhoPadrao);
        }
        // linha final
        canvas.drawText("( = ) Valor Cobrado", 1770, 388, paintTextPequeno);

        // barcode
        Barcode barcode = BarcodeUtils.createBarCodeImage(numeroCodigoBarras, densidadeBarcode);
        // The barcode's top-left corner is at (520,480), lined up with the form's left border and
        // just below the bottom rule at 479.
        canvas.drawBitmap(barcode.getBitmap(), this.tamanhoCanhoto, 160 * densidadeBarcode, null);

        // autenticação do bolo
        canvas.drawText("Autenticação - Ficha de Compensação", 1820, 502, paintTextPequeno);
        // The grid is drawn after all the text, so the rules sit on top of anything that overlaps
        // them.
        desenharLinhas(canvas);

        // Scales to the same 2184x576 size the canvas already has, with filtering turned on.
        Bitmap bmt = Bitmap.createScaledBitmap(ficha, 728 * densidadeBarcode, 192 * densidadeBarcode, true);
        // Applying the 90-degree matrix across the whole bitmap swaps width and height, giving a
        // 576x2184 portrait image.
        final Bitmap bitmapTmp = Bitmap.createBitmap(bmt, 0, 0, bmt.getWidth(), bmt.getHeight(), matrix, true);

        // The barcode's bit array is passed along unchanged, beside the image, for the caller.
        final boolean[] bitMatrix = barcode.getBitMatrix();

        return new BoletoTemplateResult(bitmapTmp, bitMatrix);
    }

    /**
     * Draws the form's header: the logo stretched into (540,15)-(870,85), the bank code at x=895
     * and the digitable line at x=1090. The rules at x=891 and 1025 from desenharLinhas frame the
     * code.
     */
    private void desenharLinhaDigitavel(final Boleto boleto, final Canvas canvas) {
        Paint paintTextBanco = new Paint();
        paintTextBanco.setAntiAlias(true);
        paintTextBanco.setTextSize(49);
        paintTextBanco.setFakeBoldText(true);

        Paint paintTextCodBarras = new Paint();
        paintTextCodBarras.setAntiAlias(true);
        // 12 x 3 = 36 px, the largest text after the 49 px bank code.
        paintTextCodBarras.setTextSize(12 * densidadeBarcode);
        paintTextCodBarras.setFakeBoldText(true);

        // logo do banco
        Bitmap logoBanco = getLogoBanco(boleto.getCodBanco());
        Rect src = new Rect(0, 0, logoBanco.getWidth(), logoBanco.getHeight());
        Rect dst = new Rect(180 * densidadeBarcode, 5 * densidadeBarcode, 290 * densidadeBarcode, 85);
        canvas.drawBitmap(logoBanco, src, dst, null);

        canvas.drawText(boleto.getCodBanco(), 895, 70, paintTextBanco);

        canvas.drawText(boleto.getLinhaDigitavel(), 1090, 70, paintTextCodBarras);
    }

    /**
     * Chooses the logo from the first three characters of the bank code, so "341-7" becomes "341".
     * A code shorter than three characters makes substring throw StringIndexOutOfBoundsException,
     * and any prefix not listed throws RuntimeException, so a slip renders only if a matching
     * drawable exists.
     */
    private Bitmap getLogoBanco(final String numeroBanco) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Turning off inScaled decodes the resource at its own pixel size rather than scaling it
        // to screen density, so the source Rect in the callers covers the image's real pixels.
        opts.inScaled = false;

        final String _numeroBanco = numeroBanco.substring(0, 3);

        final Bitmap bitmap;

        switch (_numeroBanco) {
            case "001":
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.banco_001, opts);
                break;
            case "033":
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.banco_033, opts);
                break;
            case "041":
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.banco_041, opts);
                break;
            case "077":
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.banco_077, opts);
                break;
            case "085":
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.banco_085, opts);
                break;
            case "104":
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.banco_104, opts);
                break;
            case "133":
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.banco_133, opts);
                break;
            case "237":
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.banco_237, opts);
                break;
            case "341":
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.banco_341, opts);
                break;
            case "399":
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.banco_399, opts);
                break;
            case "748":
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.banco_748, opts);
                break;
            case "756":
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.banco_756, opts);
                break;
            default:
                throw new RuntimeException("Código do banco não programado");
        }

        return bitmap;
    }

    /**
     * Draws a fixed grid of 2 px black rules, horizontal ones first and vertical ones after, all
     * in the unrotated canvas frame.
     */
    private void desenharLinhas(final Canvas canvas) {
        final Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setColor(Color.BLACK);

        // desenha as linhas
        // esquerda
        canvas.drawLine(10, 80, 490, 80, paint);
        canvas.drawLine(70, 132, 490, 132, paint);
        canvas.drawLine(70, 184, 490, 184, paint);
        canvas.drawLine(70, 236, 490, 236, paint);
        canvas.drawLine(70, 290, 490, 290, paint);
        // These short rows start at x=215, right of the divider drawn at x=215, and hold the
        // deduction and surcharge labels at 314, 350, 387 and 424.
        canvas.drawLine(215, 327, 490, 327, paint);
        canvas.drawLine(215, 364, 490, 364, paint);
        canvas.drawLine(215, 401, 490, 401, paint);
        canvas.drawLine(70, 439, 490, 439, paint);
        canvas.drawLine(10, 479, 490, 479, paint);

        canvas.drawLine(10, 80, 10, 479, paint);
        canvas.drawLine(70, 80, 70, 479, paint);
        canvas.drawLine(215, 238, 215, 439, paint);
        canvas.drawLine(290, 132, 290, 184, paint);
        canvas.drawLine(361, 8, 361, 80, paint);
        canvas.drawLine(490, 80, 490, 479, paint);

        // direita
        canvas.drawLine(520, 80, 2181, 80, paint);
        canvas.drawLine(520, 116, 2181, 116, paint);
        canvas.drawLine(520, 162, 2181, 162, paint);
        canvas.drawLine(520, 196, 2181, 196, paint);
        canvas.drawLine(520, 230, 2181, 230, paint);
        // Only the value column, x=1762 to 2181, gets these rows, and they box the labels at 252,
        // 285, 320 and 354.
        canvas.drawLine(1762, 264, 2181, 264, paint);
        canvas.drawLine(1762, 298, 2181, 298, paint);
        canvas.drawLine(1762, 332, 2181, 332, paint);
        canvas.drawLine(1762, 366, 2181, 366, paint);
        // The instruction area left of x=1762 closes at y=400, at the same height as the value
        // column's last rule.
        canvas.drawLine(520, 400, 1762, 400, paint);
        canvas.drawLine(1762, 400, 2181, 400, paint);
        canvas.drawLine(520, 479, 2181, 479, paint);

        canvas.drawLine(520, 80, 520, 480, paint);
        canvas.drawLine(790, 162, 790, 230, paint);
        canvas.drawLine(891, 8, 891, 80, paint);
        canvas.drawLine(942, 196, 942, 230, paint);
        canvas.drawLine(1025, 8, 1025, 80, paint);
        canvas.drawLine(1095, 162, 1095, 230, paint);
        canvas.drawLine(1289, 162, 1289, 196, paint);
        canvas.drawLine(1440, 162, 1440, 230, paint);
        canvas.drawLine(1762, 80, 1762, 480, paint);
        canvas.drawLine(2180, 80, 2180, 480, paint);
    }

    /**
     * Asks ZXing for a 184x184 QR code and copies it one row at a time into an int array at index
     * y*width+x, black where a module is set and white elsewhere. For example, (3,2) in a 184-wide
     * matrix goes to index 371.
     */
    private Bitmap criarQrCode(String numeroCodigoBarras) {
        try {
            final BitMatrix bitMatrix = new MultiFormatWriter().encode(numeroCodigoBarras, BarcodeFormat.QR_CODE, 184, 184);
            final int width = bitMatrix.getWidth();
            final int height = bitMatrix.getHeight();
            final int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                final int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            // Encoding failures are rethrown unchecked, so createBitmap needs no throws clause.
            throw new RuntimeException(e);
        }
    }
}

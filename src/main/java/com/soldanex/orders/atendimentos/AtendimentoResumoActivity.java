/*
 * Shows a read-only summary of an attendance taken from the sticky BNAtendimento event: client,
 * type, total, items, payments and answered questionnaires, plus a signature pad. The
 * "exibirSalvar" extra decides whether the pad accepts touches and whether a save action appears.
 * Saving records only whether something was drawn, as "S" or "N" in ASSINATURA, then reposts the
 * attendance as sticky and finishes with RESULT_OK; the drawn path itself is not stored.
 */
package com.soldanex.orders.atendimentos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.ExpandableHeightListView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import br.com.soldanex.utils.BigDecimalEx;

/**
 * Resumo do atendimento (itens, pagamentos, questionários respondidos) com a assinatura do cliente;
 * com "exibirSalvar" devolve o atendimento assinado (sticky) para ser gravado
 */
public class AtendimentoResumoActivity extends BaseActivity {

    /**
     * Taken off the event bus in onCreate; the same object is posted back on save.
     */
    private BNAtendimento atendimento;
    private boolean exibirSalvar;
    private AssinaturaView assinatura;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_atendimento_resumo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_atendimento_resumo);
        atendimento = EventBus.getDefault().removeStickyEvent(BNAtendimento.class);
        exibirSalvar = getIntent().getBooleanExtra("exibirSalvar", false);
        // Without an attendance the screen closes at once and the rest of onCreate is skipped.
        if (atendimento == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.resumo_cliente)).setText(atendimento.getCLIENTE_EXIBICAO());
        ((TextView) findViewById(R.id.resumo_tipo)).setText(atendimento.getTIPO_ATENDIMENTO_EXIBICAO());
        ((TextView) findViewById(R.id.resumo_total)).setText(getString(R.string.total_x, new BigDecimalEx(atendimento.getTOTAL()).formatarMoeda()));

        ArrayList<String> itens = new ArrayList<>();
        // Each item becomes one text row of quantity, product and total, with the money formatted
        // by formatarMoeda.
        for (BNAtendimentoItem item : atendimento.getITENS())
            itens.add(item.getQUANTIDADE() + " x " + item.getPRODUTO_EXIBICAO() + " = " + new BigDecimalEx(item.getVALOR_TOTAL()).formatarMoeda());
        ArrayList<String> pagamentos = new ArrayList<>();
        for (BNAtendimentoPagamento pagamento : atendimento.getPAGAMENTOS())
            pagamentos.add(pagamento.getMEIO_PAGAMENTO_EXIBICAO() + " " + pagamento.getCONDICAO_PAGAMENTO_EXIBICAO() + " = " + new BigDecimalEx(pagamento.getVALOR()).formatarMoeda());
        exibirLista(R.id.resumo_itens, new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, itens));
        exibirLista(R.id.resumo_pagamentos, new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, pagamentos));
        exibirLista(R.id.resumo_questionarios, new ListSingleLineQuestoesAdapter(this, atendimento, atendimento.getQUESTIONARIOS()));

        assinatura = findViewById(R.id.resumo_assinatura);
        // With saving off, the pad ignores touches, since onTouchEvent checks isEnabled.
        assinatura.setEnabled(exibirSalvar);
    }

    /**
     * Shared setup for the three summary lists: each is an ExpandableHeightListView switched to
     * expanded mode before its adapter is set.
     */
    private void exibirLista(int id, android.widget.ListAdapter adapter) {
        ExpandableHeightListView lista = findViewById(id);
        lista.setExpanded(true);
        lista.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without exibirSalvar the menu gets no save action, so the summary is view-only.
        if (exibirSalvar)
            menu.add(0, R.id.action_save, 0, R.string.salvar).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            atendimento.setASSINATURA(assinatura.isAssinado() ? "S" : "N");
            EventBus.getDefault().postSticky(atendimento);
            setResult(RESULT_OK, new Intent());
            finish();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Área onde o cliente assina com o dedo */
    public static class AssinaturaView extends View {
        /**
         * Holds every stroke drawn so far; nothing in this class resets it, so strokes accumulate
         * for the view's lifetime.
         */
        private final Path tracos = new Path();
        private final Paint tinta = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Becomes true on the first touch event that is not a down, and stays true.
         */
        private boolean assinado = false;

        public AssinaturaView(Context context, AttributeSet attrs) {
            super(context, attrs);
            tinta.setColor(Color.BLACK);
            tinta.setStyle(Paint.Style.STROKE);
            tinta.setStrokeWidth(4f);
        }

        public boolean isAssinado() {
            return assinado;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(tracos, tinta);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false when disabled lets the touch pass on without drawing.
            if (!isEnabled())
                return false;
            // A down starts a new subpath at the finger; every other action, including the final
            // up, extends it with a line, so even a single tap marks the view as signed.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                tracos.moveTo(event.getX(), event.getY());
            else {
                tracos.lineTo(event.getX(), event.getY());
                assinado = true;
            }
            // invalidate schedules onDraw so the new segment appears.
            invalidate();
            return true;
        }
    }
}

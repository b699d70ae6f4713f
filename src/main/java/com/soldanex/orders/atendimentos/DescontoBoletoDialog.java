/*
 * Builds in code an AlertDialog to edit a boleto discount held in
 * BNPagamentoInformacoesAdicionais, and checks such a discount against a payment amount. exibir
 * prefills the fields from the current discount. OK builds a new object from the two radio groups
 * and the text fields and hands it to the callback, Remover hands null and Cancel calls nothing.
 * The enums give the integer codes written into TIPO_DESCONTO and TIPO_VALOR. validar is static
 * and independent of the dialog, throwing an exception whose message names the first broken rule.
 */
package com.soldanex.orders.atendimentos;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.soldanex.orders.interfaces.GenericCallback;

import br.com.soldanex.utils.BigDecimalEx;

/** Desconto do boleto: fixo ou por antecipação (com número de dias), em valor ou percentual. */
public class DescontoBoletoDialog {

    /**
     * Codes stored in TIPO_DESCONTO: 1 for a fixed discount, 2 for a discount by early payment.
     */
    public enum TipoDesconto {
        FIXO(1), ANTECIPACAO_VALOR(2);

        private final int valor;

        TipoDesconto(int valor) {
            this.valor = valor;
        }

        public int getValor() {
            return valor;
        }
    }

    /**
     * Codes stored in TIPO_VALOR: 1 when VALOR_DESCONTO is an amount, 2 when it is a percentage.
     */
    public enum TipoValor {
        VALOR(1), PERCENTUAL(2);

        private final int valor;

        TipoValor(int valor) {
            this.valor = valor;
        }

        public int getValor() {
            return valor;
        }
    }

    private final Context context;

    public DescontoBoletoDialog(Context context) {
        this.context = context;
    }

    /** Edita o desconto; o callback recebe o novo desconto, ou null quando o desconto é removido. */
    public void exibir(BNPagamentoInformacoesAdicionais atual, final GenericCallback<BNPagamentoInformacoesAdicionais> callback) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels; at density 2.0 the padding is 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);

        final RadioGroup tipoDesconto = criarOpcoes(layout, "Fixo", "Por antecipação");
        final RadioGroup tipoValor = criarOpcoes(layout, "Valor (R$)", "Percentual (%)");
        final EditText valor = new EditText(context);
        valor.setHint("Desconto");
        valor.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        layout.addView(valor);
        final EditText dias = new EditText(context);
        dias.setHint("Dias de antecipação");
        dias.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(dias);

        // The days field shows only while the second option, "Por antecipação", is checked;
        // children 0 and 1 of each group are the first and second texts given to criarOpcoes.
        tipoDesconto.setOnCheckedChangeListener((group, checkedId) ->
                dias.setVisibility(checkedId == tipoDesconto.getChildAt(1).getId() ? View.VISIBLE : View.GONE));
        // The null checks come first because comparing the codes with an int unboxes them; a
        // missing or other code falls back to Fixo and Valor.
        boolean antecipacao = atual != null && atual.getTIPO_DESCONTO() != null && atual.getTIPO_DESCONTO() == TipoDesconto.ANTECIPACAO_VALOR.getValor();
        boolean percentual = atual != null && atual.getTIPO_VALOR() != null && atual.getTIPO_VALOR() == TipoValor.PERCENTUAL.getValor();
        tipoDesconto.check(tipoDesconto.getChildAt(antecipacao ? 1 : 0).getId());
        tipoValor.check(tipoValor.getChildAt(percentual ? 1 : 0).getId());
        // Visibility is also set directly so the days field matches the prefilled type.
        dias.setVisibility(antecipacao ? View.VISIBLE : View.GONE);
        if (atual != null && atual.getVALOR_DESCONTO() != null) {
            valor.setText(new BigDecimalEx(atual.getVALOR_DESCONTO()).toString());
        }
        if (atual != null && atual.getNUMERO_DIAS() != null) {
            dias.setText(String.valueOf(atual.getNUMERO_DIAS()));
        }

        new AlertDialog.Builder(context)
                .setTitle("Desconto do boleto")
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    BNPagamentoInformacoesAdicionais informacoes = new BNPagamentoInformacoesAdicionais();
                    boolean porAntecipacao = tipoDesconto.getCheckedRadioButtonId() == tipoDesconto.getChildAt(1).getId();
                    informacoes.setTIPO_DESCONTO((porAntecipacao ? TipoDesconto.ANTECIPACAO_VALOR : TipoDesconto.FIXO).getValor());
                    informacoes.setTIPO_VALOR((tipoValor.getCheckedRadioButtonId() == tipoValor.getChildAt(1).getId() ? TipoValor.PERCENTUAL : TipoValor.VALOR).getValor());
                    // Commas become dots, so an entry such as "12,5" is read as 12.5.
                    informacoes.setVALOR_DESCONTO(new BigDecimalEx(valor.getText().toString().replace(",", ".")).doubleValue());
                    // Days are kept only for a discount by antecipação with a non-empty field;
                    // otherwise NUMERO_DIAS is null.
                    informacoes.setNUMERO_DIAS(porAntecipacao && !dias.getText().toString().isEmpty() ? Integer.valueOf(dias.getText().toString()) : null);
                    callback.run(informacoes);
                })
                .setNeutralButton("Remover", (dialog, which) -> callback.run(null))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private RadioGroup criarOpcoes(LinearLayout layout, String primeira, String segunda) {
        RadioGroup grupo = new RadioGroup(context);
        grupo.setOrientation(RadioGroup.HORIZONTAL);
        for (String texto : new String[]{primeira, segunda}) {
            RadioButton opcao = new RadioButton(context);
            // Each button gets a generated id so check and getCheckedRadioButtonId can tell the
            // two options apart.
            opcao.setId(View.generateViewId());
            opcao.setText(texto);
            grupo.addView(opcao);
        }
        layout.addView(grupo);
        return grupo;
    }

    /**
     * Null information shows as an empty string.
     */
    public static String getExibicao(BNPagamentoInformacoesAdicionais informacoes) {
        return informacoes == null ? "" : informacoes.getDescricao();
    }

    /** Lança exceção (mensagem para o campo) quando o desconto não cabe no pagamento. */
    public static void validar(BNPagamentoInformacoesAdicionais informacoes, String valorPagamento) throws Exception {
        // No information or no discount type means no discount, so validation returns without
        // error.
        if (informacoes == null || informacoes.getTIPO_DESCONTO() == null) {
            return;
        }
        BigDecimalEx desconto = new BigDecimalEx(informacoes.getVALOR_DESCONTO());
        if (desconto.menorOuIgualA(0)) {
            throw new Exception("Informe o valor do desconto");
        }
        // A percentage must stay below 100, so 99.9 passes and 100 fails. Any other type,
        // including a missing one, is compared with the payment: with valorPagamento "150.00", a
        // discount of 150 fails and 149.99 passes.
        if (informacoes.getTIPO_VALOR() != null && informacoes.getTIPO_VALOR() == TipoValor.PERCENTUAL.getValor()) {
            if (desconto.maiorOuIqualA(100)) {
                throw new Exception("O desconto deve ser menor que 100%");
            }
        } else if (desconto.maiorOuIqualA(new BigDecimalEx(valorPagamento))) {
            throw new Exception("O desconto deve ser menor que o valor do pagamento");
        }
        // A discount by antecipação also needs a positive number of days; 0 or a missing value
        // fails.
        if (informacoes.getTIPO_DESCONTO() == TipoDesconto.ANTECIPACAO_VALOR.getValor()
                && (informacoes.getNUMERO_DIAS() == null || informacoes.getNUMERO_DIAS() <= 0)) {
            throw new Exception("Informe os dias de antecipação");
        }
    }
}

/*
 * Holds one line item of a sale, with every money, percent and quantity value kept as a decimal
 * string and parsed into BigDecimalEx when used. It derives the line total and reconciles the
 * item's discount, surcharge and conta corrente balance. recalcularDescontoAcrescimoTotal is the
 * entry point. It limits the requested percent, optionally looks up a pricing rule percent through
 * RegrasDePrecos, then calls recalcularFlex. Finally it writes unit price, discount, surcharge and
 * total back to the fields. recalcularFlex and recalcularItemFlexPercentualMaximo read and rewrite
 * the same DESCONTO_*, DESCONTO_MAXIMO and CONTA_CORRENTE fields, so the order of these calls
 * decides the result. Fiscal operation codes are string constants compared with equals.
 */
package com.soldanex.orders.atendimentos;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import br.com.soldanex.atendimentos.AtendimentoItem;
import br.com.soldanex.atendimentos.regraNegociacao.RegraNegociacao;
import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.PermissionChecker;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.produtos.BNRegraPrecificacao;
import com.soldanex.orders.produtos.RegrasDePrecos;
import com.soldanex.orders.shared.BNBase;
import com.soldanex.orders.shared.BNProduto;

public class BNAtendimentoItem extends BNBase implements AtendimentoItem {

    /**
     * Codes are matched with String.equals by the is* helpers and by the switch in
     * getOPERACAO_FISCAL_EXIBICAO, where the devolucao code has no case of its own.
     */
    public static final String operacaoFiscalVenda = "1";
    public static final String operacaoFiscalBonificacao = "2";
    public static final String operacaoFiscalConsignacao = "3";
    public static final String operacaoFiscalDevolucao = "4";
    public static final String operacaoFiscalComodato = "6";

    /**
     * Defaults such as "0.00" and QUANTIDADE "1" let a fresh item be parsed and totalled before
     * any setter runs.
     */
    private String ITEM = "";
    private String PRODUTO = "";
    /**
     * The default "0" matches the product-side "0" that makes isProdutoDesteItem skip the grade
     * comparison.
     */
    private String GRADE = "0";
    private String PRODUTO_EXIBICAO = "";
    private String FABRICANTE = "";
    private String QUANTIDADE = "1";
    private String OBSERVACAO = "";
    private String VENDEDOR = "";
    private String REGRA_PRECIFICACAO = "";
    private String USUARIO_AUTORIZACAO = "";
    private String VALOR_UNITARIO = "0.00";
    private String DESCONTO_PERCENTUAL = "0.00";
    private String DESCONTO_VALOR = "0.00";
    private String ACRESCIMO_PERCENTUAL = "0.00";
    private String ACRESCIMO_VALOR = "0.00";
    private String OPERACAO_FISCAL = "";
    private String VALOR_IPI = "0.00";
    private String VALOR_ICMS_ST = "0.00";
    private String VALOR_FCP_ST = "0.00";
    private String VALOR_TOTAL = "0.00";
    private String DESCONTO_MAXIMO = "0.00";
    /**
     * Cleared by recalcularDescontoAcrescimoTotal once both the discount value and the surcharge
     * value end at zero.
     */
    private boolean DESCONTO_MANUAL = false;
    /**
     * recalcularDescontoAcrescimoTotal writes the unit price into the first entry of this
     * product's price list, so that list needs an entry before the call.
     */
    private BNProduto DADOS_PRODUTO = new BNProduto();
    private String PERCENTUAL_RATEIO = "0";
    private String DESCONTO_TOTALIZACAO = "0";
    private String ACRESCIMO_TOTALIZACAO = "0";

    private String PESO = "0.00";
    private String RESERVAR = "S";
    /**
     * Money for the whole quantity that recalcularFlex and recalcularItemFlexPercentualMaximo
     * charge for discount beyond DESCONTO_MAXIMO; the value is zero when no excess is carried.
     */
    private String CONTA_CORRENTE = "0.00";
    private String COMISSAO_REGRA = "";
    private String COMISSAO_VALOR = "0.00";

    private String FRETE = "0.00";
    private String SEGURO = "0.00";

    public String getITEM() {
        return ITEM;
    }
    public void setITEM(String ITEM) {
        this.ITEM = ITEM;
    }

    public String getPRODUTO_EXIBICAO() {
        return PRODUTO_EXIBICAO;
    }
    public void setPRODUTO_EXIBICAO(String PRODUTO_EXIBICAO) {
        this.PRODUTO_EXIBICAO = PRODUTO_EXIBICAO;
    }

    public String getFABRICANTE() {
        return FABRICANTE;
    }
    public void setFABRICANTE(String FABRICANTE) {
        this.FABRICANTE = FABRICANTE;
    }

    @Override
    public String getVALOR_UNITARIO() {
        return VALOR_UNITARIO;
    }
    @Override
    public void setVALOR_UNITARIO(String VALOR_UNITARIO) {
        this.VALOR_UNITARIO = VALOR_UNITARIO;
    }

    @Override
    public String getREGRA_PRECIFICACAO() {
        return REGRA_PRECIFICACAO;
    }
    @Override
    public void setREGRA_PRECIFICACAO(String REGRA_PRECIFICACAO) {
        this.REGRA_PRECIFICACAO = REGRA_PRECIFICACAO;
    }

    public String getUSUARIO_AUTORIZACAO() {
        return USUARIO_AUTORIZACAO;
    }
    public void setUSUARIO_AUTORIZACAO(String USUARIO_AUTORIZACAO) {
        this.USUARIO_AUTORIZACAO = USUARIO_AUTORIZACAO;
    }

    @Override
    public String getDESCONTO_PERCENTUAL() {
        return DESCONTO_PERCENTUAL;
    }
    @Override
    public void setDESCONTO_PERCENTUAL(String DESCONTO_PERCENTUAL) {
        this.DESCONTO_PERCENTUAL = DESCONTO_PERCENTUAL;
    }

    @Override
    public String getACRESCIMO_PERCENTUAL() {
        return ACRESCIMO_PERCENTUAL;
    }
    @Override
    public void setACRESCIMO_PERCENTUAL(String ACRESCIMO_PERCENTUAL) {
        this.ACRESCIMO_PERCENTUAL = ACRESCIMO_PERCENTUAL;
    }

    @Override
    public String getVALOR_IPI() {
        return VALOR_IPI;
    }

    public void setVALOR_IPI(String VALOR_IPI) {
        this.VALOR_IPI = VALOR_IPI;
    }

    @Override
    public String getVALOR_ICMS_ST() {
        return VALOR_ICMS_ST;
    }

    public void setVALOR_ICMS_ST(String VALOR_ICMS_ST) {
        this.VALOR_ICMS_ST = VALOR_ICMS_ST;
    }

    @Override
    public String getVALOR_TOTAL() {
        // The total is recomputed on every call, so a value stored through setVALOR_TOTAL is
        // replaced the next time this getter runs.
        BigDecimalEx quantidade = new BigDecimalEx(QUANTIDADE);
        // A zero or negative quantity returns "0.00" and leaves the cached field untouched.
        if (quantidade.menorOuIgualA(0)) {
            return "0.00";
        }

        // DESCONTO_VALOR and ACRESCIMO_VALOR are whole-line amounts. Example: quantity 3 at 10.00
        // gives 30.00, minus discount 2.50 plus surcharge 1.00 gives 28.50. The product is rounded
        // before the adjustments and the sum is rounded again.
        VALOR_TOTAL = quantidade.multiply(VALOR_UNITARIO).arredondar()
                .subtract(DESCONTO_VALOR)
                .add(ACRESCIMO_VALOR)
                .arredondar().toString();
        return VALOR_TOTAL;
    }
    @Override
    public void setVALOR_TOTAL(String VALOR_TOTAL) {
        this.VALOR_TOTAL = VALOR_TOTAL;
    }

    public String getOBSERVACAO() {
        return OBSERVACAO;
    }

    public void setOBSERVACAO(String OBSERVACAO) {
        this.OBSERVACAO = OBSERVACAO;
    }

    public String getVENDEDOR() {
        return VENDEDOR;
    }

    public void setVENDEDOR(String VENDEDOR) {
        this.VENDEDOR = VENDEDOR;
    }

    @Override
    public String getDESCONTO_MAXIMO() {
        return DESCONTO_MAXIMO;
    }
    @Override
    public void setDESCONTO_MAXIMO(String DESCONTO_MAXIMO) {
        this.DESCONTO_MAXIMO = DESCONTO_MAXIMO;
    }

    @Override
    public String getPERCENTUAL_RATEIO() {
        return PERCENTUAL_RATEIO;
    }
    @Override
    public void setPERCENTUAL_RATEIO(String PERCENTUAL_RATEIO) {
        this.PERCENTUAL_RATEIO = PERCENTUAL_RATEIO;
    }

    @Override
    public String getDESCONTO_TOTALIZACAO() {
        return DESCONTO_TOTALIZACAO;
    }

    @Override
    public void setDESCONTO_TOTALIZACAO(String DESCONTO_TOTALIZACAO) {
        this.DESCONTO_TOTALIZACAO = DESCONTO_TOTALIZACAO;
    }

    @Override
    public String getACRESCIMO_TOTALIZACAO() {
        return ACRESCIMO_TOTALIZACAO;
    }

    @Override
    public void setACRESCIMO_TOTALIZACAO(String ACRESCIMO_TOTALIZACAO) {
        this.ACRESCIMO_TOTALIZACAO = ACRESCIMO_TOTALIZACAO;
    }

    @Override
    public String getFRETE() {
        return FRETE;
    }

    @Override
    public void setFRETE(String FRETE) {
        this.FRETE = FRETE;
    }

    @Override
    public String getSEGURO() {
        return SEGURO;
    }

    @Override
    public void setSEGURO(String SEGURO) {
        this.SEGURO = SEGURO;
    }

    /**
     * Takes the percent as text, limits it against the seller's maximum from Configuracoes, and
     * delegates to the BigDecimalEx overload.
     */
    public void recalcularDescontoAcrescimoTotal(Context context, String percentualInformado, BNAtendimento atendimento) {
        BigDecimalEx percentualDesconto = new BigDecimalEx(percentualInformado);
        // The request is replaced by the seller's maximum when it exceeds it, or whenever
        // authorization 43 is enabled; in that case even a smaller request is raised to the
        // maximum.
        if (percentualDesconto.maiorQue(Configuracoes.instance.getVendedor().getDESCONTO_MAXIMO().toString()) || PermissionChecker.autorizacaoHabilitada(43)) {
            percentualDesconto = new BigDecimalEx(Configuracoes.instance.getVendedor().getDESCONTO_MAXIMO().toString());
        }
        recalcularDescontoAcrescimoTotal(context, percentualDesconto, atendimento);
    }

    public void recalcularDescontoAcrescimoTotal(Context context, BigDecimalEx percentualDesconto, BNAtendimento atendimento) {
        // itens com regra de precificacao aplicada nao tem o desconto/acrescimo recalculado
        if (!REGRA_PRECIFICACAO.isEmpty() && !REGRA_PRECIFICACAO.equals("0")) {
            return;
        }

        // This is the same object as the argument and acts as the ceiling for the item's own
        // percent below.
        BigDecimalEx percentualDescontoMaximo = percentualDesconto;
        // The stored maximum is overwritten only when it is already nonzero. An item whose maximum
        // is zero, such as after removerDescontosAcrescimos, keeps zero, and recalcularFlex then
        // clears its balance.
        if (!new BigDecimalEx(DESCONTO_MAXIMO).igualA(0)) {
            setDESCONTO_MAXIMO(percentualDesconto.toString());
        }

        // Without conta corrente or a matching rule, 100.00 is passed on, so the rule limit tested
        // in recalcularFlex becomes the maximum plus 100 points.
        String percentualDescontoRegra = "100.00";
        if (AtendimentoUtils.hasContaCorrente()) {
            // The rule lookup happens only when conta corrente is enabled; a rule with an empty
            // code counts as no rule.
            BNRegraPrecificacao regraPrecificacao = RegrasDePrecos.calcularRegraPrecificacao(context, atendimento, this, true);
            if (!regraPrecificacao.getCODIGO_REGRA().isEmpty()) {
                percentualDescontoRegra = regraPrecificacao.getPERCENTUAL_DESCONTO();
            }
        }

        BigDecimalEx novoDescontoPercentual = percentualDescontoMaximo;
        // The item keeps its own percent when it has a positive balance or sits at or below the
        // ceiling; otherwise it drops to the ceiling. Example: ceiling 5 and item 8 with no
        // balance gives 5; item 3 gives 3.
        if (new BigDecimalEx(CONTA_CORRENTE).maiorQue(0) || percentualDescontoMaximo.maiorOuIqualA(DESCONTO_PERCENTUAL)) {
            novoDescontoPercentual = new BigDecimalEx(DESCONTO_PERCENTUAL);
        }
        BigDecimalEx novoDescontoValor = new BigDecimalEx(0);
        BigDecimalEx valorUnitario = new BigDecimalEx(VALOR_UNITARIO).arredondar();
        // A zero ceiling with no positive balance zeroes both percent and balance, and the
        // discount value stays 0.
        if (percentualDescontoMaximo.igualA(0) && new BigDecimalEx(CONTA_CORRENTE).menorOuIgualA(0)) {
            novoDescontoPercentual = new BigDecimalEx(0);
            setCONTA_CORRENTE("0.00");
        } else if (novoDescontoPercentual.maiorQue(0)) {
            // recalcularFlex may rewrite DESCONTO_PERCENTUAL, DESCONTO_VALOR and CONTA_CORRENTE,
            // so the checks after it see the updated fields.
            recalcularFlex(context, percentualDescontoRegra);
            // com conta corrente, o percentual recalculado pelo flex prevalece
            if (new BigDecimalEx(CONTA_CORRENTE).maiorQue(0) || percentualDescontoMaximo.maiorOuIqualA(DESCONTO_PERCENTUAL)) {
                if (AtendimentoUtils.hasContaCorrente()) {
                    novoDescontoPercentual = new BigDecimalEx(DESCONTO_PERCENTUAL);
                }
            }
            // Percent of the rounded unit price at 5 decimals, times quantity, then rounded.
            // Example: 10.00 at 5% is 0.50, and 3 units give 1.50.
            novoDescontoValor = valorUnitario.valorPercentual(novoDescontoPercentual, 5).multiply(QUANTIDADE).arredondar();
        } else {
            // Reached when the chosen percent is zero or less, meaning the discount is carried as
            // a value instead.
            recalcularFlex(context, percentualDescontoRegra);
            // Checks whether the discount not covered by the balance still exceeds the requested
            // percent, measured against the line's gross value.
            if (valorUnitario.maiorQue(0) && new BigDecimalEx(CONTA_CORRENTE).maiorQue(0)
                && valorUnitario.multiply(QUANTIDADE).calcularPercentual(new BigDecimalEx(DESCONTO_VALOR).subtract(CONTA_CORRENTE)).arredondar().maiorQue(percentualDesconto)) {
                // Holds the per-unit discount left after removing the balance. When it equals the
                // requested percent of the unit price, the stored value is kept; otherwise the
                // value is rebuilt from the requested percent and the balance is dropped.
                BigDecimalEx percentualCalculado = new BigDecimalEx(DESCONTO_VALOR).subtract(CONTA_CORRENTE).divide(QUANTIDADE);
                if (percentualCalculado.igualA(new BigDecimalEx(VALOR_UNITARIO).valorPercentual(percentualDesconto))) {
                    novoDescontoValor = new BigDecimalEx(DESCONTO_VALOR);
                } else {
                    novoDescontoValor = valorUnitario.valorPercentual(percentualDesconto, 5).multiply(QUANTIDADE).arredondar();
                    setCONTA_CORRENTE("0.00");
                }
            } else {
                // Without a positive price and balance, or when within the requested percent, the
                // stored discount value carries over unchanged.
                novoDescontoValor = new BigDecimalEx(DESCONTO_VALOR);
            }
        }

        // verificar se possui acrescimo percentual
        BigDecimalEx novoAcrescimoPercentual = new BigDecimalEx(ACRESCIMO_PERCENTUAL);
        // With no surcharge percent, the stored surcharge value carries over as it is.
        BigDecimalEx novoAcrescimoValor = new BigDecimalEx(ACRESCIMO_VALOR);
        if (novoAcrescimoPercentual.maiorQue(0)) {
            // The surcharge is taken on the unit price net of the per-unit discount. Example: unit
            // 10.00 with a 3.00 discount over 3 units and 10% surcharge gives (10.00 − 1.00) × 10%
            // = 0.90, and times 3 gives 2.70.
            novoAcrescimoValor = new BigDecimalEx(VALOR_UNITARIO).subtract(novoDescontoValor.divide(QUANTIDADE).arredondar()).valorPercentual(novoAcrescimoPercentual, 5);
            novoAcrescimoValor = novoAcrescimoValor.multiply(QUANTIDADE).arredondar();
        }

        // resetar status de desconto manual
        if (is_DESCONTO_MANUAL() && novoDescontoValor.igualA(0) && novoAcrescimoValor.igualA(0)) {
            set_DESCONTO_MANUAL(false);
        }

        // adicionando o valor unitario no objeto de preco
        getDADOS_PRODUTO().getPRECOS().get(0).setPRECO_VENDA(valorUnitario.toString());
        setVALOR_UNITARIO(valorUnitario.toString());
        setDESCONTO_PERCENTUAL(novoDescontoPercentual.toString());
        setDESCONTO_VALOR(novoDescontoValor.arredondar().toString());
        setACRESCIMO_PERCENTUAL(novoAcrescimoPercentual.toString());
        setACRESCIMO_VALOR(novoAcrescimoValor.arredondar().toString());
        // Built from the values just stored, rounded to two decimals, following the same formula
        // as getVALOR_TOTAL.
        setVALOR_TOTAL(valorUnitario.multiply(getQUANTIDADE()).subtract(getDESCONTO_VALOR()).add(getACRESCIMO_VALOR()).arredondar(2).toString());
    }

    @Override
    public String getQUANTIDADE() {
        return QUANTIDADE;
    }

    public void setQUANTIDADE(String QUANTIDADE) {
        this.QUANTIDADE = QUANTIDADE;
    }

    @Override
    public String getDESCONTO_VALOR() {
        return DESCONTO_VALOR;
    }
    @Override
    public void setDESCONTO_VALOR(String DESCONTO_VALOR) {
        this.DESCONTO_VALOR = DESCONTO_VALOR;
    }

    @Override
    public String getACRESCIMO_VALOR() {
        return ACRESCIMO_VALOR;
    }
    @Override
    public void setACRESCIMO_VALOR(String ACRESCIMO_VALOR) {
        this.ACRESCIMO_VALOR = ACRESCIMO_VALOR;
    }

    @Override
    public BNProduto getDADOS_PRODUTO() {
        return DADOS_PRODUTO;
    }
    public void setDADOS_PRODUTO(BNProduto DADOS_PRODUTO) {
        this.DADOS_PRODUTO = DADOS_PRODUTO;
    }

    public boolean is_DESCONTO_MANUAL() {
        return DESCONTO_MANUAL;
    }
    public void set_DESCONTO_MANUAL(boolean DESCONTO_MANUAL) {
        this.DESCONTO_MANUAL = DESCONTO_MANUAL;
    }

    /**
     * Decides how much discount beyond DESCONTO_MAXIMO is charged to the balance. It zeroes the
     * balance and returns when conta corrente is disabled, when the discount value or the maximum
     * is not positive, or when the item is not a venda.
     */
    private void recalcularFlex(Context context, String percentualRegra) {
        if (!AtendimentoUtils.hasContaCorrente()
            || !(new BigDecimalEx(DESCONTO_VALOR).maiorQue(0) && new BigDecimalEx(DESCONTO_MAXIMO).maiorQue(0)) || !isVenda()) {
            setCONTA_CORRENTE("0.00");
            return;
        }

        BigDecimalEx contaCorrenteNova = new BigDecimalEx(0);

        BigDecimalEx percentualDescontoItem = new BigDecimalEx(DESCONTO_PERCENTUAL);
        BigDecimalEx valorUnitario = new BigDecimalEx(VALOR_UNITARIO);
        BigDecimalEx valorContaCorrente = new BigDecimalEx(CONTA_CORRENTE);
        BigDecimalEx descontoPercentualMaximo = new BigDecimalEx(DESCONTO_MAXIMO);
        BigDecimalEx valorDescontoItem = new BigDecimalEx(0);

        // With no percent, the percent is derived from the per-unit discount that
        // Utils.getDescontoUnitarioItem gives; otherwise the per-unit value is derived from the
        // percent.
        if (percentualDescontoItem.igualA(0)) {
            valorDescontoItem = Utils.getDescontoUnitarioItem(this);
            percentualDescontoItem = valorUnitario.calcularPercentual(valorDescontoItem).arredondar();
        } else {
            valorDescontoItem = valorUnitario.valorPercentual(percentualDescontoItem, 5);
        }

        // o desconto unitario nao pode ser maior que o valor unitario
        if (valorDescontoItem.maiorQue(valorUnitario)) {
            valorDescontoItem = valorUnitario;
        }

        // Per-unit money the maximum percent allows. Example: unit 20.00 at a maximum of 5% gives
        // 1.00.
        BigDecimalEx valorDescontoMaximo = valorUnitario.valorPercentual(descontoPercentualMaximo, 5);

        // desconto acima do maximo: o excedente vai para a conta corrente, se houver
        if (percentualDescontoItem.maiorQue(descontoPercentualMaximo) && valorDescontoItem.maiorQue(0)) {
            // verifica se possui conta corrente
            if (valorContaCorrente.maiorQue(0)) {
                // Per-unit excess over the maximum. Example: unit 20.00, item 8% and maximum 5%
                // give 1.60 − 1.00 = 0.60; over 3 units without the rule limit the balance becomes
                // 1.80.
                BigDecimalEx novoDescontoFlex = valorDescontoItem.subtract(valorDescontoMaximo);
                // desconto acima do maximo somado ao percentual da regra fica limitado a esse total
                if (valorUnitario.calcularPercentual(valorDescontoItem).arredondar().maiorQue(descontoPercentualMaximo.add(percentualRegra).arredondar())) {
                    // Past the maximum plus the rule percent, the item is reset to that sum. The
                    // balance written by the called method is then read back.
                    recalcularItemFlexPercentualMaximo(percentualRegra);
                    contaCorrenteNova = new BigDecimalEx(CONTA_CORRENTE);
                } else {
                    contaCorrenteNova = novoDescontoFlex.multiply(QUANTIDADE).arredondar(2);
                }
                // Besides the zero floor, the new balance is checked against the seller's
                // available balance read from DatabaseHelper.
                if (contaCorrenteNova.menorQue(0)) {
                    // a conta corrente do item nunca fica negativa
                    contaCorrenteNova = new BigDecimalEx(0);
                } else if (contaCorrenteNova.maiorQue(DatabaseHelper.getInstance(context).getContaCorrenteVendedor())) {
                    // The Toast has to run on the UI thread. The Activity cast sits inside the
                    // try, so a context that is not an Activity is only logged and the
                    // recalculation goes on.
                    try {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, R.string.percentual_flex_excedido, Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception e) {
                        Log.i("exception", "toast conta corrente nao pode ser criado");
                    }
                    // saldo do vendedor excedido: volta ao desconto maximo
                    contaCorrenteNova = new BigDecimalEx(0);
                    setDESCONTO_PERCENTUAL(descontoPercentualMaximo.toString());
                    setDESCONTO_VALOR(valorDescontoMaximo.multiply(QUANTIDADE).arredondar().toString());
                }
            } else {
                // Without a balance, any discount above the maximum is cut to the maximum percent
                // and its money value for the whole quantity.
                contaCorrenteNova = new BigDecimalEx(0);
                setDESCONTO_PERCENTUAL(descontoPercentualMaximo.toString());
                setDESCONTO_VALOR(valorDescontoMaximo.multiply(QUANTIDADE).arredondar().toString());
            }
        } else {
            // Within the maximum, the item keeps its own percent and value and uses no balance;
            // this value is multiplied by quantity without rounding.
            contaCorrenteNova = new BigDecimalEx(0);
            setDESCONTO_PERCENTUAL(percentualDescontoItem.toString());
            setDESCONTO_VALOR(valorDescontoItem.multiply(QUANTIDADE).toString());
        }

        // Written last, so it reflects whichever branch ran; in the rule-limit branch it stores
        // again the amount recalcularItemFlexPercentualMaximo already set.
        setCONTA_CORRENTE(contaCorrenteNova.toString());
    }

    // limita o desconto ao desconto maximo somado ao percentual da regra,
    // lancando na conta corrente o valor correspondente ao percentual da regra
    private void recalcularItemFlexPercentualMaximo(String percentualRegra) {
        BigDecimalEx valorUnitario = new BigDecimalEx(VALOR_UNITARIO);
        BigDecimalEx descontoPercentualMaximo = new BigDecimalEx(DESCONTO_MAXIMO);

        BigDecimalEx novoDescontoPercentual = new BigDecimalEx(percentualRegra);
        // Example: maximum 5 and rule 2 at unit 20.00 and quantity 3 set DESCONTO_PERCENTUAL 7.00
        // and DESCONTO_VALOR 1.40. CONTA_CORRENTE becomes the rule part, 0.40 × 3 = 1.20.
        BigDecimalEx novoDescontoPercentualTotal = descontoPercentualMaximo.add(novoDescontoPercentual).arredondar(2);
        BigDecimalEx novoDescontoValorTotal = valorUnitario.valorPercentual(novoDescontoPercentualTotal, 5);

        setDESCONTO_PERCENTUAL(novoDescontoPercentualTotal.toString());
        setDESCONTO_VALOR(novoDescontoValorTotal.arredondar(2).toString());

        BigDecimalEx novoValorFlexTotal = valorUnitario.valorPercentual(novoDescontoPercentual, 5).multiply(QUANTIDADE).arredondar(2);
        setCONTA_CORRENTE(novoValorFlexTotal.toString());
    }

    @Override
    public String getOPERACAO_FISCAL() {
        return OPERACAO_FISCAL;
    }
    @Override
    public void setOPERACAO_FISCAL(String OPERACAO_FISCAL) {
        this.OPERACAO_FISCAL = OPERACAO_FISCAL;
    }

    /**
     * recalcularFlex keeps a balance only for items where this holds.
     */
    public boolean isVenda() {
        return isVenda(OPERACAO_FISCAL);
    }
    /**
     * The static forms test a code without an item; calling equals on the constant makes a null
     * code return false.
     */
    public static boolean isVenda(String OPERACAO_FISCAL) {
        return operacaoFiscalVenda.equals(OPERACAO_FISCAL);
    }

    public String getOPERACAO_FISCAL_EXIBICAO(Context context) {
        // Codes without a case, including devolucao and unknown or empty ones, show the venda
        // label.
        switch (OPERACAO_FISCAL) {
            case operacaoFiscalVenda:
                return context.getString(R.string.venda);
            case operacaoFiscalBonificacao:
                return context.getString(R.string.bonificacao);
            case operacaoFiscalConsignacao:
                return context.getString(R.string.consignacao);
            case operacaoFiscalComodato:
                return context.getString(R.string.comodato);
            default:
                return context.getString(R.string.venda);
        }
    }

    public boolean isBonificacao() {
        return isBonificacao(OPERACAO_FISCAL);
    }
    public static boolean isBonificacao(String OPERACAO_FISCAL) {
        return operacaoFiscalBonificacao.equals(OPERACAO_FISCAL);
    }

    public boolean isConsignacao() {
        return isConsignacao(OPERACAO_FISCAL);
    }
    public static boolean isConsignacao(String OPERACAO_FISCAL) {
        return operacaoFiscalConsignacao.equals(OPERACAO_FISCAL);
    }

    public boolean isComodato() {
        return isComodato(OPERACAO_FISCAL);
    }
    public static boolean isComodato(String OPERACAO_FISCAL) {
        return operacaoFiscalComodato.equals(OPERACAO_FISCAL);
    }

    public String getPESO() {
        return PESO;
    }

    public void setPESO(String PESO) {
        this.PESO = PESO;
    }

    public String getRESERVAR() {
        return RESERVAR;
    }

    public void setRESERVAR(String RESERVAR) {
        this.RESERVAR = RESERVAR;
    }

    public String getCONTA_CORRENTE() {
        return CONTA_CORRENTE;
    }

    public void setCONTA_CORRENTE(String CONTA_CORRENTE) {
        this.CONTA_CORRENTE = CONTA_CORRENTE;
    }

    /**
     * Clears the discount, surcharge, totalling, apportionment, pricing-rule and balance fields.
     * Unit price and quantity stay, so getVALOR_TOTAL then yields the gross line value.
     * DESCONTO_MAXIMO becomes "0", which recalcularDescontoAcrescimoTotal leaves at zero.
     */
    public void removerDescontosAcrescimos() {
        DESCONTO_PERCENTUAL = "0";
        DESCONTO_VALOR = "0";
        ACRESCIMO_PERCENTUAL = "0";
        ACRESCIMO_VALOR = "0";
        DESCONTO_MANUAL = false;
        DESCONTO_MAXIMO = "0";
        DESCONTO_TOTALIZACAO = "0";
        ACRESCIMO_TOTALIZACAO = "0";
        REGRA_PRECIFICACAO = "";
        PERCENTUAL_RATEIO = "0";
        CONTA_CORRENTE = "0";
    }

    @Override
    public String getCOMISSAO_REGRA() {
        return COMISSAO_REGRA;
    }
    @Override
    public void setCOMISSAO_REGRA(String COMISSAO_REGRA) {
        this.COMISSAO_REGRA = COMISSAO_REGRA;
    }

    @Override
    public String getCOMISSAO_VALOR() {
        return COMISSAO_VALOR;
    }
    @Override
    public void setCOMISSAO_VALOR(String COMISSAO_VALOR) {
        this.COMISSAO_VALOR = COMISSAO_VALOR;
    }

    @Override
    public RegraNegociacao getDADOS_REGRA_PRECIFICACAO() {
        return null;
    }

    @Override
    public void setDADOS_REGRA_PRECIFICACAO(RegraNegociacao regraNegociacao) {

    }

    @Override
    public String getVALOR_FCP_ST() {
        return VALOR_FCP_ST;
    }

    public void setVALOR_FCP_ST(String VALOR_FCP_ST) {
        this.VALOR_FCP_ST = VALOR_FCP_ST;
    }

    /**
     * Compares grades by default.
     */
    public boolean isProdutoDesteItem(BNProduto produto, String operacaoFiscal) {
        return isProdutoDesteItem(produto, operacaoFiscal, true);
    }

    /**
     * Matches when product code and fiscal operation are equal and the product is not a kit. Grade
     * is compared only when compararGrade is true and the product's grade is not "0"; for example,
     * a product with grade "0" matches an item of any grade.
     */
    public boolean isProdutoDesteItem(BNProduto produto, String operacaoFiscal, boolean compararGrade) {
        return getPRODUTO().equals(produto.getCODIGO())
               && (!compararGrade || produto.getGRADE().equals("0") || produto.getINFORMACOES_GRADE().getCODIGO().equals(getGRADE()))
               && getOPERACAO_FISCAL().equals(operacaoFiscal)
               && !produto.isKIT();
    }

    public String getGRADE() {
        return GRADE;
    }

    public void setGRADE(String GRADE) {
        this.GRADE = GRADE;
    }

    public String getPRODUTO() {
        return PRODUTO;
    }

    public void setPRODUTO(String PRODUTO) {
        this.PRODUTO = PRODUTO;
    }
}

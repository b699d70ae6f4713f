/*
 * Static helpers for an attendance record (BNAtendimento). They recompute item, tax, discount and
 * payment totals, and check stock, credit limit, new-client payment rules and mandatory
 * questionnaires. They also pick the fiscal document model and drive SumUp card charges. Totals
 * flow from atualizarTotal through atualizarTotalItens and recalcularTotalizacoesAtendimento to
 * recalcularTotalizacaoPagamentos, each writing string amounts onto the same record that the next
 * step reads. Shared state comes from Configuracoes.instance, PermissionChecker, the
 * DatabaseHelper singleton and sticky EventBus events. Dialog-based methods continue through a
 * Runnable callback rather than a return value.
 */
package com.soldanex.orders.componentes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import br.com.soldanex.tributacao.MovimentacaoUtils;
import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.AtendimentoTmp;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNAtendimentoItem;
import com.soldanex.orders.atendimentos.BNAtendimentoPagamento;
import com.soldanex.orders.atendimentos.BNFinanceiroReceita;
import com.soldanex.orders.atendimentos.BNPagamentoInformacoesAdicionais;
import com.soldanex.orders.atendimentos.DescontoBoletoDialog;
import com.soldanex.orders.atendimentos.TipoOperacao;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.notaFiscal.BNNotaFiscal;
import com.soldanex.orders.notaFiscal.MovimentacaoCalcularValores;
import com.soldanex.orders.pessoas.PessoasCadastroActivity;
import com.soldanex.orders.produtos.BNRegraPrecificacao;
import com.soldanex.orders.produtos.RegrasDePrecos;
import com.soldanex.orders.shared.BNAtendimentoHistorico;
import com.soldanex.orders.shared.BNBase;
import com.soldanex.orders.shared.BNCondicaoPagamento;
import com.soldanex.orders.shared.BNCondicaoPagamentoParcela;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.trademarketing.BNAtendimentoQuestionario;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.api.SumUpLogin;
import com.fenvevo.merchant.reader.api.SumUpPayment;
import com.fenvevo.merchant.reader.models.TransactionInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Holds only static methods; no fields, so all state lives in the passed BNAtendimento, the
 * database singletons and Configuracoes.instance.
 */
public class AtendimentoUtils
{
    /**
     * Returns false for bonificação, consignação and the three devolução operation types, and true
     * for every other code, including null, since getTipo().equals(null) is false for each
     * constant.
     */
    public static boolean permiteDescontoAcrescimoTipoOperacao(String tipoOperacao)
    {
        return !TipoOperacao.OPERACAO_BONIFICACAO.getTipo().equals(tipoOperacao)
                && !TipoOperacao.OPERACAO_CONSIGNACAO.getTipo().equals(tipoOperacao)
                && !TipoOperacao.OPERACAO_DEVOLUCAO.getTipo().equals(tipoOperacao)
                && !TipoOperacao.OPERACAO_DEVOLUCAO_AVARIA.getTipo().equals(tipoOperacao)
                && !TipoOperacao.OPERACAO_DEVOLUCAO_COMODATO.getTipo().equals(tipoOperacao);
    }

    /**
     * Runs callback only when no item is short of stock; otherwise it lists the short products in
     * a dialog whose only button dismisses it, so the caller's continuation never runs in that
     * case.
     */
    public static void verificarDisponibilidadeItens(final Context context, BNAtendimento atendimento, String tipoAtendimento, final Runnable callback)
    {
        List<String> produtosNaoDisponiveis = new ArrayList<>();

        for(BNAtendimentoItem itemAtendimento : atendimento.getITENS())
        {
            // Stock is checked only with a license and when authorization 6 is not enabled;
            // unlicensed installs flag nothing and go straight to the callback.
            if(Configuracoes.instance.getLicenca() != null && !PermissionChecker.autorizacaoHabilitada(6))
            {
                // Pronta-entrega attendances with pronta-entrega control compare against
                // QUANTIDADE_ATUAL; all others compare against QUANTIDADE_INTERNA. For example, 3
                // in stock and 5 ordered adds the product's display name to the list.
                if(Utils.isProntaEntrega(tipoAtendimento) && Utils.hasControleProntaEntrega())
                {
                    if(new BigDecimalEx(itemAtendimento.getDADOS_PRODUTO().getESTOQUE().getQUANTIDADE_ATUAL()).menorQue(itemAtendimento.getQUANTIDADE()))
                        produtosNaoDisponiveis.add(itemAtendimento.getPRODUTO_EXIBICAO());
                }
                else
                {
                    if(new BigDecimalEx(itemAtendimento.getDADOS_PRODUTO().getESTOQUE().getQUANTIDADE_INTERNA()).menorQue(itemAtendimento.getQUANTIDADE()))
                        produtosNaoDisponiveis.add(itemAtendimento.getPRODUTO_EXIBICAO());
                }
            }
        }

        if(produtosNaoDisponiveis.isEmpty())
        {
            callback.run();
            return;
        }

        // Message is the localized header followed by one " - name" line per unavailable product,
        // in item order; duplicates are kept if two items show the same product.
        final StringBuilder message = new StringBuilder(context.getString(R.string.produtos_indisponivels_alteracao_tipo_atendimento) + "\n");
        for(String produto : produtosNaoDisponiveis)
            message.append(" - ").append(produto).append("\n");

        new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton(R.string.entendi, (dialog, id) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * Atualiza o valor total de um item e já considera todos os impostos e regras que existirem
     * sobre o produto para o valor total ficar certo
     */
    public static void atualizarTotalItem(Context context, BNAtendimento atendimento, BNAtendimentoItem item)
    {
        // The three values are read before any recalculation, so the branch below depends on what
        // is already stored on the attendance.
        final BigDecimalEx totalDesconto = new BigDecimalEx(atendimento.getTOTAL_DESCONTO_VALOR());
        final BigDecimalEx totalAcrescimo = new BigDecimalEx(atendimento.getTOTAL_ACRESCIMO_VALOR());
        final BigDecimalEx totalFrete = new BigDecimalEx(atendimento.getFRETE_VALOR());

        // Any positive order-level discount, surcharge or freight changes every item's share, so
        // the whole attendance is recomputed; otherwise only this item goes through
        // MovimentacaoCalcularValores, whose constructor does the work and is not kept.
        if(totalDesconto.maiorQue(0) || totalAcrescimo.maiorQue(0) || totalFrete.maiorQue(0))
            atualizarTotal(context, atendimento);
        else
            new MovimentacaoCalcularValores(context, atendimento, item);
    }

    /**
     * Shortcut with force false, so items are recomputed only when a discount or surcharge value
     * is already positive.
     */
    public static BigDecimalEx atualizarTotal(Context context, BNAtendimento atendimento)
    {
        return atualizarTotal(context, atendimento, false);
    }

    public static BigDecimalEx atualizarTotal(Context context, BNAtendimento atendimento, boolean force)
    {
        // Sums item VALOR_TOTAL with rounding after each addition, e.g. 10.005 + 2.004 becomes the
        // rounded running total at each step, and stores it as TOTAL_PRODUTOS before the
        // percentage recalculation reads it.
        BigDecimalEx total = new BigDecimalEx();

        for(BNAtendimentoItem item : atendimento.getITENS())
            total = total.add(item.getVALOR_TOTAL()).arredondar();

        atendimento.setTOTAL_PRODUTOS(total.arredondar().toString());

        final BigDecimalEx totalDesconto = new BigDecimalEx(atendimento.getTOTAL_DESCONTO_VALOR());
        final BigDecimalEx totalAcrescimo = new BigDecimalEx(atendimento.getTOTAL_ACRESCIMO_VALOR());
        final BigDecimalEx totalFrete = new BigDecimalEx(atendimento.getFRETE_VALOR());

        boolean recalcularValoresItens = false;

        // Discount and surcharge values are refreshed from their percentages and spread over items
        // only when some order-level amount is present, because the rateio step needs the
        // TOTAL_PRODUTOS just set.
        if(totalDesconto.maiorQue(0) || totalAcrescimo.maiorQue(0) || totalFrete.maiorQue(0))
        {
            recalcularDescontoAcrescimoFreteTotalizacao(atendimento);
        }

        // Without a license no item taxes are recomputed; TOTAL comes straight from
        // calcularTotalAtendimento.
        if(Configuracoes.instance.getLicenca() == null)
        {
            atendimento.setTOTAL(calcularTotalAtendimento(atendimento));
            return new BigDecimalEx(atendimento.getTOTAL());
        }

        // Items are re-run through the tax calculation when force is set or the discount or
        // surcharge value read earlier is positive; freight alone leads to a totals-only pass.
        atualizarTotalItens(context, atendimento, (force || totalDesconto.maiorQue(0) || totalAcrescimo.maiorQue(0)) ? true : recalcularValoresItens);

        return new BigDecimalEx(atendimento.getTOTAL());
    }

    /**
     * Converts percentages to values against TOTAL_PRODUTOS: 5% of 200.00 gives 200 × 5 / 100 =
     * 10.00 as TOTAL_DESCONTO_VALOR. A zero or empty percentage leaves the stored value untouched;
     * the shared rateio then distributes the values across items.
     */
    private static void recalcularDescontoAcrescimoFreteTotalizacao(BNAtendimento atendimento)
    {
        if(new BigDecimalEx(atendimento.getTOTAL_DESCONTO_PERCENTUAL()).maiorQue(0))
            atendimento.setTOTAL_DESCONTO_VALOR(new BigDecimalEx(atendimento.getTOTAL_PRODUTOS()).multiply(atendimento.getTOTAL_DESCONTO_PERCENTUAL()).divide(100).arredondar().toString());
        if(new BigDecimalEx(atendimento.getTOTAL_ACRESCIMO_PERCENTUAL()).maiorQue(0))
            atendimento.setTOTAL_ACRESCIMO_VALOR(new BigDecimalEx(atendimento.getTOTAL_PRODUTOS()).multiply(atendimento.getTOTAL_ACRESCIMO_PERCENTUAL()).divide(100).arredondar().toString());

        new br.com.soldanex.atendimentos.AtendimentoUtils().calcularRateioAtendimento(atendimento);
    }

    /**
     * Loads the client with addresses first when only the client code is known, because item tax
     * calculation reads the client data from the attendance.
     */
    public static void atualizarTotalItens(Context context, BNAtendimento atendimento, boolean force)
    {
        if(!atendimento.getCLIENTE().isEmpty() && atendimento.getDADOS_CLIENTE() == null) {
            BNPessoa pessoa = DatabaseHelper.getInstance(context).getPessoa(atendimento.getCLIENTE());
            atendimento.setDADOS_CLIENTE(DatabaseHelper.getInstance(context).getEnderecosPessoa(pessoa));
        }

        // When force is false, stored item values are kept and only the order totals are summed
        // again.
        if(force)
        {
            for(int i = 0; i < atendimento.getITENS().size(); i++)
            {
                BNAtendimentoItem item = atendimento.getITENS().get(i);

                // Items with zero or negative quantity are skipped so their stored values are not
                // recalculated.
                if(new BigDecimalEx(item.getQUANTIDADE()).menorOuIgualA(0))
                    continue;

                new MovimentacaoCalcularValores(context, atendimento, item);
            }
        }

        // Always runs last so order totals reflect any item values just recomputed.
        recalcularTotalizacoesAtendimento(atendimento);
    }

    /**
     * Returns true when there is no client data, no license or no new-client rule, or when the
     * client's SITUACAO_CADASTRO is not "4" or has no payment condition.
     */
    public static boolean isPagamentosNovoClienteValido(BNAtendimento atendimento)
    {
        final BNPessoa pessoa = atendimento.getDADOS_CLIENTE();

        if(pessoa == null)
            return true;

        if(Configuracoes.instance.getLicenca() != null && Configuracoes.instance.getConfiguracoesPessoa().hasRegraNovoCliente())
        {
            if(pessoa.getCOMERCIAL_VENDA().getSITUACAO_CADASTRO().equals("4")
                    && pessoa.getCOMERCIAL_VENDA().getCONDICAO_PAGAMENTO() != null)
            {
                // Each non-presential payment must use the client's configured payment method and
                // condition whenever those are non-empty; the first mismatch returns false.
                if(!atendimento.getPAGAMENTOS().isEmpty())
                {
                    for(BNAtendimentoPagamento pagamento : atendimento.getPAGAMENTOS())
                    {
                        // Payment types matching the presential pattern from Utils never break the
                        // rule, so they are skipped.
                        if(pagamento.getMEIO_PAGAMENTO_TIPO().matches(Utils.getPagamentosPresenciais()))
                            continue;

                        if(!pessoa.getCOMERCIAL_VENDA().getMEIO_PAGAMENTO().isEmpty()
                                && (!pagamento.getMEIO_PAGAMENTO().equals(pessoa.getCOMERCIAL_VENDA().getMEIO_PAGAMENTO())))
                        {
                            return false;
                        }

                        if(!pessoa.getCOMERCIAL_VENDA().getCONDICAO_PAGAMENTO().isEmpty()
                                && (!pagamento.getCONDICAO_PAGAMENTO().equals(pessoa.getCOMERCIAL_VENDA().getCONDICAO_PAGAMENTO())))
                        {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Enforces the credit limit only for attendances with a client, credit control enabled and
     * type "1" or "5"; every other case passes.
     */
    public static boolean isLimiteCreditoValido(Context context, BNAtendimento atendimento)
    {
        if(!atendimento.getCLIENTE().isEmpty() && PermissionChecker.atendimentosControleCredito()
                && atendimento.getTIPO_ATENDIMENTO_TIPO().matches("1|5"))
        {
            // Atendimento não pago não tem controle de crédito necessário
            if(getPagamentosAtivos(atendimento.getPAGAMENTOS()).isEmpty() && atendimento.getRECEBIMENTO_FUTURO().equals("N"))
                return true;

            if(atendimento.isOperacaoDevolucao())
                return true;

            // An empty credit string means no limit is recorded for the client, so the attendance
            // passes.
            String creditoDisponivel = DatabaseHelper.getInstance(context).getCreditoDisponivelPessoa(atendimento.getCLIENTE());

            if(creditoDisponivel.isEmpty())
                return true;

            BigDecimalEx valorPagamentosAtendimento = new BigDecimalEx(0);

            // With future receipt the whole TOTAL counts against credit; otherwise only active
            // non-presential payments do.
            if(atendimento.getRECEBIMENTO_FUTURO().equals("S"))
                valorPagamentosAtendimento = new BigDecimalEx(atendimento.getTOTAL());
            else
            {
                for(BNAtendimentoPagamento pagamento : getPagamentosAtivos(atendimento.getPAGAMENTOS()))
                {
                    // Pagamentos presenciais não descontam do limite de crédito
                    if(pagamento.getMEIO_PAGAMENTO_TIPO().matches(Utils.getPagamentosPresenciais()))
                        continue;

                    valorPagamentosAtendimento = valorPagamentosAtendimento.add(pagamento.getVALOR());
                }
            }

            // Verificar se esse atendimento não estava em aberto ainda
            BNAtendimento atendimentoBanco = DatabaseHelper.getInstance(context).getDadosAtendimento(atendimento.getCODIGO());
            BigDecimalEx totalAtendimentosBanco = new BigDecimalEx();

            // Example: stored non-presential payments of 80.00 and edited payments of 150.00 leave
            // 70.00 to check against the available credit; lowering the amount below 80.00 returns
            // true at once.
            if(atendimentoBanco != null && atendimentoBanco.getTIPO_ATENDIMENTO_TIPO().matches("5|1"))
            {
                if(atendimentoBanco.getRECEBIMENTO_FUTURO().equals("S"))
                    totalAtendimentosBanco = new BigDecimalEx(atendimentoBanco.getTOTAL());
                else
                {
                    for(BNAtendimentoPagamento pagamento : getPagamentosAtivos(atendimentoBanco.getPAGAMENTOS()))
                    {
                        if(pagamento.getMEIO_PAGAMENTO_TIPO().matches(Utils.getPagamentosPresenciais()))
                            continue;

                        totalAtendimentosBanco = totalAtendimentosBanco.add(pagamento.getVALOR());
                    }
                }

                if(valorPagamentosAtendimento.menorQue(totalAtendimentosBanco))
                    return true;

                valorPagamentosAtendimento = valorPagamentosAtendimento.subtract(totalAtendimentosBanco);
            }

            // Zero to charge always passes; otherwise the remaining amount must not exceed the
            // available credit string, e.g. 70.00 against 100.00 passes.
            return valorPagamentosAtendimento.igualA(0) || valorPagamentosAtendimento.menorOuIgualA(creditoDisponivel);
        }

        return true;
    }

    /**
     * Builds a new list holding only payments whose EXCLUIDO is "N"; the input list is not
     * modified, and an empty input gives an empty list.
     */
    public static ArrayList<BNAtendimentoPagamento> getPagamentosAtivos(ArrayList<BNAtendimentoPagamento> pagamentos)
    {
        ArrayList<BNAtendimentoPagamento> pagamentosAtivos = new ArrayList<>();

        for(BNAtendimentoPagamento pagamento : pagamentos)
        {
            if(pagamento.getEXCLUIDO().equals("N"))
                pagamentosAtivos.add(pagamento);

        }

        return pagamentosAtivos;
    }

    /**
     * True only with a license and the checking-account setting equal to "S".
     */
    public static boolean hasContaCorrente()
    {
        return Configuracoes.instance.getLicenca() != null
                && Configuracoes.instance.getConfiguracoesAtendimento().getCONTA_CORRENTE().equals("S");
    }

    // Determina se o atendimento pode ser emitido nota mesmo sem gerar pagamentos ou financeiros
    // para o cliente. Hoje funciona apenas para situação de bonificação se todos os produtos do
    // atendimento não possuem qualquer tipo de imposto como IPI, ICMS ST, etc..
    public static boolean isAtendimentoBonificacaoSemImpostos(BNAtendimento atendimento)
    {
        // Devolução and type "4" attendances never qualify; an attendance with no items returns
        // true because the loop finds nothing to reject.
        if (atendimento.isOperacaoDevolucao()
                || atendimento.getTIPO_ATENDIMENTO_TIPO().equals("4"))
            return false;

        for (BNAtendimentoItem item : atendimento.getITENS())
        {
            // One item that is not bonificação, or that carries any ICMS ST, FCP ST or IPI value
            // above zero, disqualifies the whole attendance.
            if (!item.isBonificacao()
                    || new BigDecimalEx(item.getVALOR_ICMS_ST()).maiorQue(0)
                    || new BigDecimalEx(item.getVALOR_FCP_ST()).maiorQue(0)
                    || new BigDecimalEx(item.getVALOR_IPI()).maiorQue(0))
                return false;
        }

        return true;
    }

    /**
     * Verifica se o atendimento não possui nenhum produto com cobrança
     */
    public static boolean isAtendimentoSemCobranca(BNAtendimento atendimento)
    {
        // Devoluções that are not consignment settlements and type "4" attendances are treated as
        // having nothing to charge.
        if ((atendimento.isOperacaoDevolucao() && !atendimento.isATENDIMENTO_ACERTO_CONSIGNACAO())
                || atendimento.getTIPO_ATENDIMENTO_TIPO().equals("4"))
            return true;

        // Type "7" is always charged, checked after the devolução rule so that rule takes
        // precedence.
        if(atendimento.getTIPO_ATENDIMENTO_TIPO().equals("7"))
            return false;


        for(BNAtendimentoItem item : atendimento.getITENS())
        {
            // Consignment and comodato items never cause a charge, so an attendance made only of
            // them returns true.
            if (item.isConsignacao() || item.isComodato())
                continue;

            if (!item.isBonificacao()
                    || new BigDecimalEx(item.getVALOR_ICMS_ST()).maiorQue(0)
                    || new BigDecimalEx(item.getVALOR_FCP_ST()).maiorQue(0)
                    || new BigDecimalEx(item.getVALOR_IPI()).maiorQue(0))
                return false;
        }

        return true;
    }

    /**
     * Verifica se o cliente do atendimento possui tanto documento quanto endereço cadastrado.
     */
    public static boolean clienteTemDocumentoEndereco(Context context, BNAtendimento atendimento)
    {
        // Null context, null attendance or an empty client code give false without touching the
        // database.
        if (atendimento != null && context != null && !atendimento.getCLIENTE().isEmpty())
        {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

            // Cached client data missing an address or document is replaced from the database, so
            // the attendance's DADOS_CLIENTE may change as a side effect.
            if (atendimento.getDADOS_CLIENTE() == null || atendimento.getDADOS_CLIENTE().getENDERECOS().isEmpty() || atendimento.getDADOS_CLIENTE().getDOCUMENTO().isEmpty())
            {
                BNPessoa pessoa = dbHelper.getPessoa(atendimento.getCLIENTE());
                atendimento.setDADOS_CLIENTE(dbHelper.getEnderecosPessoa(pessoa));
            }

            BNPessoa pessoa = atendimento.getDADOS_CLIENTE();
            if (pessoa != null && !pessoa.getDOCUMENTO().isEmpty() && !pessoa.getENDERECOS().isEmpty())
            {
                return true;
            }
        }

        return false;
    }

    /**
     * The context must be an Activity, since the edit button casts it to set the transition
     * animation.
     */
    public static void alertarConfiguracaoPessoaDocumentoEndereco(final Context context, final BNAtendimento atendimento)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context)
                .setPositiveButton(R.string.editar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                        Intent intent = new Intent(context, PessoasCadastroActivity.class);

                        // Sticky posts make the attendance and its client available to
                        // PessoasCadastroActivity after it starts, so they are posted before
                        // startActivity.
                        EventBus.getDefault().postSticky(atendimento);
                        EventBus.getDefault().postSticky(atendimento.getDADOS_CLIENTE());

                        intent.putExtra("title", R.string.title_activity_pessoas_cadastro);
                        intent.putExtra("apenas_cadastro", true);
                        intent.putExtra("type", 3);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_null);
                    }
                }).setNegativeButton(R.string.action_cancel, null)
                .setMessage(R.string.boleto_editar_pessoa_cadastro_incompleto);

        alert.create().show();
    }

    /**
     * Fails when any questionnaire marked OBRIGATORIO "S" has no answer with the same code in the
     * attendance; optional ones are ignored, and an empty list passes.
     */
    public static boolean isQuestionariosObrigatoriosPreenchidos(BNAtendimento atendimento, ArrayList<BNAtendimentoQuestionario> questionariosDisponiveis)
    {
        for(BNAtendimentoQuestionario questionario : questionariosDisponiveis)
        {
            if(!isQuestionarioRespondido(atendimento, questionario.getCODIGO())
                    && questionario.getOBRIGATORIO().equals("S"))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Matches by questionnaire code only, returning at the first hit.
     */
    public static boolean isQuestionarioRespondido(BNAtendimento atendimento, String codigoQuestionario)
    {
        for(BNAtendimentoQuestionario questionario : atendimento.getQUESTIONARIOS())
        {
            if(questionario.getCODIGO().equals(codigoQuestionario))
                return true;
        }

        return false;
    }

    /**
     * Same lookup as isQuestionarioRespondido, but returns the stored answer, or null when none
     * has that code.
     */
    public static BNAtendimentoQuestionario getQuestionarioNoAtendimento(BNAtendimento atendimento, String codigoQuestionario)
    {
        for(BNAtendimentoQuestionario questionario : atendimento.getQUESTIONARIOS())
        {
            if(questionario.getCODIGO().equals(codigoQuestionario))
                return questionario;
        }

        return null;
    }

    /**
     * Sets TIPO_DOCUMENTO_FISCAL to "1" (NF-e) or "2" (NFC-e) and then runs callback; a null
     * attendance returns without running it.
     */
    public static void selecionarClienteTipoNota(final Context context, final BNAtendimento atendimento, final Runnable callback)
    {
        if(atendimento == null)
            return;

        final boolean permiteNFCe = PermissionChecker.emitirNFCe();
        final boolean permiteNFe = PermissionChecker.emitirNFe();
        // Não possui licença ou não pode emitir nota fiscal, não tem porque realizar a pergunta de qual modelo, vai vender normalmente
        if(Configuracoes.instance.getLicenca() == null
                || !Configuracoes.instance.getPais().equals(Pais.BRASIL.getValue())
                || (atendimento.getTIPO_ATENDIMENTO_TIPO() != null && !atendimento.getTIPO_ATENDIMENTO_TIPO().isEmpty() && !atendimento.getTIPO_ATENDIMENTO_TIPO().equals("5"))
                || atendimento.getTIPO_OPERACAO().equals(TipoOperacao.OPERACAO_CONSIGNACAO.getTipo())
                || atendimento.isATENDIMENTO_ACERTO_CONSIGNACAO()
                || (!permiteNFCe && !permiteNFe))
        {
            atendimento.setTIPO_DOCUMENTO_FISCAL("1");
            callback.run();
        }
        else
        {
            // Tem que perguntar para o usuário como ele quer emitir as notas fiscais
            if(permiteNFCe && !permiteNFe)
            {
                atendimento.setTIPO_DOCUMENTO_FISCAL("2");
                callback.run();
            }
            else if(!permiteNFCe)
            {
                atendimento.setTIPO_DOCUMENTO_FISCAL("1");
                callback.run();
            }
            else
            {
                // Option index 0 maps to "1" and index 1 to "2". The current
                // TIPO_DOCUMENTO_FISCAL, which must be a number, preselects index value minus one,
                // e.g. "2" preselects NFC-e; an attendance without a client preselects NF-e.
                final String[] nfe_nfce = {"Nota Fiscal Eletrônica (NF-e)", "Nota Fiscal de Consumidor Eletrônica (NFC-e)"};
                int tipoDocumento = Integer.parseInt(atendimento.getTIPO_DOCUMENTO_FISCAL());
                if(atendimento.getCLIENTE().isEmpty())
                    tipoDocumento = Integer.parseInt("1");

                final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_singlechoice, nfe_nfce);

                // The dialog cannot be cancelled, so the callback runs only after the user picks a
                // model.
                AlertDialog.Builder alert = new AlertDialog.Builder(context)
                        .setTitle(R.string.selecione_modelo_nota)
                        .setCancelable(false)
                        .setSingleChoiceItems(adapter, tipoDocumento - 1, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                atendimento.setTIPO_DOCUMENTO_FISCAL(whichButton == 0 ? "1" : "2");
                                dialog.dismiss();
                                callback.run();
                            }
                        });

                alert.create().show();
            }
        }
    }

    /**
     * Cleans the payment list and reconciles it with TOTAL. It sets TOTAL_ENCARGOS, TOTAL_PAGO and
     * TROCO, may drop, rescale or clear payments, and ends by recomputing TOTAL.
     */
    public static void atualizarPagamentos(Context context, BNAtendimento atendimento, boolean retornaTroco)
    {
        final DatabaseHelper db = DatabaseHelper.getInstance(context);

        if (Configuracoes.instance.getLicenca() != null && !atendimento.getCLIENTE().isEmpty())
            db.getPerfilPessoa(atendimento.getCLIENTE());

        BigDecimalEx valorPago = new BigDecimalEx(0);
        BigDecimalEx valorEncargos = new BigDecimalEx(0);
        boolean hasPagamentoDinheiro = false;
        BigDecimalEx total = new BigDecimalEx(atendimento.getTOTAL());

        Iterator<BNAtendimentoPagamento> pagamentoIterator = atendimento.getPAGAMENTOS().iterator();

        while (pagamentoIterator.hasNext())
        {
            BNAtendimentoPagamento pagamento = pagamentoIterator.next();

            // Payments flagged deleted are removed from the list itself, not just skipped.
            if (pagamento.getEXCLUIDO().equals("S"))
            {
                pagamentoIterator.remove();
                continue;
            }

            // For a client with a restriction, only payments whose condition is à vista are kept.
            if(Utils.clientePossuiRestricao(context, atendimento.getDADOS_CLIENTE()) && !db.isCondicaoPagamentoAVista(pagamento.getCONDICAO_PAGAMENTO()))
            {
                pagamentoIterator.remove();
                continue;
            }

            BNCondicaoPagamento condicaoPagamento = db.getCondicaoPagamento(pagamento.getCONDICAO_PAGAMENTO());
            // A payment stays only if its condition exists and its minimum is empty, not positive,
            // or not above TOTAL. For example, a minimum of 50.00 removes the payment when TOTAL
            // is 40.00 and keeps it at 60.00.
            if(condicaoPagamento != null && (condicaoPagamento.getVALOR_MINIMO().isEmpty() ||
                    !new BigDecimalEx(condicaoPagamento.getVALOR_MINIMO()).maiorQue(0)
                    || !new BigDecimalEx(condicaoPagamento.getVALOR_MINIMO()).maiorQue(total))) {
                valorEncargos = valorEncargos.add(pagamento.getVALOR_ENCARGOS());
                valorPago = valorPago.add(pagamento.getVALOR()).arredondar(2);
                continue;
            }

            pagamentoIterator.remove();
        }

        atendimento.setTOTAL_ENCARGOS(valorEncargos.arredondar(2).toString());
        atendimento.setTOTAL_PAGO(valorPago.arredondar(2).toString());
        // TROCO starts at zero and is set again only in the cash-overpayment branches below.
        atendimento.setTROCO("0.00");

        // Reconciliation needs both a paid amount and a total other than zero, except in a
        // consignment settlement; otherwise every payment is cleared.
        if ((!valorPago.igualA(0) && !total.igualA(0)) || atendimento.isATENDIMENTO_ACERTO_CONSIGNACAO())
        {
            if (!valorPago.igualA(total))
            {
                if (atendimento.getPAGAMENTOS().size() == 1)
                {
                    // A single cash payment above TOTAL with retornaTroco set keeps its value and
                    // records change, e.g. 100.00 paid on 80.00 gives TROCO 20.00.
                    if (valorPago.maiorQue(total) && atendimento.getPAGAMENTOS().get(0).getMEIO_PAGAMENTO_TIPO().equals("D") && retornaTroco)
                    {
                        if(valorPago.maiorQue(total) && atendimento.getPAGAMENTOS().get(0).getMEIO_PAGAMENTO_TIPO().equals("D"))
                            atendimento.setTROCO(valorPago.subtract(total).arredondar(2).toString());
                    }
                    else
                    {
                        // In every other single-payment mismatch, that payment is forced to TOTAL
                        // and its receitas are re-split. The condition lookup is non-null here
                        // because the loop above removed payments whose condition was not found.
                        atendimento.getPAGAMENTOS().get(0).setVALOR(total.arredondar(2).toString());
                        atendimento.setTOTAL_PAGO(total.arredondar(2).toString());
                        dividirParcelasDiasFixos(atendimento.getPAGAMENTOS().get(0), db.getCondicaoPagamento(atendimento.getPAGAMENTOS().get(0).getCONDICAO_PAGAMENTO()));
                    }
                }
                else
                {
                    // With several payments, an underpayment clears them all; an overpayment is
                    // kept only when one of them is cash, which turns the excess into TROCO.
                    if (valorPago.menorQue(total))
                        atendimento.getPAGAMENTOS().clear();
                    else
                    {
                        for(BNAtendimentoPagamento pagamento : getPagamentosAtivos(atendimento.getPAGAMENTOS()))
                        {
                            if (pagamento.getMEIO_PAGAMENTO_TIPO().equals("D"))
                            {
                                atendimento.setTROCO(valorPago.subtract(total).arredondar(2).toString());
                                hasPagamentoDinheiro = true;
                                break;
                            }
                        }

                        if (!hasPagamentoDinheiro)
                            atendimento.getPAGAMENTOS().clear();
                    }
                }
            }
        }
        else
            atendimento.getPAGAMENTOS().clear();

        // TOTAL is rebuilt from TOTAL_ITENS, discount, surcharge, freight and the TOTAL_ENCARGOS
        // just set.
        atendimento.setTOTAL(calcularTotalAtendimento(atendimento));
    }

    // Parcelas da condição (dias fixos 30/60/90, à vista, ou datas escolhidas pelo vendedor): valor pelo percentual do valor final do pagamento, o resto na última;
    // a de dinheiro com vencimento no dia foi recebida na venda (liquidada como a do cartão cobrado pela SumUp)
    public static void dividirParcelasDiasFixos(BNAtendimentoPagamento pagamento, BNCondicaoPagamento condicao)
    {
        // resto tracks what is left of the payment value after each matched receita, so rounding
        // differences land on the last installment.
        BigDecimalEx resto = new BigDecimalEx(pagamento.getVALOR());

        for (int i = 0; i < condicao.getPARCELAS().size(); i++)
        {
            BNCondicaoPagamentoParcela parcela = condicao.getPARCELAS().get(i);

            for (BNFinanceiroReceita receita : pagamento.getRECEITAS())
            {
                // A receita belongs to an installment by PARCELA: the installment CODIGO when DIAS
                // is empty, otherwise its NUMERO.
                if (!receita.getPARCELA().equals(parcela.getDIAS().isEmpty() ? parcela.getCODIGO() : parcela.getNUMERO())) // as de datas escolhidas levam o código da parcela
                    continue;

                // Non-last installments get value × percentage / 100 rounded to 2 places, and the
                // last gets the remainder. Example: 100.00 over three 33.33% installments gives
                // 33.33, 33.33 and 100.00 − 66.66 = 33.34.
                receita.setVALOR(i == condicao.getPARCELAS().size() - 1 ? resto.toString()
                        : new BigDecimalEx(pagamento.getVALOR()).multiply(parcela.getPERCENTUAL()).divide(100).arredondar(2).toString());
                resto = resto.subtract(receita.getVALOR());

                // Cash installments due in 0 days are marked fully paid and liquidated with the
                // current timestamp; DIAS must parse as an integer when present.
                if (pagamento.getMEIO_PAGAMENTO_TIPO().equals("D") && !parcela.getDIAS().isEmpty() && Integer.parseInt(parcela.getDIAS()) == 0)
                {
                    receita.setVALOR_PAGO(receita.getVALOR());
                    receita.setVALOR_LIQUIDADO(receita.getVALOR());
                    receita.setDATA_PAGAMENTO(Utils.converterDateParaString("yyyy-MM-dd HH:mm:ss", new Date()));
                }
            }
        }
    }

    /**
     * Turns a consignment settlement into a devolução of whatever was not sold. It clears
     * payments, disables future receipt, rewrites items and recomputes taxes and totals.
     */
    public static void converterAcertoConsignacaoEmDevolucao(Context context, BNAtendimento atendimento, final BNAtendimento atendimentoAtual)
    {
        atendimento.getPAGAMENTOS().clear();
        atendimento.setRECEBIMENTO_FUTURO("N");

        // Subtrai as quantidades do atendimento das quantidades atuais; itens não encontrados
        // entram como devolução
        for(BNAtendimentoItem itemAtual : atendimentoAtual.getITENS())
        {
            boolean encontrouItem = false;

            for(BNAtendimentoItem itemAtualizar : atendimento.getITENS())
            {
                // Each current consigned quantity minus the sold quantity becomes the returned
                // quantity: 10 consigned and 4 sold leaves 6. Zero or less removes the item, and
                // the break right after ends the inner loop before it advances over the changed
                // list.
                if(itemAtualizar.getPRODUTO().equals(itemAtual.getPRODUTO()))
                {
                    itemAtualizar.setQUANTIDADE(new BigDecimalEx(itemAtual.getQUANTIDADE()).subtract(itemAtualizar.getQUANTIDADE()).arredondar().toString());

                    if (new BigDecimalEx(itemAtualizar.getQUANTIDADE()).menorOuIgualA(0))
                        atendimento.getITENS().remove(itemAtualizar);

                    encontrouItem = true;

                    break;
                }
            }

            // Consigned products absent from the sold attendance are returned in full. The same
            // item object gets a new random code and OPERACAO_FISCAL "4", and is appended to the
            // attendance.
            if (!encontrouItem)
            {
                itemAtual.setCODIGO(UUID.randomUUID().toString());
                itemAtual.setOPERACAO_FISCAL("4");
                atendimento.getITENS().add(itemAtual);
            }
        }

        BigDecimalEx totalIpi = new BigDecimalEx();
        BigDecimalEx totalItens = new BigDecimalEx();
        BigDecimalEx totalIcmsSt = new BigDecimalEx();
        BigDecimalEx totalFcpSt = new BigDecimalEx();
        BigDecimalEx pesoTotal = new BigDecimalEx();

        // Calculando valor total dos produtos
        for(BNAtendimentoItem item : atendimento.getITENS())
        {
            // Item value is recomputed as quantity × unit price and weight as quantity × product
            // weight, before taxes are calculated for that item.
            item.setVALOR_TOTAL(new BigDecimalEx(item.getQUANTIDADE())
                    .multiply(item.getVALOR_UNITARIO())
                    .arredondar()
                    .toString());

            totalItens = totalItens.add(item.getVALOR_TOTAL());
            item.setPESO(new BigDecimalEx(item.getQUANTIDADE()).multiply(item.getDADOS_PRODUTO().getINFORMACOES_ADICIONAIS().getPESO()).arredondar().toString());
            pesoTotal = pesoTotal.add(item.getPESO());

            new MovimentacaoCalcularValores(context, atendimento).calcularImpostosProduto(item);

            totalIcmsSt = totalIcmsSt.add(item.getVALOR_ICMS_ST());
            totalFcpSt = totalFcpSt.add(item.getVALOR_FCP_ST());
            totalIpi = totalIpi.add(item.getVALOR_IPI());
        }

        // Total is products plus ICMS ST, FCP ST and IPI. Paid, consignment and discount totals
        // are reset to zero, since payments were cleared above.
        BigDecimalEx totalAtendimento = totalItens.add(totalIcmsSt).add(totalFcpSt).add(totalIpi).arredondar();

        atendimento.setTOTAL_ICMS_ST(totalIcmsSt.arredondar().toString());
        atendimento.setTOTAL_FCP_ST(totalFcpSt.arredondar().toString());
        atendimento.setTOTAL_IPI(totalIpi.arredondar().toString());
        atendimento.setTOTAL(totalAtendimento.toString());
        atendimento.setTOTAL_PAGO("0.00");
        atendimento.setTOTAL_PRODUTOS(totalItens.toString());
        atendimento.setTOTAL_CONSIGNACAO("0.00");
        atendimento.setTOTAL_DESCONTO_PERCENTUAL("0.00");
        atendimento.setTOTAL_DESCONTO_VALOR("0.00");
        atendimento.setPESO_TOTAL(pesoTotal.toString());
    }

    /**
     * Copies the current attendance through AtendimentoTmp and marks it as a sale with SITUACAO
     * "4". Items get fresh random codes so they do not collide with the source items.
     */
    public static BNAtendimento criarAtendimentoVendaConsignacao(BNAtendimento atendimentoAtual)
    {
        BNAtendimento atendimentoParaVenda = new AtendimentoTmp(atendimentoAtual);
        atendimentoParaVenda.setTIPO_OPERACAO(TipoOperacao.OPERACAO_VENDA.getTipo());
        atendimentoParaVenda.setSITUACAO("4");

        for(BNAtendimentoItem item : atendimentoParaVenda.getITENS())
            item.setCODIGO(UUID.randomUUID().toString());

        // A history entry of type "1" with a fixed observation records that this sale comes from a
        // consignment.
        BNAtendimentoHistorico historicoLancamento = new BNAtendimentoHistorico();
        historicoLancamento.setATENDIMENTO(atendimentoParaVenda.getCODIGO());
        historicoLancamento.setTIPO("1");
        historicoLancamento.setOBSERVACAO("Atendimento da venda de consignação");
        historicoLancamento.setPERMISSAO("2");
        historicoLancamento.setSTATUS("1");

        atendimentoParaVenda.getHISTORICOS().add(historicoLancamento);

        return atendimentoParaVenda;
    }

    /**
     * True only when a payment in the list, deleted or not, has type "C" and a SumUp payment
     * method is enabled in the app database.
     */
    public static boolean isCobrancaCartaoAtiva(Context context, BNAtendimento atendimento)
    {
        // Verificando se no atendimento possui pagamentos via cartão e se está configurada a cobrança
        boolean cobrarServico = false;

        for(BNAtendimentoPagamento pagamento : atendimento.getPAGAMENTOS())
        {
            if(pagamento.getMEIO_PAGAMENTO_TIPO().equals("C"))
            {
                cobrarServico = true;
                break;
            }
        }

        // Verificar se no app possui cadastrado uma ou mais formas de pagamento com SumUp
        if (!cobrarServico || !SoldanexDatabaseHelper.getInstance(context).isPagamentoSumUpAtivo())
            cobrarServico = false;

        // If charging applies but SumUp has no session, the login screen is opened and true is
        // still returned. The context must be an Activity for that call.
        if (cobrarServico && !SumUpAPI.isLoggedIn())
        {
            SumUpLogin sumupLogin = SumUpLogin.builder("YOUR_SUMUP_AFFILIATE_KEY").build();
            SumUpAPI.openLoginActivity((Activity) context, sumupLogin, -1);
        }

        return cobrarServico;
    }

    /**
     * Order of checks sets precedence: a consignment settlement wins over devolução, devolução
     * subtypes over the generic devolução, and anything unmatched falls back to VENDA.
     */
    public static MovimentacaoUtils.TipoOperacao getTipoOperacaoNota(BNAtendimento atendimento)
    {
        if(atendimento.isATENDIMENTO_ACERTO_CONSIGNACAO())
            return MovimentacaoUtils.TipoOperacao.VENDA_CONSIGNACAO;

        if(atendimento.isOperacaoDevolucao())
        {
            if(TipoOperacao.getUsandoCodigo(atendimento.getTIPO_OPERACAO()) == TipoOperacao.OPERACAO_DEVOLUCAO_COMODATO)
                return MovimentacaoUtils.TipoOperacao.DEVOLUCAO_COMODATO;
            else if(TipoOperacao.getUsandoCodigo(atendimento.getTIPO_OPERACAO()) == TipoOperacao.OPERACAO_DEVOLUCAO_AVARIA)
                return MovimentacaoUtils.TipoOperacao.DEVOLUCAO_POR_AVARIA;

            return MovimentacaoUtils.TipoOperacao.DEVOLUCAO;
        }

        if(TipoOperacao.getUsandoCodigo(atendimento.getTIPO_OPERACAO()) == TipoOperacao.OPERACAO_BONIFICACAO)
            return MovimentacaoUtils.TipoOperacao.BONIFICACAO;
        else if(TipoOperacao.getUsandoCodigo(atendimento.getTIPO_OPERACAO()) == TipoOperacao.OPERACAO_CONSIGNACAO)
            return MovimentacaoUtils.TipoOperacao.CONSIGNACAO;
        else if(TipoOperacao.getUsandoCodigo(atendimento.getTIPO_OPERACAO()) == TipoOperacao.OPERACAO_COMODATO)
            return MovimentacaoUtils.TipoOperacao.COMODATO;

        return MovimentacaoUtils.TipoOperacao.VENDA;
    }

    /**
     * Charges the sum of all "C" payments in BRL. The total must be above zero after rounding,
     * otherwise a toast is shown and no checkout starts.
     */
    public static void iniciarCobrancaCartaoSumUp(Activity activity, BNAtendimento atendimento, int requestCodeSumUp)
    {
        /**
         * COBRANÇA SUMUP - INICIO
         */
        BigDecimalEx valor = new BigDecimalEx();

        for(BNAtendimentoPagamento pagamento : atendimento.getPAGAMENTOS())
        {
            if(pagamento.getMEIO_PAGAMENTO_TIPO().equals("C"))
                valor = valor.add(pagamento.getVALOR());
        }

        if(valor.arredondar().menorOuIgualA(0))
        {
            Toast.makeText(activity, R.string.erro_pagamentos_cartao_sumup, Toast.LENGTH_LONG).show();
            return;
        }

        SumUpPayment.Builder paymentBuilder = SumUpPayment.builder();
        paymentBuilder.total(valor
                .arredondar().bigDecimalValue());

        paymentBuilder.currency(SumUpPayment.Currency.BRL);
        // A new random foreign transaction id is generated on each call, so every attempt is a
        // separate transaction.
        paymentBuilder.foreignTransactionId(UUID.randomUUID().toString());
        paymentBuilder.title("Atendimento " + atendimento.getCodigoAtendimentoExibicao());

        // Receipt by email or SMS is requested only for fields that are present; the SMS number is
        // "+" followed by DDI, DDD and number joined without separators.
        if(atendimento.getDADOS_CLIENTE() != null)
        {
            if(!atendimento.getDADOS_CLIENTE().getEMAIL().getEMAIL().isEmpty())
                paymentBuilder.receiptEmail(atendimento.getDADOS_CLIENTE().getEMAIL().getEMAIL());

            if(!atendimento.getDADOS_CLIENTE().getTELEFONE().getTELEFONE().isEmpty())
                paymentBuilder.receiptSMS("+" + atendimento.getDADOS_CLIENTE().getTELEFONE().getDDI()
                        + atendimento.getDADOS_CLIENTE().getTELEFONE().getDDD()
                        + atendimento.getDADOS_CLIENTE().getTELEFONE().getTELEFONE());
        }

        // The attendance code is posted as a sticky BNBase before checkout, because
        // processarRetornoSumup reads it back to find which attendance was paid.
        BNBase base = new BNBase();
        base.setCODIGO(atendimento.getCODIGO());
        EventBus.getDefault().postSticky(base);

        SumUpAPI.checkout(activity, paymentBuilder.build(), requestCodeSumUp);

        /**
         * COBRANÇA SUMUP - FIM
         */
    }

    /**
     * Type "3" documents can be cancelled only if not already cancelled, authorization 69 is
     * enabled, and less than 1,680,000 ms (28 × 60 × 1000) have passed since emission.
     */
    public static boolean podeCancelarNotaOffline(BNAtendimento atendimento, BNNotaFiscal notaFiscal)
    {
        if(atendimento.getTIPO_DOCUMENTO_FISCAL().equals("3"))
        {
            // Verificando se a nota já foi cancelada
            if(notaFiscal == null || !notaFiscal.getCANCELAMENTO_RESPONSAVEL().isEmpty())
                return false;

            if(!PermissionChecker.autorizacaoHabilitada(69))
                return false;

            // Se já passou 28 minutos não pode mais cancelar a nota de pedido
            Calendar dataEmissao = Calendar.getInstance();
            dataEmissao.setTime(Utils.converterStringParaDate(notaFiscal.getDATA_EMISSAO()));

            Calendar dataAtual = Calendar.getInstance();
            dataAtual.setTime(new Date());

            return (dataAtual.getTimeInMillis() - dataEmissao.getTimeInMillis()) < 1680000;
        }

        // Other documents need a code longer than 11 characters, situation "P", no cancellation
        // recorded, not be a consignment settlement, and authorization 69.
        if(notaFiscal == null || notaFiscal.getCODIGO().length() <= 11 || !notaFiscal.getSITUACAO().equals("P")) {
            return false;
        }

        if(!notaFiscal.getCANCELAMENTO_RESPONSAVEL().isEmpty())
            return false;

        if(atendimento.isATENDIMENTO_ACERTO_CONSIGNACAO())
            return false;

        if(!PermissionChecker.autorizacaoHabilitada(69))
            return false;

        return true;
    }

    /**
     * All three must hold: permission to issue boletos, at least one active payment whose method
     * has boleto enabled, and the attendance and note state checks. A missing note passes an empty
     * situation.
     */
    public static boolean podeGerarBoleto(Context context, BNAtendimento atendimento, BNNotaFiscal notaFiscal)
    {
        // Não possui permissão para gerar boleto ao atendimento
        if(!PermissionChecker.emitirBoleto())
            return false;

        DatabaseHelper db = DatabaseHelper.getInstance(context);

        boolean possuiPagamentoBoleto = false;

        for(BNAtendimentoPagamento pagamento : AtendimentoUtils.getPagamentosAtivos(atendimento.getPAGAMENTOS()))
        {
            if(db.isBoletoEnable(pagamento.getMEIO_PAGAMENTO()))
            {
                possuiPagamentoBoleto = true;
                break;
            }
        }

        return possuiPagamentoBoleto
                && atendimento.podeEmitirBoleto()
                && Utils.verificarNotaParaEmissaoBoleto(atendimento, notaFiscal != null ? notaFiscal.getSITUACAO() : "");
    }

    /**
     * Shows SumUp's message whenever present, then acts only on request code 13 with result code 1
     * and a transaction status of "SUCCESSFUL"; any other outcome with extras shows an error
     * toast.
     */
    public static void processarRetornoSumup(Context context, Intent data, int requestCodeSumUp)
    {
        if(data != null && data.getExtras() != null)
        {
            String message = data.getExtras().getString("smp-message");

            if(message != null)
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();

            if(requestCodeSumUp == 13)
            {
                if(data.getExtras().getInt("smp-result-code") == 1)
                {
                    TransactionInfo info = data.getExtras().getParcelable("tx-info");

                    if(info.getStatus().equals("SUCCESSFUL"))
                    {
                        // The sticky BNBase is removed here so a later result cannot reuse it;
                        // without it, or without a stored attendance, nothing is updated.
                        BNBase base = EventBus.getDefault().removeStickyEvent(BNBase.class);

                        if(base == null)
                            return;

                        String codigoAtendimento = base.getCODIGO();

                        DatabaseHelper db = DatabaseHelper.getInstance(context);
                        BNAtendimento atendimento = db.getDadosAtendimento(codigoAtendimento);

                        if(atendimento == null)
                            return;

                        // On success the attendance goes to situation "4", gets a history entry
                        // reusing the type of its latest history, and has its card receitas
                        // liquidated, in that order.
                        db.setSituacaoAtendimento(atendimento, "4");

                        String tipoHistorico = db.getUltimoHistoricoAtendimento(atendimento.getCODIGO());

                        // Inserir histórico de conclusão
                        BNAtendimentoHistorico historico = new BNAtendimentoHistorico();
                        historico.setATENDIMENTO(atendimento.getCODIGO());
                        historico.setTIPO(tipoHistorico);
                        historico.setOBSERVACAO(context.getString(R.string.pagamento_efetuado_via_maquininha_cartao_sumup));
                        historico.setPERMISSAO("2");
                        historico.setSTATUS("1");

                        db.inserirAtendimentoHistorico(historico);

                        // Fazendo a liquidação em conta das receitas que possuíam pagamentos via cartão
                        db.liquidarReceitasCartaoAtendimento(atendimento.getCODIGO());
                    }
                    else
                        Toast.makeText(context, R.string.erro_transacao_sumup, Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(context, R.string.erro_transacao_sumup, Toast.LENGTH_LONG).show();
            }
        }
        else
            Toast.makeText(context, R.string.error_request_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Boleto discount needs a license, the setting "S", a payment type of exactly "B", and
     * authorization 173.
     */
    public static boolean permiteDescontoBoleto(String codigoFormaPagamento)
    {
        return Configuracoes.instance.getLicenca() != null
                && Configuracoes.instance.getConfiguracoesAtendimento().getPERMITIR_DESCONTO_BOLETO().equals("S")
                && StringUtils.isNotBlank(codigoFormaPagamento)
                && codigoFormaPagamento.equals("B")
                && PermissionChecker.autorizacaoHabilitada(173);
    }

    /**
     * Returns null when the price rule applies no boleto discount. Otherwise the discount type and
     * days come from the rule's JSON, falling back to FIXO with no days when the JSON is blank,
     * unreadable or has no type.
     */
    public static BNPagamentoInformacoesAdicionais retornarDescontoBoleto(Context context, BNPessoa cliente)
    {
        final BNRegraPrecificacao regra = RegrasDePrecos.getRegraDescontoBoleto(context, cliente);

        if(regra.isDESCONTO_APLICADO())
        {
            final BNPagamentoInformacoesAdicionais informacoes = new BNPagamentoInformacoesAdicionais();

            if(StringUtils.isNotBlank(regra.getINFORMACOES_ADICIONAIS()))
            {
                final DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

                try
                {
                    BNPagamentoInformacoesAdicionais infoReader = dbHelper.getGson().fromJson(regra.getINFORMACOES_ADICIONAIS(), BNPagamentoInformacoesAdicionais.class);
                    informacoes.setTIPO_DESCONTO(infoReader.getTIPO_DESCONTO());
                    informacoes.setNUMERO_DIAS(infoReader.getNUMERO_DIAS());
                }
                catch (Exception ignored) {}
            }

            if (informacoes.getTIPO_DESCONTO() == null)
            {
                informacoes.setTIPO_DESCONTO(DescontoBoletoDialog.TipoDesconto.FIXO.getValor());
                informacoes.setNUMERO_DIAS(null);
            }

            // The value type is always set to percentual, and the percentage is taken from the
            // rule as a double.
            informacoes.setTIPO_VALOR(DescontoBoletoDialog.TipoValor.PERCENTUAL.getValor());

            // Desconto no boleto sempre será percentual
            informacoes.setVALOR_DESCONTO(new BigDecimalEx(regra.getPERCENTUAL_DESCONTO()).doubleValue());

            return informacoes;
        }

        return null;
    }

    /**
     * True when any active payment has type "X".
     */
    public static boolean isPagamentoPix(BNAtendimento atendimento)
    {
        for(BNAtendimentoPagamento pagamento : AtendimentoUtils.getPagamentosAtivos(atendimento.getPAGAMENTOS()))
        {
            if(pagamento.getMEIO_PAGAMENTO_TIPO().equals("X"))
                return true;
        }

        return false;
    }

    /**
     * Checks payments and receitas in order. A positive VALOR_PAGO on the receita answers true
     * before the database is queried for that receita.
     */
    public static boolean possuiRecebimentos(Context context, BNAtendimento atendimento)
    {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

        // Passando pelas receitas verificando se possui recebimentos no banco de dados

        for (BNAtendimentoPagamento pagamento : AtendimentoUtils.getPagamentosAtivos(atendimento.getPAGAMENTOS()))
        {
            for(BNFinanceiroReceita receita : pagamento.getRECEITAS())
            {
                if (new BigDecimalEx(receita.getVALOR_PAGO()).arredondar().maiorQue(0))
                    return true;

                if(dbHelper.receitaPossuiRecebimento(receita))
                    return true;
            }
        }

        return false;
    }

    /**
     * Type "7" keeps its stored TOTAL. Otherwise: items − discount + surcharge + freight +
     * charges, e.g. 100 − 10 + 5 + 20 + 3 = 118, left unrounded.
     */
    public static String calcularTotalAtendimento(BNAtendimento atendimento)
    {
        if(atendimento.getTIPO_ATENDIMENTO_TIPO().equals("7"))
            return atendimento.getTOTAL();

        return new BigDecimalEx(atendimento.getTOTAL_ITENS())
                .subtract(atendimento.getTOTAL_DESCONTO_VALOR())
                .add(atendimento.getTOTAL_ACRESCIMO_VALOR())
                .add(atendimento.getFRETE_VALOR())
                .add(atendimento.getTOTAL_ENCARGOS())
                .toString();
    }

    /**
     * Rebuilds product, tax and weight totals from active items, applies order-level discount,
     * surcharge, taxes and freight, then adds payment charges. TOTAL is written twice because the
     * payment step compares against the value before charges.
     */
    public static void recalcularTotalizacoesAtendimento(BNAtendimento atendimento)
    {
        BigDecimalEx valorTotalProdutos = new BigDecimalEx();
        BigDecimalEx valorIpi = new BigDecimalEx();
        BigDecimalEx valorIcmsSt = new BigDecimalEx();
        BigDecimalEx valorFcpSt = new BigDecimalEx();
        BigDecimalEx totalPeso = new BigDecimalEx();

        for(BNAtendimentoItem item : atendimento.getITENS())
        {
            // Não recalcula caso seja exclusão item, mas não foi salvo no servidor ainda
            if(new BigDecimalEx(item.getQUANTIDADE()).menorOuIgualA(0)
                    || !item.getEXCLUIDO().equals("N"))
                continue;

            valorTotalProdutos = valorTotalProdutos.add(item.getVALOR_TOTAL());
            valorIpi = valorIpi.add(item.getVALOR_IPI());
            valorIcmsSt = valorIcmsSt.add(item.getVALOR_ICMS_ST());
            valorFcpSt = valorFcpSt.add(item.getVALOR_FCP_ST());
            item.setPESO(new BigDecimalEx(item.getDADOS_PRODUTO().getINFORMACOES_ADICIONAIS().getPESO())
                    .multiply(item.getQUANTIDADE())
                    .arredondar()
                    .toString());
            totalPeso = totalPeso.add(item.getPESO());
        }

        if (atendimento.isOperacaoBonificacao())
            atendimento.setTOTAL_BONIFICACAO(valorTotalProdutos.arredondar(2).toString());

        if (atendimento.isOperacaoConsignacao())
            atendimento.setTOTAL_CONSIGNACAO(valorTotalProdutos.arredondar(2).toString());

        if (atendimento.isOperacaoComodato())
            atendimento.setTOTAL_COMODATO(valorTotalProdutos.arredondar(2).toString());

        atendimento.setTOTAL_PRODUTOS(valorTotalProdutos.arredondar(2).toString());
        atendimento.setTOTAL_IPI(valorIpi.arredondar(2).toString());
        atendimento.setTOTAL_ICMS_ST(valorIcmsSt.arredondar(2).toString());
        atendimento.setTOTAL_FCP_ST(valorFcpSt.arredondar(2).toString());
        atendimento.setPESO_TOTAL(totalPeso.arredondar(2).toString());

        // Consignment and bonificação use a zero base, so a percentage discount or surcharge
        // becomes zero, while fixed values and freight still apply.
        BigDecimalEx baseCalculoAtendimento = new BigDecimalEx(valorTotalProdutos);

        // Caso seja uma consignação ou bonificação, o total não muda nada de acordo com os preços lançados
        if(atendimento.isOperacaoConsignacao() || atendimento.isOperacaoBonificacao())
            baseCalculoAtendimento = new BigDecimalEx();

        // Recalcular o desconto por percentual caso tenha usado um desconto por regra ou quando usar
        // o desconto geral do atendimento
        BigDecimalEx totalDescontoAtendimento;

        // A positive percentage overrides the stored value: 5% on 200.00 stores 10.00. With no
        // percentage the stored value is used as is.
        if(new BigDecimalEx(atendimento.getTOTAL_DESCONTO_PERCENTUAL()).maiorQue(0))
        {
            totalDescontoAtendimento = baseCalculoAtendimento
                    .multiply(atendimento.getTOTAL_DESCONTO_PERCENTUAL())
                    .divide(100)
                    .arredondar();

            atendimento.setTOTAL_DESCONTO_VALOR(totalDescontoAtendimento.arredondar(2).toString());
        }
        else
            totalDescontoAtendimento = new BigDecimalEx(atendimento.getTOTAL_DESCONTO_VALOR()).arredondar(2);

        BigDecimalEx totalAcrescimoAtendimento;

        if(new BigDecimalEx(atendimento.getTOTAL_ACRESCIMO_PERCENTUAL()).maiorQue(0))
        {
            totalAcrescimoAtendimento = baseCalculoAtendimento
                    .multiply(atendimento.getTOTAL_ACRESCIMO_PERCENTUAL())
                    .divide(100)
                    .arredondar();

            atendimento.setTOTAL_ACRESCIMO_VALOR(totalAcrescimoAtendimento.arredondar(2).toString());
        }
        else
            totalAcrescimoAtendimento = new BigDecimalEx(atendimento.getTOTAL_ACRESCIMO_VALOR()).arredondar(2);

        // Totalizando o preço do atendimento sem considerar impostos
        BigDecimalEx totalAtendimento = baseCalculoAtendimento
                .subtract(totalDescontoAtendimento)
                .add(totalAcrescimoAtendimento);

        // Os impostos são somados ao total, exceto em caso de consignação
        if(!atendimento.isOperacaoConsignacao())
            totalAtendimento = totalAtendimento.add(valorIpi).add(valorIcmsSt).add(valorFcpSt);

        totalAtendimento = totalAtendimento
                .add(atendimento.getFRETE_VALOR())
                .arredondar(2);

        // Total ainda sem os encargos
        atendimento.setTOTAL(totalAtendimento.arredondar(2).toString());

        // Recalculando os pagamentos e encargos, se existirem precisa recalcular o valor total
        // do atendimento para conter os encargos
        recalcularTotalizacaoPagamentos(atendimento);

        // Charges set by recalcularTotalizacaoPagamentos are added last, so TROCO was computed
        // against the total without them.
        totalAtendimento = totalAtendimento.add(atendimento.getTOTAL_ENCARGOS());
        atendimento.setTOTAL(totalAtendimento.arredondar(2).toString());
    }

    /**
     * Drops deleted payments from the list and sums the remaining charges and values into
     * TOTAL_ENCARGOS and TOTAL_PAGO. TROCO is set to paid minus TOTAL, floored at zero: 250.00
     * paid on 215.00 gives 35.00, and 200.00 gives 0.
     */
    public static void recalcularTotalizacaoPagamentos(BNAtendimento atendimento)
    {
        BigDecimalEx totalEncargos = new BigDecimalEx();
        BigDecimalEx totalPagamentos = new BigDecimalEx();

        Iterator<BNAtendimentoPagamento> pagamentoIterator = atendimento.getPAGAMENTOS().iterator();

        while (pagamentoIterator.hasNext())
        {
            BNAtendimentoPagamento pagamento = pagamentoIterator.next();

            if (pagamento.getEXCLUIDO().equals("S"))
            {
                pagamentoIterator.remove();
                continue;
            }

            totalEncargos = totalEncargos.add(pagamento.getVALOR_ENCARGOS());
            totalPagamentos = totalPagamentos.add(pagamento.getVALOR());
        }

        atendimento.setTOTAL_ENCARGOS(totalEncargos.arredondar(2).toString());
        atendimento.setTOTAL_PAGO(totalPagamentos.arredondar(2).toString());

        BigDecimalEx diferenca = totalPagamentos.subtract(atendimento.getTOTAL()).arredondar(2);

        if(diferenca.menorQue(0))
            diferenca = new BigDecimalEx(0);

        atendimento.setTROCO(diferenca.toString());
    }
}

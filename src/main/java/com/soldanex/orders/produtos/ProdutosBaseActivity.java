/*
 * Prices products being added to an atendimento and computes their taxes, as a shared base for
 * product screens. onCreate restores the atendimento, the fiscal operation and the seller's flex
 * balance. On a fresh start these come from a sticky EventBus event, the intent and the database;
 * otherwise they come from the bundle written by onSaveInstanceState. The static selecionarProduto
 * fills a BNAtendimentoItem with quantity, unit price, discount, surcharge and total, applying
 * pricing rules when a license is configured and skipping them for products whose price is marked
 * as changed in AtendimentoCadastroActivity.produtosAlterados. calcularPrecosEImpostos and
 * calcularPrecosEImpostosExibicao fill the first price entry of a BNProduto with its sale price
 * and the IPI, ICMS ST and FCP ST values returned by MovimentacaoCalcularValores. operacaoFiscal
 * is static, so every instance and every static call read and write the same value.
 */
package com.soldanex.orders.produtos;

import android.content.Context;
import android.os.Bundle;

import br.com.soldanex.tributacao.MovimentacaoValores;
import br.com.soldanex.tributacao.TributacaoValores;
import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.atendimentos.AtendimentoCadastroActivity;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNAtendimentoItem;
import com.soldanex.orders.atendimentos.BNAtendimentoPagamento;
import com.soldanex.orders.atendimentos.BNPagamentoInformacoesAdicionais;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.notaFiscal.MovimentacaoCalcularValores;
import com.soldanex.orders.shared.BNProduto;
import com.soldanex.orders.shared.BNProdutoPreco;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses inherit the restored atendimento and flex balance; the static helpers receive their
 * own atendimento argument and never read the instance field.
 */
public abstract class ProdutosBaseActivity extends BaseActivity {

    /**
     * Atendimento being edited; after onCreate it is never null, because a new one is created when
     * neither the sticky event nor the bundle supplies one.
     */
    protected BNAtendimento atendimento;
    /**
     * Static so the static pricing methods can read it; onCreate of any instance and
     * calcularPrecosEImpostos both overwrite it, so the last writer's value is seen by all
     * screens.
     */
    protected static String operacaoFiscal = "";
    /**
     * Seller flex balance as a decimal string; it keeps "0.00" unless
     * AtendimentoUtils.hasContaCorrente() is true on a fresh start, and after a restore it becomes
     * "" when the bundle has no saldo_flex key.
     */
    protected String saldoFlexVendedor = "0.00";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreate's restore branch; atendimento is stored
        // as Serializable so its whole object graph comes back on restore.
        outState.putSerializable("atendimento", atendimento);
        outState.putString("operacao_fiscal", operacaoFiscal);
        outState.putString("saldo_flex", saldoFlexVendedor);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means a fresh start, so state comes from outside; otherwise the saved
        // bundle is used and neither the sticky event nor the database is read.
        if (savedInstanceState == null) {
            // removeStickyEvent returns the posted atendimento and also clears it, so a later
            // screen does not receive the same instance; it returns null when none was posted.
            atendimento = EventBus.getDefault().removeStickyEvent(BNAtendimento.class);
            // A missing extra becomes "", so later string comparisons on operacaoFiscal need no
            // null check.
            operacaoFiscal = getIntent().getStringExtra("operacao_fiscal") != null ? getIntent().getStringExtra("operacao_fiscal") : "";

            if (AtendimentoUtils.hasContaCorrente()) {
                DatabaseHelper dbBase = DatabaseHelper.getInstance(this);
                saldoFlexVendedor = dbBase.getContaCorrenteVendedor();
            }
        } else {
            atendimento = (BNAtendimento)savedInstanceState.getSerializable("atendimento");
            operacaoFiscal = savedInstanceState.getString("operacao_fiscal") != null ? savedInstanceState.getString("operacao_fiscal") : "";
            saldoFlexVendedor = savedInstanceState.getString("saldo_flex") != null ? savedInstanceState.getString("saldo_flex") : "";
        }

        // Reached from either branch when nothing was posted or saved, so subclasses can rely on a
        // non-null atendimento with STATUS "1".
        if (atendimento == null) {
            atendimento = new BNAtendimento();
            atendimento.setSTATUS("1");
        }
    }

    /**
     * Fills atendimentoItem for the product and quantity, mutates the product's first price entry
     * and may add a payment to atendimento; it always returns true. The steps run in order: load
     * tax data, normalize the quantity, read the base price, detect a changed price, set identity
     * fields, derive discount and surcharge values, add the client's default payment, apply
     * pricing rules, and compute VALOR_TOTAL last so it reflects every earlier change.
     */
    public static boolean selecionarProduto(Context contexto, BNAtendimento atendimento, BNAtendimentoItem atendimentoItem, BigDecimalEx quantidade, BNProduto produto) {
        DatabaseHelper dbBase = DatabaseHelper.getInstance(contexto);

        BNProduto dadosTributarios = null;
        // An empty ICMS_SIMPLES_NACIONAL makes the method load tax data from the database;
        // otherwise the passed product itself is used and mutated.
        if (produto.getTRIBUTARIO().getICMS_SIMPLES_NACIONAL().equals("")) {
            dadosTributarios = dbBase.getProdutoDadosTributarios(produto);
        } else {
            dadosTributarios = produto;
        }

        // Zeroing the first price's DESCONTO and ACRESCIMO clears values from an earlier
        // calculation; only the manual-discount branch near the end writes them again.
        dadosTributarios.getPRECOS().get(0).setDESCONTO("0.00");
        dadosTributarios.getPRECOS().get(0).setACRESCIMO("0.00");
        // The quantity is rounded to 3 decimals only when the unit configuration exists and
        // PRODUTO_QUANTIDADE_3_DECIMAIS is "S"; otherwise it is rounded to 2.
        BigDecimalEx quantidadeFinal = new BigDecimalEx(quantidade).arredondar(
            Configuracoes.instance.getConfiguracoesUnidade() != null && Configuracoes.instance.getConfiguracoesUnidade().getPRODUTO_QUANTIDADE_3_DECIMAIS().equals("S") ?  3 :  2
        );

        // Products without a fractional sale unit cannot go below one: a quantity of 0.5, 0 or a
        // negative value becomes 1 here, so only fractional products can reach the zero-quantity
        // branch further down.
        if ((dadosTributarios.getDADOS_UNIDADE_MEDIDA_VENDA() == null || !dadosTributarios.getDADOS_UNIDADE_MEDIDA_VENDA().getQUANTIDADE_FRACIONADA().equals("S")) && quantidadeFinal.menorQue(1)) {
            quantidadeFinal = BigDecimalEx.um;
        }

        // PRECO_VENDA is the starting unit price here and also the reference compared with
        // PRECO_ORIGINAL of the changed-price entries.
        BigDecimalEx precoMinimo = new BigDecimalEx(dadosTributarios.getPRECOS().get(0).getPRECO_VENDA()).arredondar();
        boolean precoModificado = false;

        //verifica se o preco do produto foi alterado
        for (BNProdutoPreco p : AtendimentoCadastroActivity.produtosAlterados) {
            // An entry matches only on both product code and grade code; a matching entry whose
            // PRECO_ORIGINAL equals this price counts as unchanged, and the scan continues.
            if (p.getPRODUTO().equals(dadosTributarios.getCODIGO()) && p.getGRADE().equals(dadosTributarios.getINFORMACOES_GRADE().getCODIGO())) {
                //preco diferente do original indica alteracao
                if (!precoMinimo.igualA(p.getPRECO_ORIGINAL())) {
                    precoModificado = true;
                    break;
                }
            }
        }

        BigDecimalEx acrescimoTotalizacao;
        BigDecimalEx descontoTotalizacao;
        // Provisional unit price; the pricing-rule branch may replace it with the rule's value or
        // with PRECO_ORIGINAL.
        atendimentoItem.setVALOR_UNITARIO(precoMinimo.toString());

        atendimentoItem.setDADOS_PRODUTO(dadosTributarios);
        atendimentoItem.setPRODUTO(dadosTributarios.getCODIGO());
        atendimentoItem.setPRODUTO_EXIBICAO(dadosTributarios.getNOME());

        // GRADE is "0" when the product's grade is empty or "0"; otherwise it is the code from the
        // grade information.
        if (dadosTributarios.getGRADE().isEmpty() || "0".equals(dadosTributarios.getGRADE())) {
            atendimentoItem.setGRADE("0");
        } else {
            atendimentoItem.setGRADE(dadosTributarios.getINFORMACOES_GRADE().getCODIGO());
        }

        // Read after DADOS_PRODUTO is set and before QUANTIDADE changes, so these unit values
        // derive from the item's existing discount and surcharge fields.
        BigDecimalEx descontoUnitario = Utils.getDescontoUnitarioItem(atendimentoItem);
        BigDecimalEx acrescimoUnitario = Utils.getAcrescimoUnitarioItem(atendimentoItem);

        // Fractional products keep the decimal quantity; other products store its integer value,
        // which after the clamp above is at least 1.
        if (dadosTributarios.getDADOS_UNIDADE_MEDIDA_VENDA() != null && dadosTributarios.getDADOS_UNIDADE_MEDIDA_VENDA().getQUANTIDADE_FRACIONADA().equals("S")) {
            atendimentoItem.setQUANTIDADE(quantidadeFinal.toString());
        } else {
            atendimentoItem.setQUANTIDADE(String.valueOf(quantidadeFinal.intValue()));
        }

        // With a positive percentage the value is recomputed from the item; otherwise the earlier
        // unit value is scaled by the new quantity, e.g. 0.50 per unit at quantity 3 gives
        // DESCONTO_VALOR 1.50.
        if (new BigDecimalEx(atendimentoItem.getDESCONTO_PERCENTUAL()).maiorQue(0)) {
            atendimentoItem.setDESCONTO_VALOR(Utils.getDescontoUnitarioItem(atendimentoItem).toString());
        } else {
            atendimentoItem.setDESCONTO_VALOR(descontoUnitario.multiply(atendimentoItem.getQUANTIDADE()).arredondar(2).toString());
        }

        // Same rule as the discount: a positive percentage recomputes from the item, and otherwise
        // the unit surcharge is multiplied by the quantity and rounded to 2 decimals.
        if (new BigDecimalEx(atendimentoItem.getACRESCIMO_PERCENTUAL()).maiorQue(0)) {
            atendimentoItem.setACRESCIMO_VALOR(Utils.getAcrescimoUnitarioItem(atendimentoItem).toString());
        } else {
            atendimentoItem.setACRESCIMO_VALOR(acrescimoUnitario.multiply(atendimentoItem.getQUANTIDADE()).arredondar(2).toString());
        }

        /*
         * Caso tenha licenca de sistema, pegar a condicao de pagamento do cliente e atualiza o valor apos totalizacao
         */
        if (Configuracoes.instance.getLicenca() != null) {
            List<BNAtendimentoPagamento> pagamentos = AtendimentoUtils.getPagamentosAtivos(atendimento.getPAGAMENTOS());

            // A default payment is added only when there is no active payment, a client is set,
            // the quantity is positive and RECEBIMENTO_FUTURO is "N"; once added, later calls see
            // an active payment and skip this block.
            if (pagamentos.isEmpty() && !atendimento.getCLIENTE().isEmpty() && quantidadeFinal.maiorQue(0) && atendimento.getRECEBIMENTO_FUTURO().equals("N")) {
                BNAtendimentoPagamento pagamentoCliente = dbBase.getClientePagamento(atendimento.getCLIENTE(), atendimento.getTIPO_ATENDIMENTO());
                if (pagamentoCliente != null) {
                    // A client with a restriction gets the default payment only when its condition
                    // is cash; otherwise the empty branch leaves the payments unchanged.
                    if (Utils.clientePossuiRestricao(contexto, atendimento.getDADOS_CLIENTE()) && !dbBase.isCondicaoPagamentoAVista(pagamentoCliente.getCONDICAO_PAGAMENTO())) {
                        //nao vai adicionar o pagamento
                    } else {
                        // VALOR is the item's current VALOR_TOTAL, read before this method
                        // recomputes the total at its end.
                        pagamentoCliente.setVALOR(atendimentoItem.getVALOR_TOTAL());
                        atendimento.getPAGAMENTOS().add( pagamentoCliente );
                        if (AtendimentoUtils.permiteDescontoBoleto(pagamentoCliente.getMEIO_PAGAMENTO_TIPO())) {
                            BNPagamentoInformacoesAdicionais informacoesAdicionais = AtendimentoUtils.retornarDescontoBoleto(contexto, atendimento.getDADOS_CLIENTE());
                            if (informacoesAdicionais != null) {
                                pagamentoCliente.setINFORMACOES_ADICIONAIS(informacoesAdicionais);
                            }
                        }
                    }
                }
            }
        }

        /*
         * Carregando descontos
         */
        BigDecimalEx descontoSelecionado = new BigDecimalEx(100);
        // descontoSelecionado starts at 100 and keeps that value without a license, and
        // recalcularDescontoAcrescimoTotal then receives it for manual discounts.
        if (Configuracoes.instance.getLicenca() != null) {
            /*
             * Sem preco alterado, aplica a regra de precificacao do produto
             */
            if (!precoModificado) {
                // The rule is chosen from the product, the normalized quantity, the seller's unit,
                // the client and the active payments, which may now include the default payment
                // added above.
                BNRegraPrecificacao regra = RegrasDePrecos.calcularRegraPrecificacao(contexto, dadosTributarios, quantidadeFinal, Configuracoes.instance.getVendedor().getUNIDADE(), atendimento.getDADOS_CLIENTE(), AtendimentoUtils.getPagamentosAtivos(atendimento.getPAGAMENTOS()) );
                descontoSelecionado = regra.getDescontoMaximo(atendimento.getDADOS_CLIENTE());

                // When no rule discount applies, the item reverts to PRECO_ORIGINAL, rounded, in
                // both the item and the product's first price; DESCONTO_MAXIMO is the rule's
                // percentage for type '3' and the client's maximum otherwise.
                if (!regra.isDESCONTO_APLICADO()) {
                    atendimentoItem.setREGRA_PRECIFICACAO("");

                    BigDecimalEx venda = new BigDecimalEx(atendimentoItem.getDADOS_PRODUTO().getPRECOS().get(0).getPRECO_ORIGINAL()).arredondar();
                    atendimentoItem.setVALOR_UNITARIO(venda.toString());
                    dadosTributarios.getPRECOS().get(0).setPRECO_VENDA(venda.toString());

                    if (regra.getTIPO_DESCONTO() == '3') {
                        atendimentoItem.setDESCONTO_MAXIMO(regra.getPERCENTUAL_DESCONTO());
                    } else {
                        atendimentoItem.setDESCONTO_MAXIMO(descontoSelecionado.arredondar().toString());
                    }

                    // Items without a manual discount get discount, surcharge and CONTA_CORRENTE
                    // reset to "0"; manual ones keep their values for the recalculation below.
                    if (!atendimentoItem.is_DESCONTO_MANUAL()) {
                        atendimentoItem.setVALOR_TOTAL(venda.multiply(atendimentoItem.getQUANTIDADE()).arredondar(2).toString());
                        atendimentoItem.setDESCONTO_VALOR("0");
                        atendimentoItem.setDESCONTO_PERCENTUAL("0");
                        atendimentoItem.setACRESCIMO_VALOR("0");
                        atendimentoItem.setACRESCIMO_PERCENTUAL("0");
                        atendimentoItem.setCONTA_CORRENTE("0");
                    }
                } else {
                    // When a rule applies, the rule price replaces the unit price, the manual flag
                    // is cleared, and the rule's per-unit discount and surcharge are scaled by the
                    // quantity.
                    acrescimoTotalizacao = new BigDecimalEx(regra.getTOTAL_ACRESCIMO());
                    descontoTotalizacao = new BigDecimalEx(regra.getTOTAL_DESCONTO());
                    BigDecimalEx valorProdutoRegra = new BigDecimalEx(regra.getVALOR_PRODUTO());

                    atendimentoItem.setREGRA_PRECIFICACAO(regra.getCODIGO_REGRA());
                    atendimentoItem.set_DESCONTO_MANUAL(false);
                    atendimentoItem.getDADOS_PRODUTO().getPRECOS().get(0).setPRECO_VENDA(valorProdutoRegra.arredondar().toString());
                    atendimentoItem.setVALOR_UNITARIO(valorProdutoRegra.arredondar().toString());
                    atendimentoItem.setDESCONTO_VALOR(descontoTotalizacao.multiply(atendimentoItem.getQUANTIDADE()).arredondar(2).toString());
                    atendimentoItem.setDESCONTO_PERCENTUAL(regra.getPERCENTUAL_DESCONTO());
                    atendimentoItem.setACRESCIMO_VALOR(acrescimoTotalizacao.multiply(atendimentoItem.getQUANTIDADE()).arredondar(2).toString());
                    atendimentoItem.setACRESCIMO_PERCENTUAL(regra.getPERCENTUAL_ACRESCIMO());
                    // E.g. rule price 10.00, quantity 3, unit discount 1.00 and no surcharge give
                    // DESCONTO_VALOR 3.00 and VALOR_TOTAL 30.00 - 3.00 + 0 = 27.00; the final
                    // total at the end of the method uses this same formula.
                    atendimentoItem.setVALOR_TOTAL(valorProdutoRegra.multiply(atendimentoItem.getQUANTIDADE()).subtract(atendimentoItem.getDESCONTO_VALOR()).add(atendimentoItem.getACRESCIMO_VALOR()).arredondar(2).toString());
                    atendimentoItem.setDESCONTO_MAXIMO("0");
                    atendimentoItem.setCONTA_CORRENTE("0");
                }
            } else {
                // With a changed price the rule is computed from the whole atendimento and item,
                // and it only sets DESCONTO_MAXIMO; the unit price stays the one set above.
                BNRegraPrecificacao regra = RegrasDePrecos.calcularRegraPrecificacao(contexto, atendimento, atendimentoItem);
                descontoSelecionado = regra.getDescontoMaximo(atendimento.getDADOS_CLIENTE());
                atendimentoItem.setDESCONTO_MAXIMO(descontoSelecionado.toString());
            }
        }

        if (precoModificado) {
            //item com preco alterado nao tem regra, a coluna regra_precificacao sera enviada vazia
            atendimentoItem.setREGRA_PRECIFICACAO("");
        }

        // Read after the rule branch, so the total uses the rule price or PRECO_ORIGINAL whenever
        // either one replaced the starting price.
        BigDecimalEx venda = new BigDecimalEx(atendimentoItem.getVALOR_UNITARIO());
        if (atendimentoItem.is_DESCONTO_MANUAL()) {
            // Only fractional products can arrive here with zero quantity, because of the earlier
            // clamp; every discount, surcharge and totalization field is then cleared.
            if (quantidadeFinal.menorOuIgualA(0)) {
                //tratar desconto e acrescimo
                atendimentoItem.setDESCONTO_PERCENTUAL("0");
                atendimentoItem.setDESCONTO_VALOR("0");
                atendimentoItem.setDESCONTO_TOTALIZACAO("0");

                atendimentoItem.setACRESCIMO_PERCENTUAL("0");
                atendimentoItem.setACRESCIMO_VALOR("0");
                atendimentoItem.setACRESCIMO_TOTALIZACAO("0");

                atendimentoItem.setCONTA_CORRENTE("0");
            } else {
                // A manual discount is refitted against descontoSelecionado, and the resulting
                // unit values are copied into the product's first price, which was zeroed at the
                // start.
                atendimentoItem.recalcularDescontoAcrescimoTotal(contexto, descontoSelecionado, atendimento);

                dadosTributarios.getPRECOS().get(0).setDESCONTO(Utils.getDescontoUnitarioItem(atendimentoItem).toString());
                dadosTributarios.getPRECOS().get(0).setACRESCIMO(Utils.getAcrescimoUnitarioItem(atendimentoItem).toString());
            }
        }
        //calculo total do item
        BigDecimalEx total = venda.multiply(atendimentoItem.getQUANTIDADE()).subtract(atendimentoItem.getDESCONTO_VALOR()).add(atendimentoItem.getACRESCIMO_VALOR());
        // Rounded to 2 decimals regardless of the 3-decimal settings.
        atendimentoItem.setVALOR_TOTAL(total.arredondar(2).toString());

        return true;
    }

    /**
     * Forces operacaoFiscal to "1" for a consignment-settlement atendimento before delegating;
     * otherwise the current static value is passed through unchanged.
     */
    public static BNProduto calcularPrecosEImpostos(Context contexto, BNAtendimento atendimento, BNProduto produtoVenda) {
        if (atendimento != null && atendimento.isATENDIMENTO_ACERTO_CONSIGNACAO()) {
            operacaoFiscal = "1";
        }

        return calcularPrecosEImpostos(contexto, atendimento, produtoVenda, operacaoFiscal);
    }
    /**
     * Returns the product, or the tax-data product loaded for it, with the first price's
     * PRECO_VENDA, DESCONTO, ACRESCIMO, VALOR_IPI, VALOR_ICMS_ST and VALOR_FCP_ST set. It also
     * overwrites the shared static operacaoFiscal with operacaoFiscalParam.
     */
    public static BNProduto calcularPrecosEImpostos(Context contexto, BNAtendimento atendimento, BNProduto produtoVenda, String operacaoFiscalParam) {
        operacaoFiscal = operacaoFiscalParam;
        DatabaseHelper dbBase = DatabaseHelper.getInstance(contexto);

        BNProduto dadosTributarios = null;
        if (produtoVenda.getTRIBUTARIO().getICMS_SIMPLES_NACIONAL().equals("")) {
            dadosTributarios = dbBase.getProdutoDadosTributarios(produtoVenda);
        } else {
            dadosTributarios = produtoVenda;
        }

        // Client data is loaded when a client code exists but DADOS_CLIENTE is null, so the
        // pricing rule and the tax calculation below see the client.
        if (!atendimento.getCLIENTE().isEmpty() && atendimento.getDADOS_CLIENTE() == null) {
            atendimento.setDADOS_CLIENTE(dbBase.getEnderecosPessoa(dbBase.getPessoa(atendimento.getCLIENTE())));
        }

        BigDecimalEx precoMinimo;

        BNAtendimentoItem atendimentoItem = null;

        /*
         * Verificando se já existe o produto no atendimento
         */
        for (final BNAtendimentoItem itemP : atendimento.getITENS()) {
            // The first item matching this product and fiscal operation supplies quantity, unit
            // and per-unit totalization amounts and the manual flag; without a match the defaults
            // are quantity 1 and all zeros.
            if (itemP.isProdutoDesteItem(dadosTributarios, operacaoFiscal)) {
                atendimentoItem = itemP;
                break;
            }
        }

        boolean descontoManual = false;

        String quantidadeItem = "1";
        String descontoUnitario = "0";
        String descontoTotalizados = "0";
        String acrescimoUnitario = "0";
        String acrescimoTotalizado = "0";
        if (atendimentoItem != null) {
            quantidadeItem = atendimentoItem.getQUANTIDADE();
            descontoUnitario = Utils.getDescontoUnitarioItem(atendimentoItem).toString();
            // Totalization amounts are spread per unit over the item's quantity and then rounded.
            descontoTotalizados = Utils.getDescontoUnitarioTotalizacao(atendimentoItem.getDESCONTO_TOTALIZACAO(), atendimentoItem.getQUANTIDADE()).arredondar().toString();
            acrescimoUnitario = Utils.getAcrescimoUnitarioItem(atendimentoItem).toString();
            acrescimoTotalizado = Utils.getAcrescimoUnitarioTotalizacao(atendimentoItem.getACRESCIMO_TOTALIZACAO(), atendimentoItem.getQUANTIDADE()).arredondar().toString();
            descontoManual = atendimentoItem.is_DESCONTO_MANUAL();
        }

        boolean precoModificado = false;
        // Here PRECO_ORIGINAL is the reference, and a changed-price entry is recognized by its
        // PRECO_VENDA, which then becomes the price; selecionarProduto instead compares the
        // product's PRECO_VENDA with the entry's PRECO_ORIGINAL.
        precoMinimo = new BigDecimalEx(dadosTributarios.getPRECOS().get(0).getPRECO_ORIGINAL());

        for (BNProdutoPreco p: AtendimentoCadastroActivity.produtosAlterados) {
            if (p.getPRODUTO().equals(dadosTributarios.getCODIGO()) && p.getGRADE().equals(dadosTributarios.getINFORMACOES_GRADE().getCODIGO())) {
                //preco de venda diferente do original indica alteracao
                if (!precoMinimo.igualA(p.getPRECO_VENDA())) {
                    precoMinimo = new BigDecimalEx(p.getPRECO_VENDA());
                    precoModificado = true;

                    break;
                }
            }
        }

        // Rounded to 3 decimals only when PRODUTO_VALOR_UNITARIO_3_DECIMAIS is "S"; otherwise to
        // 2.
        BigDecimalEx precoVenda = precoMinimo.arredondar(
            Configuracoes.instance.getConfiguracoesUnidade() != null && Configuracoes.instance.getConfiguracoesUnidade().getPRODUTO_VALOR_UNITARIO_3_DECIMAIS().equals("S") ?  3 :  2
        );

        if (Configuracoes.instance.getLicenca() != null) {
            /*
             * Sem preco alterado, aplica a regra de precificacao do produto
             */
            if (!precoModificado) {
                // The quantity comes from the existing item, or is 1 for a product not yet in the
                // atendimento.
                BNRegraPrecificacao regra = RegrasDePrecos.calcularRegraPrecificacao(contexto, dadosTributarios, new BigDecimalEx(quantidadeItem), Configuracoes.instance.getVendedor().getUNIDADE(), atendimento.getDADOS_CLIENTE(), AtendimentoUtils.getPagamentosAtivos(atendimento.getPAGAMENTOS()) );

                // An applied rule overrides a manual discount on the existing item, so the rule's
                // totals are used below.
                if (regra.isDESCONTO_APLICADO()) {
                    descontoManual = false;
                }

                // Type '5' takes the rule's product value as the price; every other type restarts
                // from PRECO_ORIGINAL, which type '3' may then adjust through the atendimento's
                // general price rule.
                if (regra.getTIPO_DESCONTO() == '5') {
                    precoVenda = new BigDecimalEx(regra.getVALOR_PRODUTO());
                } else {
                    precoVenda = new BigDecimalEx(dadosTributarios.getPRECOS().get(0).getPRECO_ORIGINAL());

                    if (regra.getTIPO_DESCONTO() == '3') {
                        BigDecimalEx descontoSelecionado = regra.getDescontoMaximo(atendimento.getDADOS_CLIENTE());

                        if (!atendimento.getREGRA_PRECO_GERAL().isEmpty()) {
                            BigDecimalEx valorProduto = new BigDecimalEx(dadosTributarios.getPRECOS().get(0).getPRECO_ORIGINAL());
                            // When the general rule has type '6', its percentage is added to the
                            // original price; any other type subtracts it.
                            if (atendimento.getDADOS_REGRA_PRECO_GERAL().getTIPO_DESCONTO() == '6') { //ACRESCIMOS
                                BigDecimalEx percentual = valorProduto.valorPercentual(atendimento.getDADOS_REGRA_PRECO_GERAL().getVALOR_DESCONTO());
                                precoVenda = valorProduto.add(percentual);
                            } else { //DESCONTOS
                                BigDecimalEx descontoPercentual = new BigDecimalEx(atendimento.getDADOS_REGRA_PRECO_GERAL().getVALOR_DESCONTO());

                                //limita o desconto da regra geral ao desconto maximo permitido
                                if (descontoSelecionado.menorQue(descontoPercentual)) {
                                    descontoPercentual = descontoSelecionado;
                                }

                                BigDecimalEx percentual = valorProduto.valorPercentual(descontoPercentual);
                                precoVenda = valorProduto.subtract(percentual);
                            }
                        }
                    }
                }

                // Without a manual discount, the unit discount and surcharge come from the rule's
                // totals, rounded to 2 decimals.
                if (!descontoManual) {
                    descontoUnitario = BigDecimalEx.um.multiply(regra.getTOTAL_DESCONTO()).arredondar(2).toString();
                    acrescimoUnitario = BigDecimalEx.um.multiply(regra.getTOTAL_ACRESCIMO()).arredondar(2).toString();
                }
            }
        }

        // Set before the tax calculation, so the returned product carries the same amounts that
        // were used to compute taxes.
        dadosTributarios.getPRECOS().get(0).setDESCONTO(descontoUnitario);
        dadosTributarios.getPRECOS().get(0).setACRESCIMO(acrescimoUnitario);

        //calculando impostos
        precoVenda = precoVenda.arredondar(
            Configuracoes.instance.getConfiguracoesUnidade() != null && Configuracoes.instance.getConfiguracoesUnidade().getPRODUTO_VALOR_UNITARIO_3_DECIMAIS().equals("S") ?  3 :  2
        );
        // Rounded again because the rule branches can produce unrounded prices.
        dadosTributarios.getPRECOS().get(0).setPRECO_VENDA(precoVenda.toString());

        // The tax input combines the unit and per-unit totalization amounts, e.g. a unit discount
        // of 1.00 plus a totalization of 0.25 gives DESCONTO 1.25; it also takes the first price's
        // cost and the current operacaoFiscal.
        MovimentacaoValores movimentacaoValores = new MovimentacaoValores(precoVenda);

        movimentacaoValores.setDESCONTO(new BigDecimalEx(descontoUnitario).add(descontoTotalizados));
        movimentacaoValores.setACRESCIMO(new BigDecimalEx(acrescimoUnitario).add(acrescimoTotalizado));
        movimentacaoValores.setCUSTO_DIRETO(new BigDecimalEx(dadosTributarios.getPRECOS().get(0).getPRECO_CUSTO()));

        movimentacaoValores.setOPERACAO_FISCAL(operacaoFiscal);

        // Only IPI, ICMS ST and FCP ST are kept from the result, each formatted to 2 decimals.
        TributacaoValores tributosValores = (new MovimentacaoCalcularValores(contexto, atendimento)).calcularImpostosProduto(dadosTributarios, movimentacaoValores);
        dadosTributarios.getPRECOS().get(0).setVALOR_IPI(tributosValores.getIPI().getVALOR().formatar(2));
        dadosTributarios.getPRECOS().get(0).setVALOR_ICMS_ST(tributosValores.getICMS().getST_VALOR().formatar(2));
        dadosTributarios.getPRECOS().get(0).setVALOR_FCP_ST(tributosValores.getICMS().getFCP_ST_VALOR().formatar(2));

        return dadosTributarios;
    }

    /**
     * Computes the same tax fields as calcularPrecosEImpostos but for a price given by the caller,
     * without pricing rules or a changed-price lookup; it reads the static operacaoFiscal and does
     * not change it.
     */
    public static BNProduto calcularPrecosEImpostosExibicao(Context contexto, BNAtendimento atendimento, BNProduto produtoVenda, BigDecimalEx preco_venda) {
        DatabaseHelper dbBase = DatabaseHelper.getInstance(contexto);

        BNProduto dadosTributarios = null;
        if (produtoVenda.getTRIBUTARIO().getICMS_SIMPLES_NACIONAL().equals("")) {
            dadosTributarios = dbBase.getProdutoDadosTributarios(produtoVenda);
        } else {
            dadosTributarios = produtoVenda;
        }

        if (!atendimento.getCLIENTE().isEmpty() && atendimento.getDADOS_CLIENTE() == null) {
            atendimento.setDADOS_CLIENTE(dbBase.getEnderecosPessoa(dbBase.getPessoa(atendimento.getCLIENTE())));
        }

        /*
         * Verificando se já existe o produto no atendimento
         */
        String descontoTotalizados = "0";
        String acrescimoTotalizado = "0";
        String acrescimoUnitario = "0";
        String descontoUnitario = "0";
        // Items with zero or negative quantity are skipped, so the per-unit totalization split
        // never runs on them.
        for (final BNAtendimentoItem itemP : atendimento.getITENS()) {
            if (new BigDecimalEx(itemP.getQUANTIDADE()).menorOuIgualA(0)) {
                continue;
            }

            if (itemP.isProdutoDesteItem(dadosTributarios, operacaoFiscal)) {
                acrescimoUnitario = Utils.getAcrescimoUnitarioItem(itemP).toString();
                acrescimoTotalizado = Utils.getAcrescimoUnitarioTotalizacao(itemP.getACRESCIMO_TOTALIZACAO(), itemP.getQUANTIDADE()).arredondar().toString();

                descontoUnitario = Utils.getDescontoUnitarioItem(itemP).toString();
                descontoTotalizados = Utils.getDescontoUnitarioTotalizacao(itemP.getDESCONTO_TOTALIZACAO(), itemP.getQUANTIDADE()).arredondar().toString();

                break;
            }
        }

        // Rounded to 3 or 2 decimals using the same setting as the other pricing methods.
        preco_venda = preco_venda.arredondar(
            Configuracoes.instance.getConfiguracoesUnidade() != null && Configuracoes.instance.getConfiguracoesUnidade().getPRODUTO_VALOR_UNITARIO_3_DECIMAIS().equals("S") ?  3 :  2
        ).arredondar(
            Configuracoes.instance.getConfiguracoesUnidade() != null && Configuracoes.instance.getConfiguracoesUnidade().getPRODUTO_VALOR_UNITARIO_3_DECIMAIS().equals("S") ?  3 :  2
        );
        // The given price replaces the first price's PRECO_VENDA, while that entry's DESCONTO and
        // ACRESCIMO are left as they were.
        dadosTributarios.getPRECOS().get(0).setPRECO_VENDA(preco_venda.toString());

        MovimentacaoValores movimentacaoValores = new MovimentacaoValores(preco_venda);

        movimentacaoValores.setDESCONTO(new BigDecimalEx(descontoUnitario).add(descontoTotalizados));
        movimentacaoValores.setACRESCIMO(new BigDecimalEx(acrescimoUnitario).add(acrescimoTotalizado));
        movimentacaoValores.setCUSTO_DIRETO(new BigDecimalEx(dadosTributarios.getPRECOS().get(0).getPRECO_CUSTO()));

        movimentacaoValores.setOPERACAO_FISCAL(operacaoFiscal);

        TributacaoValores tributosValores = (new MovimentacaoCalcularValores(contexto, atendimento)).calcularImpostosProduto(dadosTributarios, movimentacaoValores);
        dadosTributarios.getPRECOS().get(0).setVALOR_IPI(tributosValores.getIPI().getVALOR().formatar(2));
        dadosTributarios.getPRECOS().get(0).setVALOR_ICMS_ST(tributosValores.getICMS().getST_VALOR().formatar(2));
        dadosTributarios.getPRECOS().get(0).setVALOR_FCP_ST(tributosValores.getICMS().getFCP_ST_VALOR().formatar(2));


        return dadosTributarios;
    }
}

/*
 * Picks the pricing rule for an order item: percentage discount, markup, fixed price, or a
 * discount cap. It also picks a discount rule for bank slips, and reprices every item of an order.
 * Active rules come from the database and are cached in the two static collections, one cache per
 * group of rule types. Each rule's parameters are checked against the product, quantity, customer,
 * seller, unit and payment. The matching rules are ranked by `ordenarPrioridade`, and the first
 * one wins. `carregarRegrasPrecificacaoAtendimento` runs this selection for each item, writes the
 * prices, discounts and markups onto the item, and then recomputes the order total.
 */
package com.soldanex.orders.produtos;

import android.content.Context;
import android.util.SparseBooleanArray;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.atendimentos.AtendimentoCadastroActivity;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNAtendimentoItem;
import com.soldanex.orders.atendimentos.BNAtendimentoPagamento;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.PermissionChecker;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNPessoaRelacionamento;
import com.soldanex.orders.shared.BNProduto;
import com.soldanex.orders.shared.BNProdutoPreco;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;

public class RegrasDePrecos {
    /**
     * Cache of active rules, keyed by the quoted type list passed to the database query, such as
     * "'7'" or "'2','3','4','5'". Once a key is loaded, its list is reused on every later call,
     * and nothing in this class clears it. `ordenarPrioridade` writes PRIORIDADE onto these cached
     * instances.
     */
    public static HashMap<String, ArrayList<BNRegraPrecificacao>> listasRegras = new HashMap<>();
    /**
     * Cache of active bank-slip rules (type '9'). It is reloaded whenever it is empty, so an empty
     * query result sends a new database query on every call. `getRegraDescontoBoleto` sorts this
     * list in place and edits the rule it returns.
     */
    public static ArrayList<BNRegraPrecificacao> listasRegrasBoletos = new ArrayList<>();

    /**
     * Same as the four-argument overload with pedidoFalta set to false.
     */
    public static BNRegraPrecificacao calcularRegraPrecificacao(Context context, BNAtendimento atendimento, BNAtendimentoItem bnAtendimentoItem) {
        return calcularRegraPrecificacao(context, atendimento, bnAtendimentoItem, false);
    }

    /**
     * Takes the product and quantity from the item, the unit condition from the configured
     * seller's unit, and the customer from the order. Only the active payments are passed on, so
     * inactive payments never count toward the one-payment rule in code 2.
     */
    public static BNRegraPrecificacao calcularRegraPrecificacao(Context context, BNAtendimento atendimento, BNAtendimentoItem bnAtendimentoItem, boolean pedidoFalta) {
        return calcularRegraPrecificacao(context, bnAtendimentoItem.getDADOS_PRODUTO(), new BigDecimalEx(bnAtendimentoItem.getQUANTIDADE()), Configuracoes.instance.getVendedor().getUNIDADE(), atendimento.getDADOS_CLIENTE(), AtendimentoUtils.getPagamentosAtivos(atendimento.getPAGAMENTOS()), pedidoFalta);
    }

    /**
     * Same as the full overload with pedidoFalta set to false.
     */
    public static BNRegraPrecificacao calcularRegraPrecificacao(Context context, BNProduto produto, BigDecimalEx quantidade, String pedido, BNPessoa cliente, ArrayList<BNAtendimentoPagamento> pagamentos) {
        return calcularRegraPrecificacao(context, produto, quantidade, pedido, cliente, pagamentos, false);
    }

    /**
     * Without a license, no rule is evaluated and the neutral result is returned.
     */
    public static BNRegraPrecificacao calcularRegraPrecificacao(Context context, BNProduto produto, BigDecimalEx mPEDITQuantidade, String mPEDUnidadeCondicao, BNPessoa mDadosCliente, ArrayList<BNAtendimentoPagamento> mPAGPagamentos, boolean pedidoFalta) {
        if (Configuracoes.instance.getLicenca() == null) {
            return retornarNenhumaRegraAplicada();
        }

        DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance(context);

        //Dados do produto usados na verificação dos parâmetros das regras
        BigDecimalEx mPEDITValorProduto = new BigDecimalEx(produto.getPRECOS().get(0).getPRECO_ORIGINAL());
        // The base value above is the original price of the first entry in the product's price
        // list, so at least one entry is required. The codes below are compared with equals on
        // these strings, so a null category, manufacturer or unit of measure throws when its
        // parameter code is checked.
        String mPEDITProduto = produto.getCODIGO();
        String mPEDITCategoria = produto.getCATEGORIA();
        String mPEDITFabricante = produto.getFABRICANTE();
        String mPEDITUnidadeMedidaVenda = produto.getUNIDADE_MEDIDA_VENDA();

        ArrayList<BNRegraPrecificacao> listaRegras;
        ArrayList<BNRegraPrecificacao> listaRegrasCliente;

        //Carrega os relacionamentos do cliente (tipo 3) usados na verificação de relacionamento
        if (mDadosCliente != null) {

            // Loads the customer's relationships of type 3 and replaces the customer's list only
            // when some are found. Otherwise the list already on the object is kept for code 3.
            // This mutates the BNPessoa passed in.
            ArrayList<BNPessoaRelacionamento> tipos = mDatabaseHelper.getPessoaRelacionamentoTipo(mDadosCliente.getCODIGO(), 3);
            if (!tipos.isEmpty()){
                mDadosCliente.setRELACIONAMENTOS(tipos);
            }

        }

        // A shortage order looks only at group '7'. Every other order looks at groups '2' to '5'.
        // The string is both the query filter and the cache key.
        if(pedidoFalta) {
            listaRegras = getRegrasAtivas(context, "'7'");
        } else{
            listaRegras = getRegrasAtivas(context, "'2','3','4','5'");
        }

        listaRegrasCliente = new ArrayList<BNRegraPrecificacao>();
        // A rule's parameters are grouped by CODIGO_PRECIFICACAO. Inside one group, any single
        // matching parameter satisfies it; across groups, every group must be satisfied. For
        // example, two code 5 parameters for different categories plus one code 9 parameter match
        // a product in either category, but only for that seller.
        for (BNRegraPrecificacao mRegraPrecificacao : listaRegras) {
            SparseBooleanArray listaVerificadores = new SparseBooleanArray();

            for (BNRegraPrecificacaoParametros mRegraPrecificacaoParametros : mRegraPrecificacao.getPARAMETROS_DA_REGRA()) {
                int codigoPrecificacao = Integer.parseInt(mRegraPrecificacaoParametros.getCODIGO_PRECIFICACAO());

                // Skips a parameter only when its group is already marked true. A group still
                // false is tested again with this parameter, which gives the "any parameter
                // matches" behaviour inside a group.
                if (listaVerificadores.indexOfKey(codigoPrecificacao) >= 0 && (listaVerificadores.indexOfKey(codigoPrecificacao) < 0 || listaVerificadores.get(codigoPrecificacao))) {
                    continue;
                }

                // The group starts out unmet, and only a matching case below turns it true. A code
                // with no case stays false, so a rule that uses an unknown code can never match.
                listaVerificadores.put(codigoPrecificacao, false);

                switch (Integer.parseInt(mRegraPrecificacaoParametros.getCODIGO_PRECIFICACAO())) {
                    case 1:
                        //Unidade
                        if (StringUtils.isNotBlank(mPEDUnidadeCondicao) && mPEDUnidadeCondicao.equals(mRegraPrecificacaoParametros.getCODIGO_BUSCA())) {
                            listaVerificadores.put(codigoPrecificacao, true);
                        }
                        break;
                    // Needs exactly one active payment with the searched condition. LIMITE_INICIAL
                    // 0 accepts any payment method. Otherwise the payment's MEIO_PAGAMENTO must be
                    // numerically equal to it: a limit of 3 matches method "3". Two or more
                    // payments never satisfy this code.
                    case 2:
                        //Condicão de pagamento
                        if (mPAGPagamentos != null && mPAGPagamentos.size() == 1 && mRegraPrecificacaoParametros.getCODIGO_BUSCA().equals(mPAGPagamentos.get(0).getCONDICAO_PAGAMENTO())
                                && (mRegraPrecificacaoParametros.getLIMITE_INICIAL() == 0 || new BigDecimalEx(mPAGPagamentos.get(0).getMEIO_PAGAMENTO()).igualA(String.valueOf(mRegraPrecificacaoParametros.getLIMITE_INICIAL())))) {
                            listaVerificadores.put(codigoPrecificacao, true);
                        }
                        break;
                    // Met when any relationship code loaded above equals the searched code. With
                    // no customer it stays unmet.
                    case 3:
                        //Relacionamento
                        if (mDadosCliente != null) {
                            for (BNPessoaRelacionamento mRelacionamento : mDadosCliente.getRELACIONAMENTOS()) {
                                String codigoRelacionamento = mRelacionamento.getRELACIONAMENTO();
                                if (codigoRelacionamento.equals(mRegraPrecificacaoParametros.getCODIGO_BUSCA())) {
                                    listaVerificadores.put(codigoPrecificacao, true);
                                    break;
                                }
                            }
                        }
                        break;
                    // The product code must match, and LIMITE_INICIAL must equal the grid code
                    // read as an integer. A product whose grid code is empty counts as grid 0, so
                    // a parameter with limit 0 targets the product without a grid.
                    case 4:
                        //Produto ou grade de produto
                        BigDecimalEx mPEDITGrade = new BigDecimalEx(0);

                        if (!produto.getINFORMACOES_GRADE().getCODIGO().isEmpty()) {
                            mPEDITGrade = new BigDecimalEx(produto.getINFORMACOES_GRADE().getCODIGO());
                        }

                        if (mPEDITProduto.equals(mRegraPrecificacaoParametros.getCODIGO_BUSCA()) && mRegraPrecificacaoParametros.getLIMITE_INICIAL() == mPEDITGrade.intValue()) {
                            listaVerificadores.put(codigoPrecificacao, true);
                        }
                        break;
                    case 5:
                        //Categoria
                        if (mPEDITCategoria.equals(mRegraPrecificacaoParametros.getCODIGO_BUSCA())) {
                            listaVerificadores.put(codigoPrecificacao, true);
                        }
                        break;
                    case 6:
                        //Fabricante
                        if (mPEDITFabricante.equals(mRegraPrecificacaoParametros.getCODIGO_BUSCA())) {
                            listaVerificadores.put(codigoPrecificacao, true);
                        }
                        break;
                    // The unit of measure must match, and the quantity must lie in the inclusive
                    // range from LIMITE_INICIAL to LIMITE_FINAL. With limits 10 and 20, a quantity
                    // of 10 or 20 matches and 20.5 does not.
                    case 7:
                        //Quantidade
                        if (mPEDITUnidadeMedidaVenda.equals(mRegraPrecificacaoParametros.getCODIGO_BUSCA())) {
                            if (mRegraPrecificacaoParametros.getLIMITE_INICIAL() <= Double.parseDouble(mPEDITQuantidade.toString()) && mRegraPrecificacaoParametros.getLIMITE_FINAL() >= Double.parseDouble(mPEDITQuantidade.toString())) {
                                listaVerificadores.put(codigoPrecificacao, true);
                            }
                        }
                        break;
                    case 8:
                        //Tipo de produtos
                        if (!produto.getTIPO().isEmpty() && produto.getTIPO().equals(mRegraPrecificacaoParametros.getCODIGO_BUSCA())) {
                            listaVerificadores.put(codigoPrecificacao, true);
                        }
                        break;
                    // Compared with the configured seller's code. This needs no customer or
                    // product data.
                    case 9:
                        //Vendedor
                        if (Configuracoes.instance.getVendedor().getCODIGO().equals(mRegraPrecificacaoParametros.getCODIGO_BUSCA())) {
                            listaVerificadores.put(codigoPrecificacao, true);
                        }
                        break;
                    // Both customer codes stay unmet when there is no customer, so customer or
                    // region rules never apply to an order without one.
                    case 10:
                        //Cliente
                        if (mDadosCliente != null && mDadosCliente.getCODIGO().equals(mRegraPrecificacaoParametros.getCODIGO_BUSCA())) {
                            listaVerificadores.put(codigoPrecificacao, true);
                        }

                        break;
                    case 11:
                        //Região
                        if (mDadosCliente != null && mDadosCliente.getREGIAO().equals(mRegraPrecificacaoParametros.getCODIGO_BUSCA())) {
                            listaVerificadores.put(codigoPrecificacao, true);
                        }
                        break;
                    default:
                        //Não utilizado
                }
            }


            // The rule is kept only when no group is false. A rule with no parameters leaves the
            // array empty and therefore always matches.
            if (listaVerificadores.indexOfValue(false) < 0) {
                listaRegrasCliente.add(mRegraPrecificacao);
            }
        }

        // Ranks the matching rules so that the one taken at index 0 below is the rule chosen.
        ordenarPrioridade(listaRegrasCliente);

        if (listaRegrasCliente.isEmpty()) {
            return retornarNenhumaRegraAplicada();
        } else {
            // Works on a serialized copy, so the setters below never change the cached rule
            // object.
            BNRegraPrecificacao regraEscolhida = SerializationUtils.clone(listaRegrasCliente.get(0));

            // These two values are the defaults for any TIPO_DESCONTO the switch does not handle:
            // the base price, marked as applied.
            regraEscolhida.setVALOR_PRODUTO(mPEDITValorProduto.toString());
            regraEscolhida.setDESCONTO_APLICADO(true);

            switch (regraEscolhida.getTIPO_DESCONTO()) {
                // Percentage discount per unit. The amount is the price times VALOR_DESCONTO/100,
                // kept to 5 decimals. A price of 50 with VALOR_DESCONTO 10 gives TOTAL_DESCONTO
                // 5.00000 and PERCENTUAL_DESCONTO 10.
                case '2':
                    BigDecimalEx mRegraValorDesconto = mPEDITValorProduto.multiply(new BigDecimalEx(regraEscolhida.getVALOR_DESCONTO()).divide(100));
                    regraEscolhida.setVALOR_PRODUTO(mPEDITValorProduto.arredondar(2).toString());
                    regraEscolhida.setTOTAL_DESCONTO(mRegraValorDesconto.arredondar(5).toString());
                    regraEscolhida.setPERCENTUAL_DESCONTO(regraEscolhida.getVALOR_DESCONTO());
                    regraEscolhida.setTOTAL_ACRESCIMO("0");
                    regraEscolhida.setPERCENTUAL_ACRESCIMO("0");
                    break;
                // Sets a maximum allowed discount and does not apply one (the flag is set to
                // false). The rule value is first capped by the customer's maximum. The seller's
                // maximum then replaces it when the value is above that maximum, or when
                // authorization 43 is enabled and the value is below it. For example, rule 15,
                // customer 10 and seller 8 give 8. The cap travels in PERCENTUAL_DESCONTO.
                case '3':
                    BigDecimalEx descontoMaximo = new BigDecimalEx(regraEscolhida.getVALOR_DESCONTO());
                    if(mDadosCliente != null){
                        String clienteDesMax = mDadosCliente.getCOMERCIAL_VENDA().getDESCONTO_MAXIMO();
                        if(descontoMaximo.maiorQue(clienteDesMax)){
                            descontoMaximo = new BigDecimalEx(clienteDesMax);
                        }
                    }
                    if (descontoMaximo.maiorQue(Configuracoes.instance.getVendedor().getDESCONTO_MAXIMO().toString()) || PermissionChecker.autorizacaoHabilitada(43) && descontoMaximo.menorQue(Configuracoes.instance.getVendedor().getDESCONTO_MAXIMO().toString())) {
                        descontoMaximo = new BigDecimalEx(Configuracoes.instance.getVendedor().getDESCONTO_MAXIMO().toString());
                    }
                    regraEscolhida.setVALOR_DESCONTO("0");
                    regraEscolhida.setVALOR_PRODUTO(mPEDITValorProduto.formatar(2));
                    regraEscolhida.setTOTAL_DESCONTO("0");
                    regraEscolhida.setPERCENTUAL_DESCONTO(descontoMaximo.formatar(2));
                    regraEscolhida.setTOTAL_ACRESCIMO("0");
                    regraEscolhida.setPERCENTUAL_ACRESCIMO("0");
                    regraEscolhida.setDESCONTO_APLICADO(false);
                    break;
                // Percentage markup, computed like the discount case but stored in the markup
                // fields. A price of 50 with 10 gives TOTAL_ACRESCIMO 5.00000.
                case '4':
                    BigDecimalEx mRegraValorAcrescimo = mPEDITValorProduto.multiply(new BigDecimalEx(regraEscolhida.getVALOR_DESCONTO()).divide(100));
                    regraEscolhida.setVALOR_PRODUTO(mPEDITValorProduto.formatar(2));
                    regraEscolhida.setTOTAL_DESCONTO("0");
                    regraEscolhida.setPERCENTUAL_DESCONTO("0");
                    regraEscolhida.setTOTAL_ACRESCIMO(mRegraValorAcrescimo.arredondar(5).toString());
                    regraEscolhida.setPERCENTUAL_ACRESCIMO(regraEscolhida.getVALOR_DESCONTO());
                    break;
                // Fixed price: VALOR_DESCONTO holds the new unit value that replaces the product
                // price, with no discount or markup.
                case '5':
                    regraEscolhida.setVALOR_PRODUTO(regraEscolhida.getVALOR_DESCONTO());
                    regraEscolhida.setTOTAL_DESCONTO("0");
                    regraEscolhida.setPERCENTUAL_DESCONTO("0");
                    regraEscolhida.setTOTAL_ACRESCIMO("0");
                    regraEscolhida.setPERCENTUAL_ACRESCIMO("0");
                    break;
                // Carries the rule's percentage in PERCENTUAL_DESCONTO but marks it not applied,
                // so the item falls into the manual or general-rule path of the caller.
                case '7':
                    regraEscolhida.setPERCENTUAL_DESCONTO(regraEscolhida.getVALOR_DESCONTO());
                    regraEscolhida.setVALOR_DESCONTO("0");
                    regraEscolhida.setVALOR_PRODUTO(mPEDITValorProduto.formatar(2));
                    regraEscolhida.setTOTAL_DESCONTO("0");
                    regraEscolhida.setTOTAL_ACRESCIMO("0");
                    regraEscolhida.setPERCENTUAL_ACRESCIMO("0");
                    regraEscolhida.setDESCONTO_APLICADO(false);
                    break;
            }

            return regraEscolhida;
        }
    }

    /**
     * Lazily fills the cache for the given type list. A null map is recreated before use.
     */
    private static ArrayList<BNRegraPrecificacao> getRegrasAtivas(Context context, String tipoRegra) {
        if (listasRegras == null) {
            listasRegras = new HashMap<>();
        }

        if (!listasRegras.containsKey(tipoRegra)) {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

            listasRegras.put(tipoRegra, databaseHelper.getRegrasPrecificacaoAtivas(tipoRegra));
        }

        return listasRegras.get(tipoRegra);
    }

    /**
     * Neutral result. TIPO_DESCONTO ' ' matches no type case in the callers, and DESCONTO_APLICADO
     * false makes callers take the not-applied path.
     */
    private static BNRegraPrecificacao retornarNenhumaRegraAplicada() {
        BNRegraPrecificacao mBNRegraPrecificacao = new BNRegraPrecificacao();

        mBNRegraPrecificacao.setVALOR_DESCONTO("0");
        mBNRegraPrecificacao.setTOTAL_DESCONTO("0");
        mBNRegraPrecificacao.setPERCENTUAL_DESCONTO("0");
        mBNRegraPrecificacao.setTOTAL_ACRESCIMO("0");
        mBNRegraPrecificacao.setPERCENTUAL_ACRESCIMO("0");
        mBNRegraPrecificacao.setCODIGO_REGRA("");
        mBNRegraPrecificacao.setTIPO_DESCONTO(' ');
        mBNRegraPrecificacao.setDESCONTO_APLICADO(false);
        mBNRegraPrecificacao.setINFORMACOES_ADICIONAIS("");

        return mBNRegraPrecificacao;
    }

    /**
     * Each rule's score adds 11 minus the parameter PRIORIDADE, counting only the first parameter
     * of each distinct code. Codes 4 (priority 1) and 9 (priority 3) give 10 + 8 = 18. The score
     * overwrites the rule's PRIORIDADE, and the list is then sorted by the rule class's own
     * compareTo.
     */
    private static void ordenarPrioridade(ArrayList<BNRegraPrecificacao> listaDeRegras) {
        for (BNRegraPrecificacao mRegra : listaDeRegras) {
            BigDecimalEx prioridade = new BigDecimalEx(0);
            ArrayList<String> camposVerificados = new ArrayList<>();
            for (BNRegraPrecificacaoParametros mParametro : mRegra.getPARAMETROS_DA_REGRA()) {
                if (!camposVerificados.contains(mParametro.getCODIGO_PRECIFICACAO())) {
                    camposVerificados.add(mParametro.getCODIGO_PRECIFICACAO());
                    prioridade = prioridade.add(new BigDecimalEx(11).subtract(mParametro.getPRIORIDADE()));
                }
            }

            mRegra.setPRIORIDADE(prioridade.formatar());
        }

        Collections.sort(listaDeRegras);
    }

    /**
     * Chooses the bank-slip discount rule for a customer. Only unit, seller, customer and region
     * parameters are checked, so a rule that uses any other code stays unmatched.
     */
    public static BNRegraPrecificacao getRegraDescontoBoleto(Context context, BNPessoa cliente) {
        if (Configuracoes.instance.getLicenca() == null) {
            return retornarNenhumaRegraAplicada();
        }

        String mPEDUnidadeCondicao = Configuracoes.instance.getVendedor().getUNIDADE();

        ArrayList<BNRegraPrecificacao> regrasBoleto = getRegrasBoletosAtivas(context);
        BNRegraPrecificacao regraEscolhida = null;

        if (regrasBoleto != null && !regrasBoleto.isEmpty()) {
            // Sorts the cached list in place, so the first rule that matches in the loop is the
            // highest ranked.
            ordenarPrioridade(regrasBoleto);

            for (BNRegraPrecificacao mRegraPrecificacao : regrasBoleto) {
                SparseBooleanArray listaVerificadores = new SparseBooleanArray();

                for (BNRegraPrecificacaoParametros mRegraPrecificacaoParametros : mRegraPrecificacao.getPARAMETROS_DA_REGRA()) {
                    int codigoPrecificacao = Integer.parseInt(mRegraPrecificacaoParametros.getCODIGO_PRECIFICACAO());

                    if (listaVerificadores.indexOfKey(codigoPrecificacao) >= 0 && (listaVerificadores.indexOfKey(codigoPrecificacao) < 0 || listaVerificadores.get(codigoPrecificacao))) {
                        continue;
                    }

                    listaVerificadores.put(codigoPrecificacao, false);

                    switch (Integer.parseInt(mRegraPrecificacaoParametros.getCODIGO_PRECIFICACAO())) {
                        case 1:
                            //Unidade
                            if (mPEDUnidadeCondicao.equals(mRegraPrecificacaoParametros.getCODIGO_BUSCA())) {
                                listaVerificadores.put(codigoPrecificacao, true);
                            }
                            break;

                        case 9:
                            //Vendedor
                            if (Configuracoes.instance.getVendedor().getCODIGO().equals(mRegraPrecificacaoParametros.getCODIGO_BUSCA())) {
                                listaVerificadores.put(codigoPrecificacao, true);
                            }
                            break;
                        case 10:
                            //Cliente
                            if (cliente != null && cliente.getCODIGO().equals(mRegraPrecificacaoParametros.getCODIGO_BUSCA())) {
                                listaVerificadores.put(codigoPrecificacao, true);
                            }

                            break;
                        case 11:
                            //Região
                            if (cliente != null && cliente.getREGIAO().equals(mRegraPrecificacaoParametros.getCODIGO_BUSCA())) {
                                listaVerificadores.put(codigoPrecificacao, true);
                            }
                            break;
                        default:
                            //Não será utilizado para regras de descontos de boletos e títulos
                    }
                }

                // Skips any rule that has at least one unmet group.
                if (!(listaVerificadores.indexOfValue(false) < 0)) {
                    continue;
                }

                // The first matching rule is taken and the loop stops, so later matches are never
                // seen.
                if (regraEscolhida == null) {
                    regraEscolhida = mRegraPrecificacao;
                    break;
                }
            }
        }

        // A rule whose CODIGO_REGRA is numerically zero is treated like no match.
        if (regraEscolhida == null  || new BigDecimalEx(regraEscolhida.getCODIGO_REGRA()).igualA(0)) {
            return retornarNenhumaRegraAplicada();
        } else {
            // The rule returned is the cached instance itself, so the percentage and the applied
            // flag set here stay on it in the cache.
            regraEscolhida.setPERCENTUAL_DESCONTO(regraEscolhida.getVALOR_DESCONTO());
            regraEscolhida.setDESCONTO_APLICADO(true);

            return regraEscolhida;
        }
    }

    /**
     * Loads type '9' rules into a new list when the cache is null or empty.
     */
    private static ArrayList<BNRegraPrecificacao> getRegrasBoletosAtivas(Context context) {
        if (listasRegrasBoletos == null || listasRegrasBoletos.isEmpty()) {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

            listasRegrasBoletos = new ArrayList<>();
            listasRegrasBoletos.addAll(databaseHelper.getRegrasPrecificacaoAtivas("'9'"));
        }

        return listasRegrasBoletos;
    }

    /**
     * Reprices every item of the order and then recomputes the order total. Items whose product
     * and grid appear in AtendimentoCadastroActivity.produtosAlterados keep their current unit
     * price and skip rule selection.
     */
    public static void carregarRegrasPrecificacaoAtendimento(Context context, BNAtendimento mAtendimento) {
        for(BNAtendimentoItem item : mAtendimento.getITENS()){
            boolean isAlterado = false;
            for(BNProdutoPreco produtoPreco : AtendimentoCadastroActivity.produtosAlterados){
                if(produtoPreco.getPRODUTO().equals(item.getPRODUTO()) && produtoPreco.getGRADE().equals(item.getGRADE())){
                    isAlterado = true;
                    break;
                }
            }

            // For a listed item without a manual discount, the total becomes unit price times
            // quantity and every discount and markup field is zeroed. With a manual discount, the
            // item is recalculated against the customer's maximum discount, or the seller's when
            // the order has no customer.
            if(isAlterado){
                if(!item.is_DESCONTO_MANUAL()) {
                    item.setVALOR_TOTAL(new BigDecimalEx(item.getVALOR_UNITARIO()).multiply(item.getQUANTIDADE()).arredondar(2).toString());
                    item.setDESCONTO_VALOR("0");
                    item.setDESCONTO_PERCENTUAL("0");
                    item.setACRESCIMO_VALOR("0");
                    item.setACRESCIMO_PERCENTUAL("0");
                    item.setCONTA_CORRENTE("0");
                } else {
                    if(mAtendimento.getDADOS_CLIENTE() != null) {
                        item.recalcularDescontoAcrescimoTotal(context, mAtendimento.getDADOS_CLIENTE().getCOMERCIAL_VENDA().getDESCONTO_MAXIMO(), mAtendimento);
                    } else {
                        item.recalcularDescontoAcrescimoTotal(context, Configuracoes.instance.getVendedor().getDESCONTO_MAXIMO().toString(), mAtendimento);
                    }
                }
            } else {
                BigDecimalEx valorUnitario;
                BNRegraPrecificacao regra = RegrasDePrecos.calcularRegraPrecificacao(context, mAtendimento, item);
                // A fixed-price rule supplies the unit value. Any other result resets the unit
                // value to the product's original price and writes it into both the item and the
                // first price entry.
                if(regra.getTIPO_DESCONTO() == '5'){
                    valorUnitario = new BigDecimalEx(regra.getVALOR_PRODUTO());
                } else {
                    valorUnitario = new BigDecimalEx(item.getDADOS_PRODUTO().getPRECOS().get(0).getPRECO_ORIGINAL());
                    item.setVALOR_UNITARIO(valorUnitario.arredondar().toString());
                    item.getDADOS_PRODUTO().getPRECOS().get(0).setPRECO_VENDA(valorUnitario.arredondar().toString());
                }
                BigDecimalEx descontoMaximo = regra.getDescontoMaximo(mAtendimento.getDADOS_CLIENTE());

                // Applies the chosen rule. The per-unit amounts are scaled by quantity and rounded
                // to 2 places, and the total is unit times quantity minus discount plus markup. A
                // unit of 50, quantity 3 and TOTAL_DESCONTO 5 give a discount of 15.00 and a total
                // of 135.00.
                if (regra.isDESCONTO_APLICADO()) {

                    item.setREGRA_PRECIFICACAO(regra.getCODIGO_REGRA());
                    item.set_DESCONTO_MANUAL(false);
                    item.getDADOS_PRODUTO().getPRECOS().get(0).setPRECO_VENDA(valorUnitario.arredondar().toString());
                    item.setVALOR_UNITARIO(valorUnitario.arredondar().toString());
                    item.setCONTA_CORRENTE("0");
                    item.setDESCONTO_VALOR(new BigDecimalEx(regra.getTOTAL_DESCONTO()).multiply(item.getQUANTIDADE()).arredondar(2).toString());
                    item.setDESCONTO_PERCENTUAL(regra.getPERCENTUAL_DESCONTO());
                    item.setDESCONTO_MAXIMO("0");
                    item.setACRESCIMO_VALOR(new BigDecimalEx(regra.getTOTAL_ACRESCIMO()).multiply(item.getQUANTIDADE()).arredondar(2).toString());
                    item.setACRESCIMO_PERCENTUAL(regra.getPERCENTUAL_ACRESCIMO());
                    item.setVALOR_TOTAL(valorUnitario.multiply(item.getQUANTIDADE()).subtract(item.getDESCONTO_VALOR()).add(item.getACRESCIMO_VALOR()).arredondar(2).toString());
                } else {

                    item.setREGRA_PRECIFICACAO("");
                    item.setDESCONTO_MAXIMO(descontoMaximo.toString());
                    // Without an applied rule, the order's general price rule, when present,
                    // changes the unit price. Type '6' adds its percentage of the original price.
                    // Any other type subtracts its percentage, capped at the item's maximum
                    // discount.
                    if (!mAtendimento.getREGRA_PRECO_GERAL().isEmpty()) {
                        BigDecimalEx comparativo = new BigDecimalEx(mAtendimento.getDADOS_REGRA_PRECO_GERAL().getVALOR_DESCONTO());

                        if(mAtendimento.getDADOS_REGRA_PRECO_GERAL().getTIPO_DESCONTO() == '6'){
                            BigDecimalEx valorUnitarioPercentual = new BigDecimalEx(item.getDADOS_PRODUTO().getPRECOS().get(0).getPRECO_ORIGINAL());

                            BigDecimalEx valorPercentual = valorUnitarioPercentual.valorPercentual(comparativo);
                            item.getDADOS_PRODUTO().getPRECOS().get(0).setPRECO_VENDA(valorUnitarioPercentual.add(valorPercentual).toString());
                        } else {
                            if (descontoMaximo.menorQue(comparativo)) {
                                comparativo = descontoMaximo;
                            }
                            BigDecimalEx valorUnitarioPercentual = new BigDecimalEx(item.getDADOS_PRODUTO().getPRECOS().get(0).getPRECO_ORIGINAL());

                            BigDecimalEx valorPercentual = valorUnitarioPercentual.valorPercentual(comparativo);
                            item.getDADOS_PRODUTO().getPRECOS().get(0).setPRECO_VENDA(valorUnitarioPercentual.subtract(valorPercentual).toString());
                        }

                        item.setVALOR_UNITARIO(item.getDADOS_PRODUTO().getPRECOS().get(0).getPRECO_VENDA());
                        valorUnitario = new BigDecimalEx(item.getVALOR_UNITARIO());
                    }

                    // For a cap rule (type '3'), the item's maximum discount is the cap computed
                    // in `calcularRegraPrecificacao`. In every other case it is the rounded
                    // maximum obtained for the customer.
                    if(regra.getTIPO_DESCONTO() == '3'){
                        item.setDESCONTO_MAXIMO(regra.getPERCENTUAL_DESCONTO());
                    }else{
                        item.setDESCONTO_MAXIMO(descontoMaximo.arredondar().toString());
                    }
                    // Items without a manual discount are reset to unit times quantity. Manual
                    // ones are recalculated against the maximum discount.
                    if (!item.is_DESCONTO_MANUAL()) {
                        item.setVALOR_TOTAL(valorUnitario.multiply(item.getQUANTIDADE()).arredondar(2).toString());
                        item.setDESCONTO_VALOR("0");
                        item.setDESCONTO_PERCENTUAL("0");
                        item.setACRESCIMO_VALOR("0");
                        item.setACRESCIMO_PERCENTUAL("0");
                        item.setCONTA_CORRENTE("0");
                    } else {
                        item.recalcularDescontoAcrescimoTotal(context, descontoMaximo, mAtendimento);
                    }
                }
            }
        }
        // Runs once, after every item has been repriced, so the order total reflects all the item
        // changes.
        AtendimentoUtils.atualizarTotal(context, mAtendimento, true);
    }
}

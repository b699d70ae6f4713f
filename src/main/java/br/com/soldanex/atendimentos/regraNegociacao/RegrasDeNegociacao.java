/*
 * Picks the first negotiation rule whose parameters all match an attendance item, then rewrites
 * the item's unit price, discount, surcharge and total from that rule; a second entry point only
 * picks a rule for boleto discounts and changes nothing. In both selection loops, parameters are
 * grouped by TIPO: a group passes when any parameter in it matches, and a rule passes when no
 * group failed. When no rule applies, the item is reset to its first sale price. When a rule
 * applies, the item is reset first and the rule is applied on top; a maximum-discount rule
 * re-applies the item's earlier discount and surcharge within a computed cap.
 */
package br.com.soldanex.atendimentos.regraNegociacao;

import br.com.soldanex.atendimentos.Atendimento;
import br.com.soldanex.atendimentos.AtendimentoItem;
import br.com.soldanex.atendimentos.AtendimentoPagamento;
import br.com.soldanex.pessoas.Pessoa;
import br.com.soldanex.pessoas.PessoaRelacionamento;
import br.com.soldanex.produtos.Produto;
import br.com.soldanex.produtos.ProdutoPreco;
import br.com.soldanex.utils.BigDecimalEx;

import java.util.HashMap;
import java.util.List;

public class RegrasDeNegociacao {

    /**
     * Percorre as regras de negociação, verifica as validas e aplicas ao item
     *
     * @param listaPreco
     * @param atendimento
     * @param item
     * @param pessoa
     * @param DESCONTO_MAXIMO
     * @param regras
     */
    public static void calcularRegraNegociacao(String listaPreco, Atendimento atendimento, AtendimentoItem item, Pessoa pessoa, BigDecimalEx DESCONTO_MAXIMO, List<? extends RegraNegociacao> regras) {
        // With no rules, the item is reset to its base price and all rule data is cleared.
        if (regras.isEmpty()) {
            atualizarNenhumaRegraAplicada(item);
            return;
        }
        // seta a regra valida
        RegraNegociacao regra = getRegraValida(listaPreco, atendimento, item, pessoa, regras);

        // The null check short-circuits before regra.getVALOR() is read; a rule whose VALOR is
        // zero counts as no rule, so a 0% mandatory discount leaves the item exactly as the reset
        // does.
        if (regra == null
                || // regras com valor zero não são aplicadas ao item
                new BigDecimalEx(regra.getVALOR()).igualA(0)) {
            atualizarNenhumaRegraAplicada(item);
        } else {
            // aplica a regra associada ao item
            aplicarRegraNegociacaoAoitem(regra, item, pessoa, DESCONTO_MAXIMO);
        }
    }

    /**
     * Resets the item to the first entry of its product price list, zeroes discount and surcharge,
     * and clears the rule link; the price list needs at least one entry or get(0) throws.
     */
    private static void atualizarNenhumaRegraAplicada(AtendimentoItem item) {
        item.setVALOR_UNITARIO(item.getDADOS_PRODUTO().getPRECOS().get(0).getPRECO_VENDA());
        item.setDESCONTO_PERCENTUAL("0");
        item.setDESCONTO_VALOR("0");
        item.setACRESCIMO_PERCENTUAL("0");
        item.setACRESCIMO_VALOR("0");
        // Total is unit price times quantity with no discount or surcharge, e.g. 12.50 × 4 =
        // 50.00.
        item.setVALOR_TOTAL(new BigDecimalEx(item.getVALOR_UNITARIO()).multiply(item.getQUANTIDADE()).arredondar().toString());
        item.setDESCONTO_MAXIMO("");
        item.setREGRA_PRECIFICACAO("");
        item.setDADOS_REGRA_PRECIFICACAO(null);

    }

    // Captura regras validas
    private static RegraNegociacao getRegraValida(String listaPreco, Atendimento atendimento, AtendimentoItem item, Pessoa pessoa, List<? extends RegraNegociacao> regras) {
        Produto produto = item.getDADOS_PRODUTO();
        List<? extends AtendimentoPagamento> pagamentos = atendimento.getPAGAMENTOS();

        // Rules are tested in list order and the first one that passes is returned, so earlier
        // entries take priority; null means none passed.
        for (RegraNegociacao regra : regras) {
            // Maps each parameter TIPO to whether some parameter of that TIPO matched; a new map
            // per rule keeps results from carrying over between rules, and a rule without
            // parameters leaves it empty and therefore passes.
            HashMap<String, Boolean> parametrosValidos = new HashMap<>();
            for (RegraNegociacaoParametro change : regra.getPARAMETROS()) {
                BigDecimalEx ADICIONAL = new BigDecimalEx(change.getVALOR_ADICIONAL());
                BigDecimalEx ADICIONAL2 = new BigDecimalEx(change.getVALOR_ADICIONAL2());
                // Once a TIPO has matched, further parameters of that TIPO are skipped, so
                // same-type parameters act as alternatives: with listaPreco "B", parameters
                // (1,"A") then (1,"B") end with "1" true.
                if (parametrosValidos.containsKey(change.getTIPO()) && parametrosValidos.get(change.getTIPO())) {
                    continue;
                }
                // Marking false before testing means a TIPO stays failed unless one of its
                // parameters matches; a TIPO without a case below stays false and rejects the
                // rule.
                parametrosValidos.put(change.getTIPO(), false);
                // Integer.valueOf throws NumberFormatException for a non-numeric TIPO, which
                // aborts the whole selection.
                switch (Integer.valueOf(change.getTIPO())) {
                    case 1: // Lista de preco
                        if (listaPreco.equals(change.getVALOR())) {
                            parametrosValidos.put(change.getTIPO(), true);
                        }
                        break;
                    case 2: // condição e meio de pagamento (pagamento único)
                        // Only an attendance with exactly one payment can match; with zero or
                        // several payments this TIPO stays false.
                        if (pagamentos.size() != 1) {
                            break;
                        }
                        // ADICIONAL zero accepts any payment method for the matching condition;
                        // otherwise the method, read as a number, must equal ADICIONAL.
                        if (change.getVALOR().equals(pagamentos.get(0).getCONDICAO_PAGAMENTO())
                                && (ADICIONAL.igualA(0)
                                || new BigDecimalEx(pagamentos.get(0).getMEIO_PAGAMENTO()).igualA(ADICIONAL))) {
                            parametrosValidos.put(change.getTIPO(), true);
                        }
                        break;
                    case 3: // relacionamento da pessoa
                        // A null pessoa leaves this TIPO false; any one matching relationship is
                        // enough.
                        if (pessoa != null) {
                            for (PessoaRelacionamento relacionamento : pessoa.getRELACIONAMENTOS()) {
                                if (relacionamento.getRELACIONAMENTO().equals(change.getVALOR())) {
                                    parametrosValidos.put(change.getTIPO(), true);
                                    break;
                                }
                            }
                        }
                        break;
                    case 4: // produto e grade
                        // A product without grade information, or with an empty grade code, counts
                        // as grade 0, so ADICIONAL 0 is what matches such products.
                        int CODIGO_GRADE = 0;
                        if (produto.getINFORMACOES_GRADE() != null
                                && !produto.getINFORMACOES_GRADE().getCODIGO().isEmpty()) {
                            CODIGO_GRADE = new BigDecimalEx(produto.getINFORMACOES_GRADE().getCODIGO()).intValue();
                        }
                        if (produto.getCODIGO().equals(change.getVALOR())
                                && ADICIONAL.igualA(CODIGO_GRADE)) {
                            parametrosValidos.put(change.getTIPO(), true);
                        }
                        break;
                    case 5: // categoria
                        if (produto.getCATEGORIA().equals(change.getVALOR())) {
                            parametrosValidos.put(change.getTIPO(), true);
                        }
                        break;
                    case 6: // fabricante
                        if (produto.getFABRICANTE().equals(change.getVALOR())) {
                            parametrosValidos.put(change.getTIPO(), true);
                        }
                        break;
                    case 7: // unidade de medida venda e faixa de quantidade
                        // The sale unit must equal VALOR and the quantity must lie between
                        // ADICIONAL and ADICIONAL2, both ends included: with 10 and 50, quantities
                        // 10 and 50 match and 51 does not.
                        if (produto.getUNIDADE_MEDIDA_VENDA().equals(change.getVALOR())
                                && ADICIONAL.menorOuIgualA(item.getQUANTIDADE())
                                && ADICIONAL2.maiorOuIqualA(item.getQUANTIDADE())) {
                            parametrosValidos.put(change.getTIPO(), true);
                        }
                        break;
                    case 8: //Tipo de produto
                        // An empty product TIPO never matches, even against an empty VALOR.
                        if (!produto.getTIPO().isEmpty()
                                && produto.getTIPO().equals(change.getVALOR())) {
                            parametrosValidos.put(change.getTIPO(), true);
                        }
                        break;
                    case 9: //vendedor
                        // A null seller leaves this TIPO false instead of reaching equals.
                        if (atendimento.getVENDEDOR() == null) {
                            break;
                        }
                        if (atendimento.getVENDEDOR().equals(change.getVALOR())) {
                            parametrosValidos.put(change.getTIPO(), true);
                        }
                        break;
                    case 10: //cliente
                        // A null or empty client never matches.
                        if (atendimento.getCLIENTE() != null && !atendimento.getCLIENTE().isEmpty()) {
                            if (atendimento.getCLIENTE().equals(change.getVALOR())) {
                                parametrosValidos.put(change.getTIPO(), true);
                            }
                        }
                        break;
                    case 11: //região
                        // Region is read from the pessoa argument, not from the attendance, and a
                        // null pessoa leaves this TIPO false.
                        if (pessoa == null) {
                            break;
                        }
                        if (pessoa.getREGIAO().equals(change.getVALOR())) {
                            parametrosValidos.put(change.getTIPO(), true);
                        }
                        break;
                }
            }
            // verifica se os parametros da regra são validos
            if (!parametrosValidos.containsValue(false)) {
                // Passes when every TIPO seen had at least one match.
                return regra;
            }
        }

        return null;
    }

    // aplica a regra de negociaçãi ao item
    private static void aplicarRegraNegociacaoAoitem(RegraNegociacao regra, AtendimentoItem item, Pessoa pessoa, BigDecimalEx DESCONTO_MAXIMO) {
        // The current discount and surcharge are read before the reset wipes them; only the
        // maximum-discount branch reuses them.
        BigDecimalEx DESCONTO_PERCENTUAL_ATUAL = new BigDecimalEx(item.getDESCONTO_PERCENTUAL());
        BigDecimalEx DESCONTO_VALOR_ATUAL = new BigDecimalEx(item.getDESCONTO_VALOR());
        BigDecimalEx ACRESCIMO_PERCENTUAL_ATUAL = new BigDecimalEx(item.getACRESCIMO_PERCENTUAL());

        atualizarNenhumaRegraAplicada(item);

        List<? extends ProdutoPreco> precos = item.getDADOS_PRODUTO().getPRECOS();

        item.setVALOR_UNITARIO(precos.get(0).getPRECO_VENDA());
        // The rule code and data are recorded for every chosen rule, including TIPO values with no
        // case below, such as "1", "6" or "7", which keep the base price.
        item.setREGRA_PRECIFICACAO(regra.getCODIGO());
        item.setDADOS_REGRA_PRECIFICACAO(regra);

        switch (regra.getTIPO()) {
            case "2": // Desconto 
                // DESCONTO PERCENTUAL APLICADO DIRETAMENTE
                item.setDESCONTO_PERCENTUAL(regra.getVALOR());
                // The discount value is the rule percentage of the unit price, computed with 5 as
                // the scale argument, times quantity, rounded once for the whole line.
                item.setDESCONTO_VALOR(new BigDecimalEx(item.getVALOR_UNITARIO()).valorPercentual(regra.getVALOR(), 5).multiply(item.getQUANTIDADE()).arredondar().toString());
                break;

            case "5": // Preço Fixo
                // The fixed price replaces the unit price; discount and surcharge stay at the
                // zeros set by the reset.
                item.setVALOR_UNITARIO(regra.getVALOR());
                break;

            case "3": // Desconto Máximo
                // DESCONTO MAXIMO APLICADO DIRETAMENTE
                item.setDESCONTO_MAXIMO(regra.getVALOR());
                // DESCONTO_MAXIMO must be set first because validarDescontoMaximoItem reads the
                // rule's cap back from the item.
                validarDescontoMaximoItem(item, DESCONTO_PERCENTUAL_ATUAL, DESCONTO_VALOR_ATUAL, ACRESCIMO_PERCENTUAL_ATUAL, pessoa, DESCONTO_MAXIMO);
                break;
            case "4": // Acrescimo
                item.setACRESCIMO_PERCENTUAL(regra.getVALOR());
                item.setACRESCIMO_VALOR(new BigDecimalEx(item.getVALOR_UNITARIO()).valorPercentual(regra.getVALOR(), 5).multiply(item.getQUANTIDADE()).arredondar().toString());
                break;
        }
        // Total = unit × quantity − discount value + surcharge value, e.g. 50 × 3 − 15 + 0 = 135.
        item.setVALOR_TOTAL(new BigDecimalEx(item.getVALOR_UNITARIO()).multiply(item.getQUANTIDADE()).subtract(item.getDESCONTO_VALOR()).add(item.getACRESCIMO_VALOR()).arredondar().toString());

    }

    // VALIDA DESCONTO MAXIMO DO ITENS QUANDO REFERENTE A DESCONTO NORMAL
    private static void validarDescontoMaximoItem(AtendimentoItem item, BigDecimalEx DESCONTO_PERCENTUAL_ATUAL, BigDecimalEx DESCONTO_VALOR_ATUAL, BigDecimalEx ACRESCIMO_PERCENTUAL_ATUAL, Pessoa pessoa, BigDecimalEx DESCONTO_MAXIMO) {
        // The cap starts from the rule's value and can be lowered in two steps: rule 15, pessoa
        // limit 10 and argument 12 give 10, while rule 8 with the same limits stays 8.
        BigDecimalEx DESCONTO_MAXIMO_ITEM = new BigDecimalEx(item.getDESCONTO_MAXIMO());
        String descontoMaximoPessoa;

        if (pessoa == null
                || pessoa.getCOMERCIAL_VENDA() == null
                || pessoa.getCOMERCIAL_VENDA().getDESCONTO_MAXIMO().isEmpty()) {

            // Without a person limit, 100 is used, so this step only lowers caps above 100.
            descontoMaximoPessoa = "100";

        } else {
            descontoMaximoPessoa = pessoa.getCOMERCIAL_VENDA().getDESCONTO_MAXIMO();
        }
        if (DESCONTO_MAXIMO_ITEM.maiorQue(descontoMaximoPessoa)) {
            DESCONTO_MAXIMO_ITEM = new BigDecimalEx(descontoMaximoPessoa);
        }

        DESCONTO_MAXIMO_ITEM = DESCONTO_MAXIMO_ITEM.maiorQue(DESCONTO_MAXIMO) ? new BigDecimalEx(DESCONTO_MAXIMO) : DESCONTO_MAXIMO_ITEM;

        item.setDESCONTO_MAXIMO(DESCONTO_MAXIMO_ITEM.arredondar().toString());

        BigDecimalEx VALOR_UNITARIO = new BigDecimalEx(item.getVALOR_UNITARIO());
        // This per-unit share of the earlier discount value feeds both the cap test and the
        // surcharge base; it divides by the item quantity.
        BigDecimalEx DESCONTO_VALOR_UNITARIO = DESCONTO_VALOR_ATUAL.divide(item.getQUANTIDADE()).arredondar();

        // Restores the discount that the reset zeroed, so an earlier discount within the cap
        // survives unchanged.
        item.setDESCONTO_PERCENTUAL(DESCONTO_PERCENTUAL_ATUAL.toString());
        item.setDESCONTO_VALOR(DESCONTO_VALOR_ATUAL.toString());

        // quando o desconto percentual atual for superior ao desconto maximo retornasse valores em percentual para o item
        if (DESCONTO_PERCENTUAL_ATUAL.maiorQue(item.getDESCONTO_MAXIMO())) {
            item.setDESCONTO_PERCENTUAL(item.getDESCONTO_MAXIMO());
            DESCONTO_VALOR_UNITARIO = VALOR_UNITARIO.valorPercentual(item.getDESCONTO_PERCENTUAL());
            item.setDESCONTO_VALOR(DESCONTO_VALOR_UNITARIO.multiply(item.getQUANTIDADE()).arredondar().toString());
        } // quando o percentual for zero calcula-se em valor e converte/arredonda novamente para o total deesconto
        else if (DESCONTO_PERCENTUAL_ATUAL.igualA(0)
                && DESCONTO_VALOR_UNITARIO.maiorQue(0)
                && VALOR_UNITARIO.calcularPercentual(DESCONTO_VALOR_UNITARIO).maiorQue(item.getDESCONTO_MAXIMO())) {

            // A value-only discount whose percentage of the unit price exceeds the cap is replaced
            // by the cap's value; DESCONTO_PERCENTUAL stays at 0.
            DESCONTO_VALOR_UNITARIO = VALOR_UNITARIO.valorPercentual(item.getDESCONTO_MAXIMO());
            item.setDESCONTO_VALOR(DESCONTO_VALOR_UNITARIO.multiply(item.getQUANTIDADE()).arredondar().toString());

        }

        // An earlier surcharge is re-applied to the unit price minus the per-unit discount, times
        // quantity; with no earlier surcharge, the reset's zeros remain.
        if (ACRESCIMO_PERCENTUAL_ATUAL.maiorQue(0)) {
            item.setACRESCIMO_PERCENTUAL(ACRESCIMO_PERCENTUAL_ATUAL.toString());
            // VALOR UNITARIO SUBTRAINDO DESCONTO
            BigDecimalEx VALOR_SEM_DESCONTO = VALOR_UNITARIO.subtract(DESCONTO_VALOR_UNITARIO);

            // ACRESCIMO MULIPLIC. PELA QUANTIDADE
            item.setACRESCIMO_VALOR(VALOR_SEM_DESCONTO.valorPercentual(ACRESCIMO_PERCENTUAL_ATUAL).multiply(item.getQUANTIDADE()).toString());
        }

    }

    /**
     * Percorre as regras de negociação para desconto de boleto e retorna a primeira valida.
     *
     * @param listaPreco
     * @param pessoa
     * @param pagamento
     * @param cliente
     * @param regras
     */
    public static RegraNegociacao calcularRegraDescontoBoleto(String listaPreco, Pessoa pessoa, AtendimentoPagamento pagamento, Pessoa cliente, List<? extends RegraNegociacao> regras) {
        // An empty list returns null without looking at the payment.
        if (regras.isEmpty()) {
            return null;
        }
        // seta a regra valida
        return getRegraValidaBoleto(listaPreco, pessoa, pagamento, cliente, regras);
    }

    // Captura regras validas
    private static RegraNegociacao getRegraValidaBoleto(String listaPreco, Pessoa pessoa, AtendimentoPagamento pagamento, Pessoa cliente, List<? extends RegraNegociacao> regras) {

        // Same grouping as getRegraValida, but only TIPOs 1, 9, 10 and 11 have cases, so a rule
        // holding any other parameter TIPO always fails here.
        for (RegraNegociacao regra : regras) {
            HashMap<String, Boolean> parametrosValidos = new HashMap<>();
            for (RegraNegociacaoParametro change : regra.getPARAMETROS()) {
                if (parametrosValidos.containsKey(change.getTIPO()) && parametrosValidos.get(change.getTIPO())) {
                    continue;
                }
                parametrosValidos.put(change.getTIPO(), false);

                switch (Integer.valueOf(change.getTIPO())) {
                    case 1: // Lista de preco deve bater
                        if (listaPreco.equals(change.getVALOR())) {
                            parametrosValidos.put(change.getTIPO(), true);
                        }
                        break;
                    case 9: //vendedor
                        if (pessoa == null) {
                            break;
                        }
                        // Here the seller is the pessoa argument, compared by its code.
                        if (pessoa.getCODIGO().equals(change.getVALOR())) {
                            parametrosValidos.put(change.getTIPO(), true);
                        }
                        break;
                    case 10: //cliente
                        if (cliente == null) {
                            break;
                        }
                        if (cliente.getCODIGO().equals(change.getVALOR())) {
                            parametrosValidos.put(change.getTIPO(), true);
                        }
                        break;
                    case 11: //região
                        if (cliente == null) {
                            break;
                        }
                        // Region is taken from cliente here, unlike getRegraValida, which reads it
                        // from pessoa.
                        if (cliente.getREGIAO().equals(change.getVALOR())) {
                            parametrosValidos.put(change.getTIPO(), true);
                        }
                        break;
                }

            }
            // verifica se os parametros da regra são validos
            if (!parametrosValidos.containsValue(false)) {
                return regra;
            }
        }

        return null;
    }

}

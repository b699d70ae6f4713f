/*
 * Assigns a commission to one order item by scanning the rules in list order and taking the first
 * one whose conditions all hold. Each condition is checked by isParametroValido against the unit,
 * payments, client, product or seller. The item's apportioned discount and surcharge must already
 * be filled in, because the commission base uses them.
 */
package br.com.soldanex.atendimentos;

import br.com.soldanex.pessoas.Pessoa;
import br.com.soldanex.pessoas.PessoaRelacionamento;
import br.com.soldanex.produtos.Produto;
import br.com.soldanex.utils.BigDecimalEx;

import java.util.HashMap;
import java.util.List;

public class RegrasDeComissionamento {

    /**
     * Aplica ao item a primeira regra de comissão cujos tipos de parâmetro são todos atendidos
     * (basta um parâmetro válido por tipo). A comissão é o percentual da regra sobre o valor líquido do item.
     * Sem regra válida, o item fica sem regra e com comissão zero.
     *
     * @param cliente pode ser nulo
     */
    public static AtendimentoItem calcularComissaoVendedor(String unidade, Atendimento atendimento, AtendimentoItem item, Pessoa cliente, String vendedor, List<? extends RegraComissionamento> regras) {
        // Reset first, so an item that matched a rule before keeps no stale rule when nothing
        // matches now.
        item.setCOMISSAO_REGRA("");
        item.setCOMISSAO_VALOR("0.00");

        for (RegraComissionamento regra : regras) {
            HashMap<String, Boolean> tiposValidos = new HashMap<>();
            for (RegraComissionamentoParametro parametro : regra.getPARAMETROS()) {
                // Parameters combine with OR within a type and AND across types. Once a type has a
                // passing parameter, later ones of that type are not evaluated. The keys are the
                // raw TIPO text, so "5" and "05" form separate groups even though both reach case
                // 5.
                boolean valido = Boolean.TRUE.equals(tiposValidos.get(parametro.getTIPO()))
                        || isParametroValido(parametro, unidade, atendimento, item, cliente, vendedor);
                tiposValidos.put(parametro.getTIPO(), valido);
            }

            // A rule with no parameters leaves the map empty and so matches every item.
            if (!tiposValidos.containsValue(false)) {
                // Worked example: a total of 100.00 minus a discount of 10.00 plus a surcharge of
                // 2.00 gives a net value of 92.00.
                BigDecimalEx valorLiquido = new BigDecimalEx(item.getVALOR_TOTAL())
                        .subtract(item.getDESCONTO_TOTALIZACAO())
                        .add(item.getACRESCIMO_TOTALIZACAO());
                item.setCOMISSAO_REGRA(regra.getCODIGO());
                item.setCOMISSAO_VALOR(valorLiquido.valorPercentual(regra.getVALOR()).toString());
                // Stopping at the first match makes list order the priority among matching rules.
                break;
            }
        }

        return item;
    }

    private static boolean isParametroValido(RegraComissionamentoParametro parametro, String unidade, Atendimento atendimento, AtendimentoItem item, Pessoa cliente, String vendedor) {
        String valor = parametro.getVALOR();
        BigDecimalEx adicional = new BigDecimalEx(parametro.getVALOR_ADICIONAL());
        Produto produto = item.getDADOS_PRODUTO();

        // A non-numeric TIPO throws NumberFormatException out of calcularComissaoVendedor. A
        // number with no case falls to default and fails.
        switch (Integer.parseInt(parametro.getTIPO())) {
            case 1: // unidade
                return valor.equals(unidade);
            case 2: // condição e meio de pagamento (pagamento único)
                List<? extends AtendimentoPagamento> pagamentos = atendimento.getPAGAMENTOS();
                // Only an order with exactly one payment can match. An additional value of 0
                // accepts any payment method.
                return pagamentos.size() == 1
                        && valor.equals(pagamentos.get(0).getCONDICAO_PAGAMENTO())
                        && (adicional.igualA(0) || new BigDecimalEx(pagamentos.get(0).getMEIO_PAGAMENTO()).igualA(adicional));
            case 3: // relacionamento do cliente
                // Without a client this type fails, and so does type 11.
                if (cliente != null) {
                    for (PessoaRelacionamento relacionamento : cliente.getRELACIONAMENTOS()) {
                        if (valor.equals(relacionamento.getRELACIONAMENTO())) {
                            return true;
                        }
                    }
                }
                return false;
            case 4: // produto e grade
                int grade = 0;
                // A missing or empty grid code counts as 0, so an additional value of 0 matches
                // products that have no grid.
                if (produto.getINFORMACOES_GRADE() != null && !produto.getINFORMACOES_GRADE().getCODIGO().isEmpty()) {
                    grade = new BigDecimalEx(produto.getINFORMACOES_GRADE().getCODIGO()).intValue();
                }
                return valor.equals(produto.getCODIGO()) && adicional.igualA(grade);
            case 5: // categoria
                return valor.equals(produto.getCATEGORIA());
            case 6: // fabricante
                return valor.equals(produto.getFABRICANTE());
            case 7: // unidade de medida de venda e faixa de quantidade
                // The quantity range is inclusive: with 1 and 10 as the two additional values,
                // quantities 1 and 10 both pass and 11 fails.
                return valor.equals(produto.getUNIDADE_MEDIDA_VENDA())
                        && adicional.menorOuIgualA(item.getQUANTIDADE())
                        && new BigDecimalEx(parametro.getVALOR_ADICIONAL2()).maiorOuIqualA(item.getQUANTIDADE());
            case 8: // tipo de produto
                // An empty product type never matches, even against an empty VALOR.
                return !produto.getTIPO().isEmpty() && valor.equals(produto.getTIPO());
            case 9: // vendedor
                // An explicit seller overrides the order's seller; a null one falls back to it.
                return valor.equals(vendedor == null ? atendimento.getVENDEDOR() : vendedor);
            case 10: // cliente
                // This compares the order's client code, not the cliente argument, so it still
                // works when cliente is null.
                return valor.equals(atendimento.getCLIENTE());
            case 11: // região do cliente
                return cliente != null && valor.equals(cliente.getREGIAO());
            default:
                return false;
        }
    }

}

/*
 * Tests the order rules through map-backed implementations of the order interfaces. Item keeps
 * every field as a string in a map, Pedido holds totals, items and payments, and Regra and
 * Parametro serve as either a commission or a negotiation rule. Each test builds a Pedido and
 * items, then runs one of AtendimentoUtils.calcularRateioAtendimento,
 * RegrasDeComissionamento.calcularComissaoVendedor or the RegrasDeNegociacao methods. It then
 * reads the results back from the item. Running a rule method a second time on the same item
 * checks that a call with no matching rule resets what the first call wrote.
 */
package br.com.soldanex.atendimentos;

import static org.junit.Assert.*;

import br.com.soldanex.DadosFiscaisTeste;
import br.com.soldanex.atendimentos.regraNegociacao.RegraNegociacao;
import br.com.soldanex.atendimentos.regraNegociacao.RegrasDeNegociacao;
import br.com.soldanex.produtos.Produto;
import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.shared.BNProduto;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegrasAtendimentoTest {

    /** item do atendimento guardando os campos pelo nome */
    static class Item implements AtendimentoItem {
        /**
         * Any field not yet written reads as "0" through g, so the rule code sees zero for
         * untouched discounts, freight and taxes, and "0" for a rule code that was never set.
         */
        final Map<String, String> v = new HashMap<>();
        final BNProduto produto;
        RegraNegociacao regra;

        Item(BNProduto produto, String quantidade, String valorTotal) {
            this.produto = produto;
            v.put("QUANTIDADE", quantidade);
            v.put("VALOR_TOTAL", valorTotal);
        }

        String g(String campo) { return v.getOrDefault(campo, "0"); }
        public Produto getDADOS_PRODUTO() { return produto; }
        public String getQUANTIDADE() { return g("QUANTIDADE"); }
        public String getVALOR_UNITARIO() { return g("VALOR_UNITARIO"); }
        public void setVALOR_UNITARIO(String valor) { v.put("VALOR_UNITARIO", valor); }
        public String getREGRA_PRECIFICACAO() { return g("REGRA_PRECIFICACAO"); }
        public void setREGRA_PRECIFICACAO(String valor) { v.put("REGRA_PRECIFICACAO", valor); }
        public String getDESCONTO_PERCENTUAL() { return g("DESCONTO_PERCENTUAL"); }
        public void setDESCONTO_PERCENTUAL(String valor) { v.put("DESCONTO_PERCENTUAL", valor); }
        public String getDESCONTO_VALOR() { return g("DESCONTO_VALOR"); }
        public void setDESCONTO_VALOR(String valor) { v.put("DESCONTO_VALOR", valor); }
        public String getACRESCIMO_PERCENTUAL() { return g("ACRESCIMO_PERCENTUAL"); }
        public void setACRESCIMO_PERCENTUAL(String valor) { v.put("ACRESCIMO_PERCENTUAL", valor); }
        public String getACRESCIMO_VALOR() { return g("ACRESCIMO_VALOR"); }
        public void setACRESCIMO_VALOR(String valor) { v.put("ACRESCIMO_VALOR", valor); }
        public String getVALOR_TOTAL() { return g("VALOR_TOTAL"); }
        public void setVALOR_TOTAL(String valor) { v.put("VALOR_TOTAL", valor); }
        public String getDESCONTO_MAXIMO() { return g("DESCONTO_MAXIMO"); }
        public void setDESCONTO_MAXIMO(String valor) { v.put("DESCONTO_MAXIMO", valor); }
        public String getPERCENTUAL_RATEIO() { return g("PERCENTUAL_RATEIO"); }
        public void setPERCENTUAL_RATEIO(String valor) { v.put("PERCENTUAL_RATEIO", valor); }
        public String getDESCONTO_TOTALIZACAO() { return g("DESCONTO_TOTALIZACAO"); }
        public void setDESCONTO_TOTALIZACAO(String valor) { v.put("DESCONTO_TOTALIZACAO", valor); }
        public String getACRESCIMO_TOTALIZACAO() { return g("ACRESCIMO_TOTALIZACAO"); }
        public void setACRESCIMO_TOTALIZACAO(String valor) { v.put("ACRESCIMO_TOTALIZACAO", valor); }
        public String getFRETE() { return g("FRETE"); }
        public void setFRETE(String valor) { v.put("FRETE", valor); }
        public String getSEGURO() { return g("SEGURO"); }
        public void setSEGURO(String valor) { v.put("SEGURO", valor); }
        public String getOPERACAO_FISCAL() { return g("OPERACAO_FISCAL"); }
        public void setOPERACAO_FISCAL(String valor) { v.put("OPERACAO_FISCAL", valor); }
        public String getCOMISSAO_REGRA() { return g("COMISSAO_REGRA"); }
        public void setCOMISSAO_REGRA(String valor) { v.put("COMISSAO_REGRA", valor); }
        public String getCOMISSAO_VALOR() { return g("COMISSAO_VALOR"); }
        public void setCOMISSAO_VALOR(String valor) { v.put("COMISSAO_VALOR", valor); }
        /**
         * The three tax values have no setters here, so in these tests they always read "0".
         */
        public String getVALOR_IPI() { return g("VALOR_IPI"); }
        public String getVALOR_ICMS_ST() { return g("VALOR_ICMS_ST"); }
        public String getVALOR_FCP_ST() { return g("VALOR_FCP_ST"); }
        public RegraNegociacao getDADOS_REGRA_PRECIFICACAO() { return regra; }
        public void setDADOS_REGRA_PRECIFICACAO(RegraNegociacao regra) { this.regra = regra; }
    }

    static class Pedido implements Atendimento {
        final List<Item> itens = new ArrayList<>();
        final List<AtendimentoPagamento> pagamentos = new ArrayList<>();
        /**
         * Tests set these totals directly; the rateio test sets totalProdutos to the sum of the
         * item values, 3 × 33.33 = 99.99.
         */
        String totalProdutos = "0", desconto = "0", acrescimo = "0", frete = "0";

        public String getCLIENTE() { return "C1"; }
        public String getVENDEDOR() { return "V1"; }
        public String getTOTAL_PRODUTOS() { return totalProdutos; }
        public String getTOTAL_DESCONTO_VALOR() { return desconto; }
        public String getTOTAL_ACRESCIMO_VALOR() { return acrescimo; }
        public String getFRETE_VALOR() { return frete; }
        public List<? extends AtendimentoItem> getITENS() { return itens; }
        public List<? extends AtendimentoPagamento> getPAGAMENTOS() { return pagamentos; }

        /**
         * Each call adds one payment whose condition and means are captured by the anonymous
         * class.
         */
        void pagarCom(String condicao, String meio) {
            pagamentos.add(new AtendimentoPagamento() {
                public String getCONDICAO_PAGAMENTO() { return condicao; }
                public String getMEIO_PAGAMENTO() { return meio; }
            });
        }
    }

    /** parâmetro de regra (comissão ou negociação): tipo, valor e adicionais */
    static class Parametro implements RegraComissionamentoParametro, br.com.soldanex.atendimentos.regraNegociacao.RegraNegociacaoParametro {
        final String tipo, valor, adicional, adicional2;
        Parametro(String tipo, String valor, String adicional, String adicional2) { this.tipo = tipo; this.valor = valor; this.adicional = adicional; this.adicional2 = adicional2; }
        /**
         * The code is the type followed by the value, so p("5", "CAT2") has code 5CAT2.
         */
        public String getCODIGO() { return tipo + valor; }
        public String getTIPO() { return tipo; }
        public String getVALOR() { return valor; }
        public String getVALOR_ADICIONAL() { return adicional; }
        public String getVALOR_ADICIONAL2() { return adicional2; }
    }

    static class Regra implements RegraComissionamento, RegraNegociacao {
        final String codigo, tipo, valor;
        final List<Parametro> parametros;
        /**
         * Arrays.asList keeps the parameters in the order passed and fixes the list's size.
         */
        Regra(String codigo, String tipo, String valor, Parametro... parametros) { this.codigo = codigo; this.tipo = tipo; this.valor = valor; this.parametros = Arrays.asList(parametros); }
        public String getCODIGO() { return codigo; }
        public String getTIPO() { return tipo; }
        public String getVALOR() { return valor; }
        public List<Parametro> getPARAMETROS() { return parametros; }
    }

    /**
     * Both additional values are "0" for parameters that only need a type and a value.
     */
    private static Parametro p(String tipo, String valor) { return new Parametro(tipo, valor, "0", "0"); }

    private static BNProduto produto() {
        // Every item here uses product P1 priced at 50.00 with no ICMS rows; category CAT2 is what
        // R2's second category parameter matches.
        BNProduto produto = DadosFiscaisTeste.produto("P1", "50.00");
        produto.setCATEGORIA("CAT2");
        return produto;
    }

    @Test
    public void ratearDescontoAcrescimoEFreteNosItens() {
        Pedido pedido = new Pedido();
        for (int i = 0; i < 3; i++) {
            pedido.itens.add(new Item(produto(), "1", "33.33"));
        }
        // The fourth item has zero quantity and value and must receive no share of the totals.
        pedido.itens.add(new Item(produto(), "0", "0.00"));
        pedido.totalProdutos = "99.99";
        pedido.desconto = "10.00";
        pedido.acrescimo = "1.00";
        pedido.frete = "0.05";

        // Shares follow each item's value over totalProdutos: 33.33 / 99.99 = 33.3333%, the
        // percentage checked by the last assertion.
        new AtendimentoUtils().calcularRateioAtendimento(pedido);

        // 1/3 de cada valor, a sobra do arredondamento fica no último item com valor
        String[][] esperado = {{"3.33", "0.33", "0.02"}, {"3.33", "0.33", "0.02"}, {"3.34", "0.34", "0.01"}, {"0", "0", "0"}};
        // Worked split: 10.00 / 3 = 3.333 gives 3.33 twice, and 10.00 - 6.66 = 3.34 on the third.
        // 1.00 gives 0.33, 0.33 and 0.34. 0.05 / 3 = 0.0167 rounds to 0.02 twice, leaving 0.01.
        // igualA compares numerically, so the fourth item's "0" matches whether it reads 0 or
        // 0.00.
        for (int i = 0; i < 4; i++) {
            Item item = pedido.itens.get(i);
            assertTrue(new BigDecimalEx(item.getDESCONTO_TOTALIZACAO()).igualA(esperado[i][0]));
            assertTrue(new BigDecimalEx(item.getACRESCIMO_TOTALIZACAO()).igualA(esperado[i][1]));
            assertTrue(new BigDecimalEx(item.getFRETE()).igualA(esperado[i][2]));
        }
        assertTrue(new BigDecimalEx(pedido.itens.get(0).getPERCENTUAL_RATEIO()).igualA("33.3333"));
    }

    @Test
    public void escolherRegraDeComissao() {
        Pedido pedido = new Pedido();
        // This single payment, condition COND1 with means 3, is what R2's type 2 parameter (value
        // COND1, first additional 3) lines up with.
        pedido.pagarCom("COND1", "3");
        Item item = new Item(produto(), "5", "200.00");
        item.setDESCONTO_TOTALIZACAO("20.00");

        List<Regra> regras = Arrays.asList(
                new Regra("R1", "", "10", p("9", "V9")),                                  // outro vendedor
                new Regra("R2", "", "5", p("5", "CAT1"), p("5", "CAT2"), new Parametro("2", "COND1", "3", ""),
                        new Parametro("7", "1", "1", "10")),                            // categoria (uma das duas), pagamento, faixa de quantidade
                new Regra("R3", "", "8"));                                             // sem parâmetros, mas vem depois

        // R1 fails on its vendor parameter, while R2 is chosen over the parameterless R3 listed
        // after it.
        RegrasDeComissionamento.calcularComissaoVendedor("U1", pedido, item, null, "V1", regras);

        // 5% do valor líquido (200,00 - 20,00) = 9,00
        assertEquals("R2", item.getCOMISSAO_REGRA());
        assertTrue(new BigDecimalEx(item.getCOMISSAO_VALOR()).igualA("9.00"));

        // nenhuma regra válida: sem regra e sem comissão
        RegrasDeComissionamento.calcularComissaoVendedor("U1", pedido, item, null, "V1", Collections.singletonList(regras.get(0)));
        // The same item is reused: a call with no matching rule overwrites R2 and 9.00 with an
        // empty code and 0.00.
        assertEquals("", item.getCOMISSAO_REGRA());
        assertEquals("0.00", item.getCOMISSAO_VALOR());
    }

    @Test
    public void aplicarRegraDeNegociacao() {
        Pedido pedido = new Pedido();
        Item item = new Item(produto(), "2", "100.00");
        // A type 2 rule with value 10 whose only parameter, type 1 LISTA1, is compared with the
        // price list passed as the first argument.
        List<Regra> regras = Collections.singletonList(new Regra("N1", "2", "10", p("1", "LISTA1")));

        // desconto obrigatório de 10% para a lista de preço: 2 x 50,00 - 10,00 = 90,00
        RegrasDeNegociacao.calcularRegraNegociacao("LISTA1", pedido, item, null, new BigDecimalEx(100), regras);
        assertEquals("N1", item.getREGRA_PRECIFICACAO());
        assertTrue(new BigDecimalEx(item.getDESCONTO_VALOR()).igualA("10.00"));
        assertTrue(new BigDecimalEx(item.getVALOR_TOTAL()).igualA("90.00"));

        // outra lista: nenhuma regra, preço cheio
        RegrasDeNegociacao.calcularRegraNegociacao("LISTA2", pedido, item, null, new BigDecimalEx(100), regras);
        // The second call starts from the 90.00 total left by the first, yet ends at 100.00 with
        // an empty rule code, so a non-matching call restores the full price rather than keeping
        // the earlier discount.
        assertEquals("", item.getREGRA_PRECIFICACAO());
        assertTrue(new BigDecimalEx(item.getVALOR_TOTAL()).igualA("100.00"));
    }

    @Test
    public void regraDeDescontoMaximoEDescontoDeBoletoPorCliente() {
        Pedido pedido = new Pedido();
        Item item = new Item(produto(), "2", "100.00");
        // The discount is set both as 5% and as 5.00 (5% of 2 × 50.00), so the two agree before
        // the rule runs.
        item.setDESCONTO_PERCENTUAL("5");
        item.setDESCONTO_VALOR("5.00");
        List<Regra> regras = Collections.singletonList(new Regra("N2", "3", "10", p("1", "LISTA1")));

        // desconto máximo de 10%: o desconto de 5% dado pelo vendedor fica: 2 x 50,00 - 5,00 = 95,00
        RegrasDeNegociacao.calcularRegraNegociacao("LISTA1", pedido, item, null, new BigDecimalEx(100), regras);
        assertTrue(new BigDecimalEx(item.getDESCONTO_VALOR()).igualA("5.00"));
        assertTrue(new BigDecimalEx(item.getVALOR_TOTAL()).igualA("95.00"));

        // desconto de boleto só para o cliente da regra
        DadosFiscaisTeste.PessoaTeste cliente = new DadosFiscaisTeste.PessoaTeste("SP", "35");
        // codigo is a public field, so the client can be switched between calls without building a
        // new person.
        cliente.codigo = "C1";
        // The boleto rule's only parameter is type 10 with value C1, which is compared with the
        // client's code.
        List<Regra> boleto = Collections.singletonList(new Regra("B1", "", "5", p("10", "C1")));
        assertEquals("B1", RegrasDeNegociacao.calcularRegraDescontoBoleto("LISTA1", null, null, cliente, boleto).getCODIGO());
        cliente.codigo = "C2";
        // With client C2 no rule matches, and the method returns null instead of a rule.
        assertNull(RegrasDeNegociacao.calcularRegraDescontoBoleto("LISTA1", null, null, cliente, boleto));
    }
}

/*
 * Builds notes through NotaFiscalGeracao from one shared setup, then checks the computed taxes and
 * the generated XML for an NF-e and for a SAT fiscal coupon. Each test calls iniciar, then
 * gerarNota, and for an NF-e passes the note to xmlNFe. iniciar must run after the fields set in
 * setUp, and after any product replacement the test makes. One item, three units at 12.50 with a
 * 1.50 discount, drives every total asserted here. Further cases cover a future-receipt note, CST
 * 20 with a departure date, and a note with no items.
 */
package br.com.soldanex.notasFiscais;

import static br.com.soldanex.DadosFiscaisTeste.*;
import static org.junit.Assert.*;

import br.com.soldanex.DadosFiscaisTeste.PessoaTeste;
import br.com.soldanex.exceptions.NotaFiscalSemItensException;
import br.com.soldanex.tributacao.MovimentacaoUtils;
import br.com.soldanex.tributacao.MovimentacaoValores;
import br.com.soldanex.utils.BigDecimalEx;
import br.com.soldanex.utils.FormatadorDataHora;

import com.soldanex.orders.notaFiscal.BNNotaFiscal;
import com.soldanex.orders.notaFiscal.BNNotaFiscalItem;
import com.soldanex.orders.notaFiscal.BNNotaFiscalNFeURL;
import com.soldanex.orders.notaFiscal.BNNotaFiscalPagamento;
import com.soldanex.orders.notaFiscal.BNNotaFiscalPagamentoParcela;
import com.soldanex.orders.shared.BNProduto;

import org.junit.Before;
import org.junit.Test;

import java.util.Collections;

public class NotaFiscalGeracaoTest {

    private PessoaTeste unidade;
    private PessoaTeste cliente;
    private BNProduto produto;

    @Before
    public void setUp() {
        // MovimentacaoUtils.cfops is a static list shared across test classes. Refilling it from
        // cfopsPadrao before each test keeps these tests from depending on what another test left
        // in it.
        MovimentacaoUtils.cfops.clear();
        MovimentacaoUtils.cfops.addAll(cfopsPadrao());
        unidade = new PessoaTeste("SP", "35");
        // The SAT coupon test expects this exact text to be copied into its signAC element.
        unidade.signAC = "SGR-SAT SISTEMA DE GESTAO E RETAGUARDA DO SAT";
        cliente = new PessoaTeste("SP", "35");
        cliente.codigo = "7";
        cliente.documento = "11444777000161";
        // Seller and client are both in SP, so the sale is intrastate and picks CFOP 5102. The IPI
        // settings below belong to this product object, so a test that replaces produto loses
        // them.
        produto = produto("100", "12.50", icms("SP", "00", "18", "18"));
        produto.getTRIBUTARIO().setIPI_CST_SAIDA("50");
        produto.getTRIBUTARIO().setIPI_ALIQUOTA("5");
    }

    /** iniciarNota ... unidade, destinatário, pagamento; itens conforme o parâmetro */
    private NotaFiscalGeracao iniciar(String tipo, boolean comItem) throws Exception {
        NotaFiscalGeracao geracao = new NotaFiscalGeracao();
        // Type "1" is the NF-e path, with the full client as recipient. Any other type, such as
        // "3" for the SAT coupon, gets a recipient built from empty strings.
        geracao.iniciarNota(new BNNotaFiscal(), tipo);
        geracao.setOrigemNota("1");
        geracao.setResponsavel("10");
        geracao.setVendedor("20", "");
        geracao.setTipoOperacao(MovimentacaoUtils.TipoOperacao.VENDA);
        geracao.configurarUnidadeNegocio(unidade);
        if (tipo.equals("1")) {
            geracao.configurarDestinatario(cliente);
        } else {
            geracao.configurarDestinatario("", "", true);
        }

        BNNotaFiscalPagamento pagamento = new BNNotaFiscalPagamento();
        pagamento.setCONDICAO_PAGAMENTO("1");
        pagamento.setMEIO_PAGAMENTO("1");
        pagamento.setMEIO_PAGAMENTO_TIPO("01");
        BNNotaFiscalPagamentoParcela parcela = new BNNotaFiscalPagamentoParcela();
        parcela.setNUMERO("1");
        // The due date is the day the test runs, formatted as yyyy-MM-dd.
        parcela.setDATA_VENCIMENTO(new FormatadorDataHora("yyyy-MM-dd").formatar());
        // The installment equals the expected note total: 36.00 plus 1.80 of IPI gives 37.80 for
        // the NF-e, while the coupon carries no IPI and totals 36.00.
        parcela.setVALOR(tipo.equals("1") ? "37.80" : "36.00");
        pagamento.getPARCELAS().add(parcela);
        geracao.adicionarPagamento(pagamento);

        if (comItem) {
            // 12.50 x 3 = 37.50 gross, which is the vProd checked in the NF-e XML; the 1.50
            // discount brings the taxable amount to 36.00.
            MovimentacaoValores valores = new MovimentacaoValores("12.50", "3");
            valores.setDESCONTO(new BigDecimalEx("1.50"));
            // Leaving this call out is what makes gerarNota throw NotaFiscalSemItensException in
            // notaSemItens.
            geracao.adicionarItem(new BNNotaFiscalItem(), produto, "0", valores);
        }
        geracao.setSerie("1");
        geracao.setNumero("15");
        // A fixed emission time keeps the XML predictable. nfeComCST20EDataDeSaida expects its
        // 14:30:00 to be reused for a departure date given without a time.
        geracao.setDataEmissao("2024-05-10 14:30:00");
        return geracao;
    }

    /** XML da NF-e 4.00 em homologação */
    private static String xmlNFe(NotaFiscal nota) throws Exception {
        // Only one URL entry is supplied: service "10", environment "2", version "4.00". The tests
        // expect that version in the infNFe tag.
        BNNotaFiscalNFeURL url = new BNNotaFiscalNFeURL();
        url.setSERVICO("10");
        url.setAMBIENTE("2");
        url.setVERSAO("4.00");
        NotaFiscalXML gerador = new NotaFiscalXML(Collections.singletonList(url));
        // The DANFE model is read from the note itself, unlike the SAT test, which sets "6" by
        // hand.
        gerador.setModeloDANFE(nota.getNFE().getMODELO_DANFE());
        gerador.setTipoNota("1");
        gerador.setFormaEmissao("1");
        gerador.setAmbienteEmissao("2");
        gerador.setVersaoSistema("1.89.1");
        return gerador.gerarXML(nota);
    }

    @Test
    public void gerarNotaFiscalEXML() throws Exception {
        NotaFiscal nota = iniciar("1", true).gerarNota();

        // 3 x 12,50 - 1,50 = 36,00 + IPI 5% (1,80) = 37,80; ICMS 18% = 6,48
        assertEquals("5102", nota.getITENS().get(0).getCFOP());
        assertTrue(nota.getIMPOSTO_ICMS_VALOR().igualA("6.48"));
        assertTrue(nota.getIMPOSTO_IPI_VALOR().igualA("1.80"));
        // An NF-e access key has 44 digits, so this confirms gerarNota built a full key before any
        // XML exists.
        assertEquals(44, nota.getNFE().getCHAVE_ACESSO().length());

        String xml = xmlNFe(nota);

        // The Id attribute is the prefix NFe followed by the key computed earlier, so the key and
        // the XML must agree.
        assertTrue(xml.contains("<infNFe versao=\"4.00\" Id=\"NFe" + nota.getNFE().getCHAVE_ACESSO() + "\">"));
        assertTrue(xml.contains("<CFOP>5102</CFOP>"));
        assertTrue(xml.contains("<vProd>37.50</vProd>"));
        assertTrue(xml.contains("<vICMS>6.48</vICMS>"));
        assertTrue(xml.contains("<vIPI>1.80</vIPI>"));
        assertTrue(xml.contains("<vNF>37.80</vNF>"));
        // Generating the XML also stores it on the note's NFE object, and the stored text must
        // match the returned one exactly.
        assertEquals(xml, nota.getNFE().getXML());
    }

    @Test
    public void gerarCupomFiscalSAT() throws Exception {
        // Type "3" selects the coupon path and gives a 36.00 installment from iniciar.
        NotaFiscal nota = iniciar("3", true).gerarNota();

        SATCupomFiscalXML gerador = new SATCupomFiscalXML();
        gerador.setModeloDANFE("6");
        gerador.setTipoNota("3");
        gerador.setAmbienteEmissao("2");
        gerador.setVersaoSistema("1.89.1");
        String xml = gerador.gerarXML(nota);

        // cupom sem IPI: ICMS 18% de 36,00 = 6,48 (o SAT recebe a alíquota e calcula o valor)
        assertTrue(nota.getIMPOSTO_ICMS_VALOR().igualA("6.48"));
        assertTrue(nota.getIMPOSTO_IPI_VALOR().igualA(0));
        // SATCupomFiscalXML emits a CFe root with data layout version 0.07 instead of an infNFe.
        assertTrue(xml.startsWith("<CFe><infCFe versaoDadosEnt=\"0.07\">"));
        assertTrue(xml.contains("<signAC>" + unidade.signAC + "</signAC>"));
        assertTrue(xml.contains("<CFOP>5102</CFOP>"));
        assertTrue(xml.contains("<vDesc>1.50</vDesc>"));
        // The rate is written with two decimals, 18.00, although the product was configured with
        // "18".
        assertTrue(xml.contains("<CST>00</CST><pICMS>18.00</pICMS>"));
    }

    @Test
    public void recebimentoFuturoNaoGeraTroco() throws Exception {
        NotaFiscalGeracao geracao = iniciar("1", true);
        // Set before gerarNota, since the totals are computed there.
        geracao.setRecebimentoFuturo(true);
        NotaFiscal nota = geracao.gerarNota();

        // o total a pagar já conta como pago: a parcela não se soma a ele
        assertTrue(nota.getTOTAL_PAGO().igualA(nota.getTOTAL_A_PAGAR()));
        // With paid equal to due, nothing is left over as change.
        assertTrue(nota.getTROCO().igualA(0));
    }

    @Test
    public void nfeComCST20EDataDeSaida() throws Exception {
        // produto is replaced before iniciar because iniciar reads the field when it adds the
        // item. This new product carries none of the IPI settings from setUp.
        produto = produto("100", "12.50", icms("SP", "20", "18", "18"));
        NotaFiscalGeracao geracao = iniciar("1", true);
        // A date with no time part.
        geracao.setTransporteDataSaida("2024-05-11");
        NotaFiscal nota = geracao.gerarNota();

        String xml = xmlNFe(nota);

        // a NF-e tem grupo próprio para o CST 20 (o ICMS00 é do CF-e SAT); a saída sem hora leva a hora da emissão
        assertTrue(xml.contains("<ICMS20><orig>0</orig><CST>20</CST>"));
        assertFalse(xml.contains("<ICMS00>"));
        assertTrue(xml.contains("<dhSaiEnt>2024-05-11T14:30:00"));
    }

    @Test(expected = NotaFiscalSemItensException.class)
    public void notaSemItens() throws Exception {
        // Without an item, gerarNota fails even though payment, series, number and date are all
        // set.
        iniciar("1", false).gerarNota();
    }
}

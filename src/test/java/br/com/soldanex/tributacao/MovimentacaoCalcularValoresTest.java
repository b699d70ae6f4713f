/*
 * Drives MovimentacaoCalcularValores directly for single products and checks per-item results:
 * CFOP, base, ICMS, IPI, ST with adjusted MVA and FCP, Simples Nacional credit, base reduction,
 * interstate DIFAL, deferral, previously retained ST, and configuration errors. Each case builds a
 * fresh engine with motor, for the SP seller and a chosen client. It then calls
 * configurarImpostosProduto and calcularImpostosProduto, in that order, through calcular. setUp
 * rebuilds the people and the static CFOP list, so changes a test makes to them last only for that
 * test. One such change is switching the seller to Simples Nacional.
 */
package br.com.soldanex.tributacao;

import static br.com.soldanex.DadosFiscaisTeste.*;
import static org.junit.Assert.*;

import br.com.soldanex.DadosFiscaisTeste.PessoaTeste;
import br.com.soldanex.exceptions.ConfiguracaoTributariaException;
import br.com.soldanex.exceptions.NotaFiscalCFOP_PIS_CSTException;
import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.shared.BNProduto;
import com.soldanex.orders.shared.BNProdutoTributarioICMS;

import org.junit.Before;
import org.junit.Test;

/**
 * Valores esperados calculados à mão pelas regras do ICMS/IPI (não pelo próprio motor).
 */
public class MovimentacaoCalcularValoresTest {

    private PessoaTeste unidadeSP;
    private PessoaTeste clienteSP;
    private PessoaTeste clienteMG;

    @Before
    public void setUp() {
        // The CFOP list is static, and the error test edits its first entry; refilling it here
        // restores the defaults before each test.
        MovimentacaoUtils.cfops.clear();
        MovimentacaoUtils.cfops.addAll(cfopsPadrao());
        // The seller and clienteSP share state SP (code 35), which gives intrastate 5xxx CFOPs.
        // clienteMG, in MG, gives interstate 6xxx ones.
        unidadeSP = new PessoaTeste("SP", "35");
        clienteSP = new PessoaTeste("SP", "35");
        clienteSP.codigo = "7";
        clienteMG = new PessoaTeste("MG", "31");
        clienteMG.codigo = "8";
    }

    private MovimentacaoCalcularValores motor(PessoaTeste cliente, boolean consumidorFinal) {
        // Each call returns a new engine, so nothing computed for one product carries into the
        // next case.
        MovimentacaoCalcularValores calcular = new MovimentacaoCalcularValores("1");
        // The error test runs with this flag on and expects configuration problems to reach it as
        // exceptions listing the invalid settings.
        calcular.setRetornarErrosValidacao(true);
        calcular.setUnidadeNegocio(unidadeSP);
        calcular.setCliente(cliente);
        // consumidorFinal changes the DIFAL, the coupon CFOP and the Simples CSOSN in
        // regrasDeDestinoOperacaoEDiferimento.
        calcular.setConsumidorFinal(consumidorFinal);
        return calcular;
    }

    private TributacaoValores calcular(MovimentacaoCalcularValores calcular, BNProduto produto, MovimentacaoValores valores) throws Exception {
        // calcularImpostosProduto takes no arguments and works on what this call stored. The two
        // calls must therefore run in this order on the same engine. The engine keeps that state
        // afterwards, and vendaComReducaoDeBase reads it through isPossuiReducaoAliquota.
        calcular.configurarImpostosProduto(produto, valores);
        return calcular.calcularImpostosProduto();
    }

    private static void assertValor(String esperado, BigDecimalEx valor) {
        // Comparison goes through igualA instead of equals; on failure the message prints both
        // values.
        assertTrue("esperado " + esperado + " obtido " + valor, valor.igualA(esperado));
    }

    @Test
    public void vendaDentroDoEstadoComIPI() throws Exception {
        // This ICMS entry is keyed by the numeric state code 35, where the other cases use
        // letters. The test expects it to be found for the SP client.
        BNProduto produto = produto("100", "12.50", icms("35", "00", "18", "18"));
        produto.getTRIBUTARIO().setIPI_CST_SAIDA("50");
        produto.getTRIBUTARIO().setIPI_ALIQUOTA("5");
        MovimentacaoValores valores = new MovimentacaoValores("12.50", "3");
        valores.setDESCONTO(new BigDecimalEx("1.50"));

        // Between two contributors in the same state, ST is expected to be zero, and ICMS takes
        // the 36.00 base without adding the IPI.
        TributacaoValores t = calcular(motor(clienteSP, false), produto, valores);

        // 3 x 12,50 - 1,50 = 36,00; IPI 5% = 1,80; ICMS 18% = 6,48 (IPI fora da base entre contribuintes)
        assertEquals("5102", t.getCFOP().getCODIGO());
        assertValor("36.00", t.getIMPOSTO_BASE());
        assertEquals("50", t.getIPI().getCST());
        assertValor("1.80", t.getIPI().getVALOR());
        assertEquals("00", t.getICMS().getCST_CSOSN());
        assertValor("36.00", t.getICMS().getBASE());
        assertValor("6.48", t.getICMS().getVALOR());
        assertValor("0", t.getICMS().getST_VALOR());
    }

    @Test
    public void vendaInterestadualComSubstituicaoTributariaEFCP() throws Exception {
        // The arguments are the state, the CST, then the two rates used below: 12 for the seller's
        // own interstate ICMS and 18 as the internal rate for ST.
        BNProdutoTributarioICMS mg = icms("MG", "10", "12", "18");
        mg.setMVA("40");
        // "S" makes the engine adjust the 40% MVA for the gap between the 12% and 18% rates,
        // following the formula below.
        mg.setMVA_AJUSTAR("S");
        mg.setFCP_ALIQUOTA_ST("2");
        BNProduto produto = produto("200", "10.00", mg);
        produto.getTRIBUTARIO().setIPI_CST_SAIDA("50");
        produto.getTRIBUTARIO().setIPI_ALIQUOTA("10");

        // 10 units at 10.00 make a 100.00 operation; adding the 10.00 of IPI gives the 110.00 the
        // ST base starts from.
        TributacaoValores t = calcular(motor(clienteMG, false), produto, new MovimentacaoValores("10.00", "10"));

        // ICMS próprio 12% de 100,00 = 12,00; IPI 10,00
        // MVA ajustada = (1,40 x 0,88 / 0,82) - 1 = 50,24%; base ST = 110,00 x 1,5024 = 165,26
        // ST = 165,26 x 18% - 12,00 = 29,75 - 12,00 = 17,75; FCP-ST 2% = 3,31
        assertEquals("6403", t.getCFOP().getCODIGO());
        assertValor("12.00", t.getICMS().getVALOR());
        assertValor("10.00", t.getIPI().getVALOR());
        assertValor("50.24", t.getICMS().getST_MVA());
        assertValor("165.26", t.getICMS().getST_BASE());
        assertValor("18", t.getICMS().getST_ALIQUOTA());
        // 165.26 x 18% = 29.7468, rounded to 29.75 before the 12.00 of own ICMS is subtracted.
        assertValor("17.75", t.getICMS().getST_VALOR());
        // 165.26 x 2% = 3.3052, rounded to 3.31.
        assertValor("3.31", t.getICMS().getFCP_ST_VALOR());
        assertEquals(MovimentacaoUtils.ICMSSTBaseModalidade.MVA.getValue(), t.getICMS().getST_MODALIDADE());
    }

    @Test
    public void vendaSimplesNacionalComCredito() throws Exception {
        // This changes the shared unidadeSP object, and setUp creates a new one for the next test.
        unidadeSP.modalidade = MovimentacaoUtils.TributacaoModalidade.SIMPLES_NACIONAL.getCODIGO();
        unidadeSP.simplesAliquota = "2.56";
        // Built without an ICMS entry; for a Simples seller the CSOSN comes from
        // ICMS_SIMPLES_NACIONAL instead.
        BNProduto produto = produto("300", "50.00");
        produto.getTRIBUTARIO().setICMS_SIMPLES_NACIONAL("101");

        TributacaoValores t = calcular(motor(clienteSP, false), produto, new MovimentacaoValores("50.00", "4"));

        // CSOSN 101: sem destaque de ICMS, crédito de 2,56% sobre 200,00 = 5,12
        assertEquals("5102", t.getCFOP().getCODIGO());
        assertEquals("101", t.getICMS().getCST_CSOSN());
        assertEquals("N", t.getICMS().getDESTACAR());
        assertValor("2.56", t.getICMS().getCREDITO_PERCENTUAL());
        // 4 x 50.00 = 200.00, and 200.00 x 2.56% = 5.12.
        assertValor("5.12", t.getICMS().getCREDITO_VALOR());
    }

    @Test
    public void vendaComReducaoDeBase() throws Exception {
        BNProdutoTributarioICMS sp = icms("SP", "20", "18", "18");
        // A 33.33% cut of the 100.00 base leaves 100.00 x 0.6667 = 66.67, and 66.67 x 18% =
        // 12.0006, kept as 12.00.
        sp.setALIQUOTA_REDUCAO("33.33");
        sp.setMOTIVO_DESONERACAO("9");
        // Kept in a variable because the reduction flag is read from the engine after the
        // calculation.
        MovimentacaoCalcularValores calcular = motor(clienteSP, false);

        TributacaoValores t = calcular(calcular, produto("400", "25.00", sp), new MovimentacaoValores("25.00", "4"));

        // base 100,00 reduzida em 33,33% = 66,67; ICMS 18% = 12,00; desonerado 18,00 - 12,00 = 6,00
        assertEquals("5102", t.getCFOP().getCODIGO());
        assertValor("66.67", t.getICMS().getBASE());
        assertValor("33.33", t.getICMS().getALIQUOTA_REDUCAO());
        assertValor("12.00", t.getICMS().getVALOR());
        assertValor("6.00", t.getICMS().getVALOR_DESONERADO());
        assertTrue(calcular.isPossuiReducaoAliquota());
    }

    @Test
    public void regrasDeDestinoOperacaoEDiferimento() throws Exception {
        // consumidor final não contribuinte em outro estado: DIFAL (EC 87) 18% - 12% de 100,00 = 6,00 e FCP 2% = 2,00
        BNProdutoTributarioICMS mg = icms("MG", "00", "12", "18");
        mg.setINTERESTADUAL_ALIQUOTA_FCP("2");
        // A physical person in MG buying as final consumer. The whole 6.00 difference goes to the
        // destination state, matching the 100 sharing rate asserted below.
        TributacaoValores t = calcular(motor(pessoaFisica("MG", "31"), true), produto("500", "100.00", mg), new MovimentacaoValores("100.00", "1"));
        assertEquals("6102", t.getCFOP().getCODIGO());
        assertValor("12.00", t.getICMS().getVALOR());
        assertValor("6.00", t.getICMS().getINTERESTADUAL_VALOR_DESTINO());
        assertValor("2.00", t.getICMS().getINTERESTADUAL_FCP_VALOR());
        assertValor("100", t.getICMS().getINTERESTADUAL_ALIQUOTA_PARTILHA());

        // cliente em regime especial de ST: a ST não é cobrada na venda
        BNProdutoTributarioICMS st = icms("MG", "10", "12", "18");
        st.setMVA("40");
        // clienteMG keeps this flag for the rest of the method, and setUp discards it before the
        // next test.
        clienteMG.stRegimeEspecial = "S";
        t = calcular(motor(clienteMG, false), produto("501", "10.00", st), new MovimentacaoValores("10.00", "10"));
        assertEquals("6403", t.getCFOP().getCODIGO());
        assertValor("0", t.getICMS().getST_VALOR());

        // diferimento parcial (CST 51): 18,00 de ICMS da operação, 33,33% diferido = 6,00, destacado 12,00
        BNProdutoTributarioICMS diferido = icms("SP", "51", "18", "18");
        // 18.00 x 33.33% = 5.9994, rounded to 6.00, and the remaining 12.00 is the ICMS shown on
        // the note.
        diferido.setDIFERIMENTO_ALIQUOTA("33.33");
        t = calcular(motor(clienteSP, false), produto("502", "100.00", diferido), new MovimentacaoValores("100.00", "1"));
        assertValor("18.00", t.getICMS().getVALOR_ICMS_OPERACAO());
        assertValor("6.00", t.getICMS().getDIFERIMENTO_VALOR());
        assertValor("12.00", t.getICMS().getVALOR());

        // bonificação usa o CFOP da operação fiscal 2; nota de cupom fiscal usa 5929
        BNProduto comum = produto("503", "10.00", icms("SP", "00", "18", "18"));
        MovimentacaoValores bonificacao = new MovimentacaoValores("10.00", "1");
        bonificacao.setOPERACAO_FISCAL(MovimentacaoUtils.OperacoesFiscais.BONIFICACAO.getValue());
        // The product has the same CST 00 setup as in the coupon case below, so 5910 comes from
        // the fiscal operation value alone.
        assertEquals("5910", calcular(motor(clienteSP, false), comum, bonificacao).getCFOP().getCODIGO());
        MovimentacaoCalcularValores cupom = motor(clienteSP, true);
        // Both consumidorFinal and the coupon flag are set for this case, and only the resulting
        // CFOP is checked.
        cupom.setNotaDeCupomFiscal(true);
        assertEquals("5929", calcular(cupom, comum, new MovimentacaoValores("10.00", "1")).getCFOP().getCODIGO());

        // ST retida anteriormente (CST 60): CFOP 5405 e valores unitários do repasse vezes a quantidade
        BNProduto retido = produto("504", "10.00", icms("SP", "60", "18", "18"));
        // The pass-through values are per unit: 14.00 x 5 = 70.00 of base and 0.72 x 5 = 3.60 of
        // retained ST, with no own ICMS.
        retido.getICMS_REPASSE().setST_RETIDO_BASE("14.00");
        retido.getICMS_REPASSE().setST_RETIDO_VALOR("0.72");
        t = calcular(motor(clienteSP, false), retido, new MovimentacaoValores("10.00", "5"));
        assertEquals("5405", t.getCFOP().getCODIGO());
        assertValor("70.00", t.getICMS().getST_RETIDO_BASE());
        assertValor("3.60", t.getICMS().getST_RETIDO_VALOR());
        assertValor("0", t.getICMS().getVALOR());

        // Simples Nacional vendendo a consumidor final: CSOSN 101 passa a 102, sem crédito
        unidadeSP.modalidade = MovimentacaoUtils.TributacaoModalidade.SIMPLES_NACIONAL.getCODIGO();
        unidadeSP.simplesAliquota = "2.56";
        BNProduto simples = produto("505", "50.00");
        simples.getTRIBUTARIO().setICMS_SIMPLES_NACIONAL("101");
        // Same CSOSN 101 as in vendaSimplesNacionalComCredito, but for a final consumer the engine
        // reports 102 and a zero credit.
        t = calcular(motor(clienteSP, true), simples, new MovimentacaoValores("50.00", "1"));
        assertEquals("102", t.getICMS().getCST_CSOSN());
        assertValor("0", t.getICMS().getCREDITO_VALOR());
    }

    @Test
    public void errosDeConfiguracaoTributaria() throws Exception {
        // sem ICMS para o estado de destino
        try {
            // The product has only an SP ICMS entry while clienteMG is in MG, so the error message
            // names the missing state.
            calcular(motor(clienteMG, false), produto("600", "10.00", icms("SP", "00", "18", "18")), new MovimentacaoValores("10.00", "1"));
            fail("faltou a configuração de ICMS de MG");
        } catch (ConfiguracaoTributariaException e) {
            assertTrue(e.getConfiguracoesInvalidas().contains("ICMS para o estado MG"));
        }

        // nenhum CFOP para a operação fiscal
        MovimentacaoValores comodato = new MovimentacaoValores("10.00", "1");
        comodato.setOPERACAO_FISCAL(MovimentacaoUtils.OperacoesFiscais.COMODATO.getValue());
        try {
            calcular(motor(clienteSP, false), produto("601", "10.00", icms("SP", "00", "18", "18")), comodato);
            fail("não existe CFOP de comodato");
        } catch (ConfiguracaoTributariaException e) {
            assertEquals(1, e.getConfiguracoesInvalidas().size());
        }

        // CFOP com CST de PIS inválido
        MovimentacaoUtils.cfops.get(0).setPIS_CST("12");
        try {
            calcular(motor(clienteSP, false), produto("602", "10.00", icms("SP", "00", "18", "18")), new MovimentacaoValores("10.00", "1"));
            fail("CST de PIS 12 não existe");
        } catch (NotaFiscalCFOP_PIS_CSTException e) {
            // esperado
        }
    }
}

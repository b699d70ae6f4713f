/*
 * Checks the NF-e/NFC-e XML generator across authorization notes of both models, ICMS-ST and IPI
 * taxation, cancellation and correction-letter events, number-range voiding, DF-e distribution
 * queries and the signed offline NFC-e QR code. Most tests build parameters, call gerar once and
 * read fields back with XPath through valor. The autorizacao helper supplies a base request that
 * each test then alters to reach its case. Validation tests expect ValidacaoParametrosException
 * carrying a specific TiposValidacao. The QR test runs generator, signer and QR generator in that
 * order, because the URL embeds the signature digest.
 */
package br.com.rentetix.notasfiscais;

import static br.com.rentetix.Fixtures.*;
import static org.junit.Assert.*;

import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosCancelamento;
import br.com.rentetix.notasfiscais.geracaoxml.GeradorQrCode;
import br.com.rentetix.notasfiscais.geracaoxml.GeradorXml;
import br.com.rentetix.notasfiscais.modelos.CSC;
import br.com.rentetix.notasfiscais.modelos.Cancelamento;
import br.com.rentetix.notasfiscais.modelos.CartaCorrecao;
import br.com.rentetix.notasfiscais.modelos.DestinosOperacao;
import br.com.rentetix.notasfiscais.modelos.Estados;
import br.com.rentetix.notasfiscais.modelos.FinalidadesNotaFiscal;
import br.com.rentetix.notasfiscais.modelos.FormasAtendimento;
import br.com.rentetix.notasfiscais.modelos.FormasEmissao;
import br.com.rentetix.notasfiscais.modelos.FormatosDanfe;
import br.com.rentetix.notasfiscais.modelos.Inutilizacao;
import br.com.rentetix.notasfiscais.modelos.MeioPagamento;
import br.com.rentetix.notasfiscais.modelos.ModalidadesFrete;
import br.com.rentetix.notasfiscais.modelos.ModelosNotaFiscal;
import br.com.rentetix.notasfiscais.modelos.NotaFiscal;
import br.com.rentetix.notasfiscais.modelos.NotaFiscalItem;
import br.com.rentetix.notasfiscais.modelos.OrigensICMS;
import br.com.rentetix.notasfiscais.modelos.Produto;
import br.com.rentetix.notasfiscais.modelos.TiposDocumentoFiscal;
import br.com.rentetix.notasfiscais.modelos.TiposMeioPagamento;
import br.com.rentetix.notasfiscais.modelos.impostos.ICMS;
import br.com.rentetix.notasfiscais.modelos.impostos.ICMSST;
import br.com.rentetix.notasfiscais.modelos.impostos.IPI;
import br.com.rentetix.notasfiscais.modelos.impostos.ModalidadesICMS;
import br.com.rentetix.notasfiscais.modelos.impostos.ModalidadesICMSST;
import br.com.rentetix.notasfiscais.parametros.ParametrosAutorizacao;
import br.com.rentetix.notasfiscais.parametros.ParametrosCartaCorrecao;
import br.com.rentetix.notasfiscais.parametros.ParametrosConsultaDFe;
import br.com.rentetix.notasfiscais.parametros.ParametrosInutilizacao;
import br.com.rentetix.notasfiscais.utilitarios.CertificadoUtils;
import br.com.rentetix.shared.assinatura.AssinadorXml;
import br.com.rentetix.shared.assinatura.CertificadoA1;
import br.com.rentetix.shared.exceptions.TiposValidacao;
import br.com.rentetix.shared.exceptions.ValidacaoParametrosException;
import br.com.rentetix.shared.parametros.Ambientes;

import java.util.Collections;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

public class GeradorXmlNotaFiscalTest {

    /**
     * A single generator is shared by all tests; each test builds fresh parameters, so only the
     * generator's own state carries from one test to another.
     */
    private final GeradorXml geradorXml = new GeradorXml();

    /**
     * Builds a request the generator accepts for either model: one item of 3 units at 50.00,
     * giving 150.00, which matches the product total, the note total and the single cash payment.
     * The item is taxed under CSOSN 102, and the request targets SC homologation with normal
     * emission. Only the model changes the DANFE format, the final-consumer flag and whether a
     * recipient exists.
     */
    static ParametrosAutorizacao autorizacao(ModelosNotaFiscal modelo) {
        Produto produto = new Produto();
        produto.setCodigo("P1");
        produto.setNome("Agua mineral 500ml");
        produto.setNcm("22011000");
        produto.setCfop("5102");
        produto.setUnidadeMedida("UN");
        produto.setQuantidade(3D);
        produto.setQuantidadeTributavel(3D);
        produto.setValorUnitario(50D);
        produto.setValorUnitarioTributavel(50D);
        produto.setValorTotal(150D);
        ICMS icms = new ICMS();
        icms.setCstCsosn(102);
        icms.setOrigem(OrigensICMS.NACIONAL);
        NotaFiscalItem item = new NotaFiscalItem();
        item.setProduto(produto);
        item.setIcms(icms);
        MeioPagamento pagamento = new MeioPagamento();
        pagamento.setTipo(TiposMeioPagamento.DINHEIRO);
        pagamento.setValor(150D);
        CSC csc = new CSC();
        csc.setCodigo("000001");
        // The CSC number is appended to the QR payload before SHA-1 hashing, so the expected URL
        // in geraQrCodeNFCeOffline depends on it.
        csc.setNumero("SEGREDO-CSC");

        NotaFiscal nf = new NotaFiscal();
        // Code 4567 becomes the eight-digit cNF 00004567, which is also the last block of the
        // access key before the check digit.
        nf.setCodigoNotaFiscal(4567);
        nf.setSerie(1);
        nf.setNumeroNotaFiscal(123);
        nf.setNaturezaOperacao("Venda de mercadoria");
        nf.setDataEmissao(DATA);
        nf.setTiposDocumentoFiscal(TiposDocumentoFiscal.SAIDA);
        nf.setDestinoOperacao(DestinosOperacao.INTERNA);
        // These model branches drive the NFC-e assertions: NFC-e gets the NFCE DANFE format,
        // written as tpImp 4, plus indFinal 1 and no dest element.
        nf.setFormatoDanfe(modelo == ModelosNotaFiscal.NFE ? FormatosDanfe.RETRATO : FormatosDanfe.NFCE);
        nf.setFinalidade(FinalidadesNotaFiscal.NORMAL);
        nf.setConsumidorFinal(modelo == ModelosNotaFiscal.NFCE);
        nf.setFormaAtendimento(FormasAtendimento.PRESENCIAL);
        nf.setVersaoProcesso("1.0");
        nf.setEmitente(pessoa(CNPJ_EMITENTE, "Empresa Emitente Ltda", "Rua das Flores"));
        if (modelo == ModelosNotaFiscal.NFE) {
            nf.setDestinatario(pessoa(CNPJ_CLIENTE, "Cliente & Filhos Ltda", "Avenida Beira Mar"));
        }
        nf.setItens(Collections.singletonList(item));
        nf.setTotalValorProduto(150D);
        nf.setTotalValorNota(150D);
        nf.setModalidadeFrete(ModalidadesFrete.SEM_FRETE);
        nf.setMeioPagamentos(Collections.singletonList(pagamento));
        nf.setCsc(csc);

        ParametrosAutorizacao parametros = new ParametrosAutorizacao();
        parametros.setNotaFiscal(nf);
        parametros.setModeloNotaFiscal(modelo);
        parametros.setAmbiente(Ambientes.HOMOLOGACAO);
        parametros.setEstado(Estados.SC);
        parametros.setFormaEmissao(FormasEmissao.NORMAL);
        return parametros;
    }

    @Test
    public void geraNFeComChaveDeAcesso() throws Exception {
        ParametrosAutorizacao parametros = autorizacao(ModelosNotaFiscal.NFE);
        // gerar also stores the computed access key on parametros; autorizacao never sets it, yet
        // it is read back below.
        String xml = geradorXml.gerar(parametros);

        // 42 SC, 2405, CNPJ, modelo 55, serie 001, numero 000000123, tpEmis 1, cNF 00004567, DV modulo 11
        assertEquals("42240511222333000181550010000001231000045676", parametros.getChaveAcesso());
        assertEquals("NFe" + parametros.getChaveAcesso(), valor(xml, "/NFe/infNFe/@Id"));
        assertEquals("4.00", valor(xml, "/NFe/infNFe/@versao"));
        assertEquals("00004567", valor(xml, "//ide/cNF"));
        // Worked check: weighting the 43 digits before the DV by 2 to 9, repeating from the right,
        // gives a sum of 401; 401 mod 11 is 5, and 11 - 5 gives 6.
        assertEquals("6", valor(xml, "//ide/cDV"));
        assertEquals("2024-05-10T10:30:00-03:00", valor(xml, "//ide/dhEmi"));
        assertEquals("4205407", valor(xml, "//ide/cMunFG"));
        assertEquals(CNPJ_EMITENTE, valor(xml, "//emit/CNPJ"));
        assertEquals(CNPJ_CLIENTE, valor(xml, "//dest/CNPJ"));
        // The ampersand must be escaped in the generated XML for it to parse; XPath then returns
        // the plain character.
        assertEquals("Cliente & Filhos Ltda", valor(xml, "//dest/xNome"));
        assertEquals("Agua mineral 500ml", valor(xml, "//det[@nItem='1']/prod/xProd"));
        // Quantities are written with four decimals and money values with two.
        assertEquals("3.0000", valor(xml, "//det/prod/qCom"));
        assertEquals("102", valor(xml, "//det/imposto/ICMS/ICMSSN102/CSOSN"));
        assertEquals("150.00", valor(xml, "//total/ICMSTot/vNF"));
        // SEM_FRETE is written as modFrete 9 and DINHEIRO as tPag 01.
        assertEquals("9", valor(xml, "//transp/modFrete"));
        assertEquals("01", valor(xml, "//pag/detPag/tPag"));
    }

    @Test
    public void geraItemComSTeIPI() throws Exception {
        ParametrosAutorizacao parametros = autorizacao(ModelosNotaFiscal.NFE);
        NotaFiscalItem item = parametros.getNotaFiscal().getItens().get(0);
        ICMS icms = item.getIcms();
        // CST 10 moves the item from the ICMSSN102 group to ICMS10, which carries both the own
        // ICMS and the ST fields.
        icms.setCstCsosn(10);
        icms.setModalidade(ModalidadesICMS.VALOR_OPERACAO);
        icms.setValorBase(150D);
        icms.setAliquota(17D);
        icms.setValor(25.5D);
        ICMSST st = new ICMSST();
        st.setModalidade(ModalidadesICMSST.MVA);
        st.setMva(40D);
        st.setValorBase(220.5D);
        st.setAliquota(17D);
        // The figures agree with each other. 17% of 150.00 is 25.50. (150.00 + 7.50 IPI) × 1.40
        // gives 220.50, and 17% of that is 37.485. Less the 25.50 own ICMS, that leaves 11.985,
        // which rounds to the 11.99 set here.
        st.setValor(11.99D);
        icms.setSt(st);
        IPI ipi = new IPI();
        ipi.setCst(50);
        ipi.setValorBase(150D);
        ipi.setAliquota(5D);
        ipi.setValor(7.5D);
        item.setIpi(ipi);
        String xml = geradorXml.gerar(parametros);

        assertEquals("25.50", valor(xml, "//det/imposto/ICMS/ICMS10/vICMS"));
        assertEquals("40.00", valor(xml, "//ICMS10/pMVAST"));
        assertEquals("220.50", valor(xml, "//ICMS10/vBCST"));
        assertEquals("11.99", valor(xml, "//ICMS10/vICMSST"));
        // cEnq is never set on the IPI object yet comes out as 999, so the generator supplies it.
        assertEquals("999", valor(xml, "//det/imposto/IPI/cEnq"));
        assertEquals("50", valor(xml, "//IPI/IPITrib/CST"));
        assertEquals("7.50", valor(xml, "//IPI/IPITrib/vIPI"));
    }

    @Test
    public void geraNFCeSemDestinatario() throws Exception {
        ParametrosAutorizacao parametros = autorizacao(ModelosNotaFiscal.NFCE);
        String xml = geradorXml.gerar(parametros);

        // Only the prefix is pinned, running through tpEmis 1; model 65 in place of 55 changes the
        // check digit, so the tail differs from the NF-e key.
        assertTrue(parametros.getChaveAcesso().startsWith("42240511222333000181650010000001231"));
        assertEquals("65", valor(xml, "//ide/mod"));
        assertEquals("4", valor(xml, "//ide/tpImp"));
        assertEquals("1", valor(xml, "//ide/indFinal"));
        // The XPath count shows that no dest element is written when no recipient is set.
        assertEquals("0", valor(xml, "count(//dest)"));
    }

    @Test
    public void validadorRecusaDestinatarioSemNome() {
        ParametrosAutorizacao parametros = autorizacao(ModelosNotaFiscal.NFE);
        // An empty name, and not only a null one, must trigger DESTINATARIO_NOME_NULO.
        parametros.getNotaFiscal().getDestinatario().setNome("");
        try {
            geradorXml.gerar(parametros);
            // fail() catches gerar accepting the request; only ValidacaoParametrosException is
            // caught, so any other exception also fails the test.
            fail();
        } catch (ValidacaoParametrosException e) {
            assertEquals(TiposValidacao.DESTINATARIO_NOME_NULO, e.getTipoValidacao());
        }
    }

    @Test
    public void geraCancelamentoMesmoDepoisDoCancelamentoMDFe() throws Exception {
        Cancelamento cancelamento = new Cancelamento();
        cancelamento.setChaveAcesso("42240511222333000181550010000001231000045670");
        cancelamento.setData(DATA);
        cancelamento.setDocumento(CNPJ_EMITENTE);
        cancelamento.setJustificativa("Pedido cancelado pelo cliente");
        cancelamento.setProtocolo("342240000012345");

        // um template de mesmo nome do MDF-e carregado antes não pode ser usado para a NF-e
        ParametrosCancelamento mdfe = new ParametrosCancelamento();
        mdfe.setCancelamento(cancelamento);
        mdfe.setMunicipio(4205407);
        mdfe.setModeloNotaFiscal(ModelosNotaFiscal.MDFE);
        mdfe.setAmbiente(Ambientes.HOMOLOGACAO);
        mdfe.setEstado(Estados.SC);
        mdfe.setFormaEmissao(FormasEmissao.NORMAL);
        new br.com.rentetix.manifestosDocumentosFiscais.geracaoxml.GeradorXml().gerar(mdfe);

        br.com.rentetix.notasfiscais.parametros.ParametrosCancelamento parametros =
                new br.com.rentetix.notasfiscais.parametros.ParametrosCancelamento();
        parametros.setCancelamento(cancelamento);
        parametros.setMunicipio(4205407);
        parametros.setModeloNotaFiscal(ModelosNotaFiscal.NFE);
        parametros.setAmbiente(Ambientes.HOMOLOGACAO);
        parametros.setEstado(Estados.SC);
        parametros.setFormaEmissao(FormasEmissao.NORMAL);
        String xml = geradorXml.gerar(parametros);

        // The Id joins ID, event type 110111, the 44-digit key and sequence 01; the Cancelamento
        // sets no sequence, so 01 is what the generator writes for it.
        assertEquals("ID11011142240511222333000181550010000001231000045670" + "01", valor(xml, "/envEvento/evento/infEvento/@Id"));
        assertEquals(cancelamento.getChaveAcesso(), valor(xml, "//infEvento/chNFe"));
        assertEquals("110111", valor(xml, "//infEvento/tpEvento"));
        assertEquals("342240000012345", valor(xml, "//detEvento/nProt"));
        assertEquals("Pedido cancelado pelo cliente", valor(xml, "//detEvento/xJust"));
    }

    @Test
    public void geraCartaCorrecao() throws Exception {
        CartaCorrecao carta = new CartaCorrecao();
        carta.setChaveAcesso("42240511222333000181550010000001231000045670");
        carta.setData(DATA);
        carta.setDocumento(CNPJ_EMITENTE);
        carta.setSequencia(2);
        carta.setCorrecao("Peso bruto correto: 12 kg");
        ParametrosCartaCorrecao parametros = new ParametrosCartaCorrecao();
        parametros.setCartaCorrecao(carta);
        parametros.setMunicipio(4205407);
        parametros.setModeloNotaFiscal(ModelosNotaFiscal.NFE);
        parametros.setAmbiente(Ambientes.HOMOLOGACAO);
        parametros.setEstado(Estados.SC);
        parametros.setFormaEmissao(FormasEmissao.NORMAL);
        String xml = geradorXml.gerar(parametros);

        // Sequence 2 is zero-padded to 02 inside the Id but written unpadded in nSeqEvento.
        assertEquals("ID110110" + carta.getChaveAcesso() + "02", valor(xml, "//infEvento/@Id"));
        assertEquals("110110", valor(xml, "//infEvento/tpEvento"));
        assertEquals("2", valor(xml, "//infEvento/nSeqEvento"));
        assertEquals("Peso bruto correto: 12 kg", valor(xml, "//detEvento/xCorrecao"));
    }

    @Test
    public void geraInutilizacao() throws Exception {
        Inutilizacao inutilizacao = new Inutilizacao();
        inutilizacao.setAno("24");
        inutilizacao.setDocumento(CNPJ_EMITENTE);
        inutilizacao.setSerie(1);
        inutilizacao.setNumeroNotaFiscalInicial(10);
        inutilizacao.setNumeroNotaFiscalFinal(12);
        inutilizacao.setJustificativa("Falha no sistema de numeracao");
        ParametrosInutilizacao parametros = new ParametrosInutilizacao();
        parametros.setInutilizacao(inutilizacao);
        parametros.setModeloNotaFiscal(ModelosNotaFiscal.NFE);
        parametros.setAmbiente(Ambientes.HOMOLOGACAO);
        parametros.setEstado(Estados.SC);
        parametros.setFormaEmissao(FormasEmissao.NORMAL);
        String xml = geradorXml.gerar(parametros);

        // The Id joins ID, 42, the two-digit year, the CNPJ, model 55, the series padded to three
        // digits and both numbers padded to nine; nNFIni and nNFFin keep the numbers unpadded.
        assertEquals("ID42" + "24" + CNPJ_EMITENTE + "55" + "001" + "000000010" + "000000012", valor(xml, "//infInut/@Id"));
        assertEquals("10", valor(xml, "//infInut/nNFIni"));
        assertEquals("12", valor(xml, "//infInut/nNFFin"));
        assertEquals("Falha no sistema de numeracao", valor(xml, "//infInut/xJust"));

        // The same parameters with a final number of 9, below the initial 10, must make gerar
        // throw instead of returning XML.
        inutilizacao.setNumeroNotaFiscalFinal(9);
        try {
            geradorXml.gerar(parametros);
            fail();
        } catch (ValidacaoParametrosException e) {
            assertEquals(TiposValidacao.NUMERO_NF_FINAL_INFERIOR, e.getTipoValidacao());
        }
    }

    @Test
    public void geraConsultaDFe() throws Exception {
        ParametrosConsultaDFe parametros = new ParametrosConsultaDFe();
        parametros.setDocumento(CNPJ_EMITENTE);
        parametros.setUltimoNsu("42");
        parametros.setModeloNotaFiscal(ModelosNotaFiscal.NFE);
        parametros.setAmbiente(Ambientes.HOMOLOGACAO);
        parametros.setEstado(Estados.SC);
        parametros.setFormaEmissao(FormasEmissao.NORMAL);
        String xml = geradorXml.gerar(parametros);

        // cUFAutor comes from Estados.SC, not from the NSU, which happens to be the same number.
        assertEquals("42", valor(xml, "/distDFeInt/cUFAutor"));
        assertEquals(CNPJ_EMITENTE, valor(xml, "/distDFeInt/CNPJ"));
        // ultNSU 42 is left-padded with zeros to fifteen digits.
        assertEquals("000000000000042", valor(xml, "/distDFeInt/distNSU/ultNSU"));
    }

    @Test
    public void geraQrCodeNFCeOffline() throws Exception {
        ParametrosAutorizacao parametros = autorizacao(ModelosNotaFiscal.NFCE);
        // With NFCE_OFFLINE the expected QR payload carries the signature's DigestValue, so the
        // note is signed before GeradorQrCode runs.
        parametros.setFormaEmissao(FormasEmissao.NFCE_OFFLINE);
        CertificadoA1 certificado = new CertificadoA1(stream(certificadoA1("senha123")), "senha123");
        // Signing twice, with separate AssinadorXml instances over freshly generated XML, must
        // give identical text, so nothing in generation or signing may vary between runs.
        String assinado = new AssinadorXml(CertificadoUtils.getKeyStore(certificado), certificado)
                .assinar(parametros, geradorXml.gerar(parametros));
        // o mesmo certificado A1 assina de novo
        assertEquals(assinado, new AssinadorXml(CertificadoUtils.getKeyStore(certificado), certificado)
                .assinar(parametros, geradorXml.gerar(parametros)));
        String digest = valor(assinado, "//Signature/SignedInfo/Reference/DigestValue");
        // The Reference points at the signed element through the id that parametros reports,
        // prefixed with #.
        assertEquals("#" + parametros.getId(), valor(assinado, "//Signature/SignedInfo/Reference/@URI"));

        // gerarQRCode receives the signed XML, and the digest in the expected payload is taken
        // from that same XML.
        String url = new GeradorQrCode().gerarQRCode(parametros, assinado);

        // The DigestValue text is turned into its UTF-8 bytes and then into hex before it joins
        // the pipe-separated payload.
        String dados = parametros.getChaveAcesso() + "|2|2|10|150.00|"
                + org.apache.commons.codec.binary.Hex.encodeHexString(digest.getBytes("UTF-8")) + "|1";
        // The URL ends with a lowercase SHA-1 hex of the payload concatenated with the CSC number,
        // so any change to the payload or the CSC changes the last field.
        assertEquals("https://hom.sat.sef.sc.gov.br/nfce/consulta?p=" + dados + "|"
                + DigestUtils.sha1Hex(dados + "SEGREDO-CSC"), url);
    }
}

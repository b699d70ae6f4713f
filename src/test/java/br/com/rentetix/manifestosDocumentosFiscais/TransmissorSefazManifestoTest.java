/*
 * Sends every MDF-e request type through TransmissorSefaz, signed with the Fixtures A1
 * certificate, to the service started by SefazStandIn, and checks the status codes returned. All
 * tests share one transmitter and the service's state, including the MANIFESTOS map of authorized
 * keys. Each test therefore authorizes its own manifest number, 101 to 104, to keep keys apart.
 * The authorize, cancel and close flows end by querying the key's situation, which shows the
 * effect of the earlier calls.
 */
package br.com.rentetix.manifestosDocumentosFiscais;

import static br.com.rentetix.Fixtures.*;
import static br.com.rentetix.manifestosDocumentosFiscais.GeradorXmlManifestoTest.autorizacao;
import static br.com.rentetix.manifestosDocumentosFiscais.GeradorXmlManifestoTest.parametros;
import static org.junit.Assert.*;

import br.com.rentetix.manifestosDocumentosFiscais.modelos.ConsultaNaoEncerrados;
import br.com.rentetix.manifestosDocumentosFiscais.modelos.Encerramento;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosAutorizacao;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosCancelamento;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosConsulta;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosConsultaNaoEncerrados;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosConsultaRecibo;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosEncerramento;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosStatusServico;
import br.com.rentetix.manifestosDocumentosFiscais.transmissao.TransmissorSefaz;
import br.com.rentetix.notasfiscais.modelos.Cancelamento;
import br.com.rentetix.shared.assinatura.CertificadoA1;
import br.com.rentetix.shared.exceptions.TiposValidacao;
import br.com.rentetix.shared.exceptions.ValidacaoXmlException;
import br.com.rentetix.standin.SefazStandIn;

import org.junit.BeforeClass;
import org.junit.Test;

public class TransmissorSefazManifestoTest {

    /**
     * Built once in iniciar and shared by all tests.
     */
    private static TransmissorSefaz transmissor;

    @BeforeClass
    public static void iniciar() throws Exception {
        SefazStandIn.iniciar();
        transmissor = new TransmissorSefaz(new CertificadoA1(stream(certificadoA1("senha123")), "senha123"));
    }

    /**
     * Checks for cStat 100 and the same key, then returns the whole response so callers can read
     * the protocol or receipt.
     */
    private static String autorizar(ParametrosAutorizacao parametros) throws Exception {
        String retorno = transmissor.transmitir(parametros).getRetornoSefaz();
        assertEquals("100", valor(retorno, "//protMDFe/infProt/cStat"));
        assertEquals(parametros.getChaveAcesso(), valor(retorno, "//protMDFe/infProt/chMDFe"));
        return retorno;
    }

    /**
     * Returns only the key's current cStat: the tests expect 100 after authorization, 101 after
     * cancellation and 132 after closing.
     */
    private static String situacao(String chave) throws Exception {
        ParametrosConsulta consulta = parametros(new ParametrosConsulta());
        consulta.setChaveAcesso(chave);
        return valor(transmissor.transmitir(consulta).getRetornoSefaz(), "/retConsSitMDFe/cStat");
    }

    @Test
    public void consultaStatusServico() throws Exception {
        String retorno = transmissor.transmitir(parametros(new ParametrosStatusServico())).getRetornoSefaz();
        // 107 is the expected status for a running service, and 42 is what comes back for state
        // SC.
        assertEquals("107", valor(retorno, "/retConsStatServMDFe/cStat"));
        assertEquals("42", valor(retorno, "/retConsStatServMDFe/cUF"));
    }

    @Test
    public void autorizaEConsultaRecibo() throws Exception {
        ParametrosAutorizacao parametros = autorizacao(101);
        String retorno = autorizar(parametros);
        String protocolo = valor(retorno, "//protMDFe/infProt/nProt");
        // Index 1 of the key's MANIFESTOS entry holds the protocol issued for it.
        assertEquals(protocolo, SefazStandIn.MANIFESTOS.get(parametros.getChaveAcesso()).get(1));

        ParametrosConsultaRecibo recibo = parametros(new ParametrosConsultaRecibo());
        // The receipt number from the authorization response is fed into a receipt query, which
        // should return 104 and the same protocol.
        recibo.setNumeroRecibo(valor(retorno, "/retMDFe/nRec"));
        String consulta = transmissor.transmitir(recibo).getRetornoSefaz();
        assertEquals("104", valor(consulta, "/retConsReciMDFe/cStat"));
        assertEquals(protocolo, valor(consulta, "//protMDFe/infProt/nProt"));
        assertEquals("100", situacao(parametros.getChaveAcesso()));
    }

    @Test
    public void cancela() throws Exception {
        ParametrosAutorizacao autorizacao = autorizacao(102);
        String protocolo = valor(autorizar(autorizacao), "//protMDFe/infProt/nProt");
        Cancelamento cancelamento = new Cancelamento();
        cancelamento.setChaveAcesso(autorizacao.getChaveAcesso());
        cancelamento.setData(DATA);
        cancelamento.setDocumento(CNPJ_EMITENTE);
        cancelamento.setJustificativa("Viagem cancelada pelo cliente");
        cancelamento.setProtocolo("942000000000000");
        ParametrosCancelamento parametros = parametros(new ParametrosCancelamento());
        parametros.setCancelamento(cancelamento);
        parametros.setMunicipio(4205407);

        // protocolo errado: recusado pela SEFAZ, o MDF-e continua autorizado
        assertEquals("222", valor(transmissor.transmitir(parametros).getRetornoSefaz(), "//infEvento/cStat"));
        // The protocol returned by the authorization, so the second attempt succeeds with 135.
        cancelamento.setProtocolo(protocolo);
        String retorno = transmissor.transmitir(parametros).getRetornoSefaz();
        assertEquals("135", valor(retorno, "/retEventoMDFe/infEvento/cStat"));
        assertEquals("110111", valor(retorno, "/retEventoMDFe/infEvento/tpEvento"));
        assertEquals("101", situacao(autorizacao.getChaveAcesso()));
    }

    @Test
    public void encerraEListaNaoEncerrados() throws Exception {
        ParametrosAutorizacao autorizacao = autorizacao(103);
        String protocolo = valor(autorizar(autorizacao), "//protMDFe/infProt/nProt");
        ConsultaNaoEncerrados consultaNaoEncerrados = new ConsultaNaoEncerrados();
        consultaNaoEncerrados.setDocumento(CNPJ_EMITENTE);
        ParametrosConsultaNaoEncerrados naoEncerrados = parametros(new ParametrosConsultaNaoEncerrados());
        naoEncerrados.setConsultaNaoEncerrados(consultaNaoEncerrados);
        naoEncerrados.setMunicipio(4205407);
        // Before closing, the open-manifest list (cStat 111) must include this key with its
        // protocol.
        String abertos = transmissor.transmitir(naoEncerrados).getRetornoSefaz();
        assertEquals("111", valor(abertos, "/retConsMDFeNaoEnc/cStat"));
        assertEquals(protocolo, valor(abertos, "//infMDFe[chMDFe='" + autorizacao.getChaveAcesso() + "']/nProt"));

        Encerramento encerramento = new Encerramento();
        encerramento.setChaveAcesso(autorizacao.getChaveAcesso());
        encerramento.setData(DATA);
        encerramento.setDocumento(CNPJ_EMITENTE);
        encerramento.setProtocolo(protocolo);
        ParametrosEncerramento parametros = parametros(new ParametrosEncerramento());
        parametros.setEncerramento(encerramento);
        // Closing names Blumenau (4202404), the second unloading town.
        parametros.setMunicipio(4202404);
        assertEquals("135", valor(transmissor.transmitir(parametros).getRetornoSefaz(), "/retEventoMDFe/infEvento/cStat"));

        abertos = transmissor.transmitir(naoEncerrados).getRetornoSefaz();
        // count() yields a number, read back as the string 0 once the key has left the open list.
        assertEquals("0", valor(abertos, "count(//infMDFe[chMDFe='" + autorizacao.getChaveAcesso() + "'])"));
        assertEquals("132", situacao(autorizacao.getChaveAcesso()));
    }

    @Test
    public void manifestoForaDoSchemaNaoEEnviado() throws Exception {
        ParametrosAutorizacao autorizacao = autorizacao(104);
        // A plate with a hyphen is expected to fail schema validation.
        autorizacao.getManifestoDocumentoFiscal().getVeiculo().setPlaca("AB-1234");
        try {
            transmissor.transmitir(autorizacao);
            // Reached only if no exception was thrown; fail's AssertionError is not caught by the
            // catch below.
            fail();
        } catch (ValidacaoXmlException e) {
            assertEquals(TiposValidacao.ERRO_VALIDACAO_XML, e.getTipoValidacao());
            assertTrue(e.getMensagemValidador().contains("AB-1234"));
        }
        // The test expects the key to be absent from MANIFESTOS, meaning the request was never
        // sent.
        assertFalse(SefazStandIn.MANIFESTOS.containsKey(autorizacao.getChaveAcesso()));
    }
}

/*
 * Tests that the NFS-e GeradorXml builds a one-RPS lot request and a lot-status query with the
 * expected values. parametros fills the shared service fields for the NFSE model. lote builds the
 * lot from two Fixtures people and takes the lot number from the caller.
 */
package br.com.rentetix.nfse;

import static br.com.rentetix.Fixtures.*;
import static org.junit.Assert.*;

import br.com.rentetix.nfse.geracaoxml.GeradorXml;
import br.com.rentetix.nfse.modelos.LoteRps;
import br.com.rentetix.nfse.modelos.Rps;
import br.com.rentetix.nfse.modelos.Servico;
import br.com.rentetix.nfse.parametros.ParametrosAutorizacao;
import br.com.rentetix.nfse.parametros.ParametrosConsultaSituacaoLote;
import br.com.rentetix.nfse.parametros.ParametrosServico;
import br.com.rentetix.notasfiscais.modelos.Estados;
import br.com.rentetix.notasfiscais.modelos.FormasEmissao;
import br.com.rentetix.notasfiscais.modelos.ModelosNotaFiscal;
import br.com.rentetix.notasfiscais.modelos.Pais;
import br.com.rentetix.shared.parametros.Ambientes;

import java.util.Collections;

import org.junit.Test;

public class GeradorXmlNfseTest {

    public static <T extends ParametrosServico> T parametros(T parametros) {
        parametros.setModeloNotaFiscal(ModelosNotaFiscal.NFSE);
        parametros.setAmbiente(Ambientes.HOMOLOGACAO);
        parametros.setEstado(Estados.SC);
        parametros.setFormaEmissao(FormasEmissao.NORMAL);
        return parametros;
    }

    /**
     * One RPS, number 31, series A1, for a 200 service at a 2% ISS rate, so ISS is 4 and not
     * withheld. Emitter and tomador come from Fixtures with different CNPJs.
     */
    public static ParametrosAutorizacao lote(int numeroLote) {
        Servico servico = new Servico();
        servico.setCodigoServico(1401);
        servico.setDescricaoServico("Manutencao de equipamentos");
        servico.setValor(200D);
        servico.setAliquotaISS(2D);
        servico.setValorISS(4D);
        servico.setISSRetido(false);
        Rps rps = new Rps();
        rps.setNumero(31);
        rps.setSerie("A1");
        rps.setDataEmissao(DATA);
        rps.setNaturezaOperacao(1);
        rps.setOptanteSimplesNacional(true);
        rps.setEmitente(pessoa(CNPJ_EMITENTE, "Servicos Teste Ltda", "Rua das Flores"));
        rps.setDestinatario(pessoa(CNPJ_CLIENTE, "Cliente Tomador SA", "Avenida Beira Mar"));
        rps.getDestinatario().getEndereco().setPais(new Pais());
        rps.setServico(servico);
        LoteRps lote = new LoteRps();
        lote.setNumeroLote(numeroLote);
        lote.setListaRPS(Collections.singletonList(rps));
        ParametrosAutorizacao parametros = parametros(new ParametrosAutorizacao());
        parametros.setLoteRPS(lote);
        return parametros;
    }

    @Test
    public void geraLoteRpsEConsultaSituacao() throws Exception {
        GeradorXml geradorXml = new GeradorXml();
        String xml = geradorXml.gerar(lote(8));
        assertEquals("8", valor(xml, "/EnviarLoteRpsEnvio/LoteRps/NumeroLote"));
        assertEquals(CNPJ_EMITENTE, valor(xml, "//LoteRps/Cnpj"));
        // QuantidadeRps counts the single RPS in the list.
        assertEquals("1", valor(xml, "//LoteRps/QuantidadeRps"));
        assertEquals("31", valor(xml, "//Rps/InfRps/IdentificacaoRps/Numero"));
        // The space in DATA becomes T in the generated date.
        assertEquals("2024-05-10T10:30:00", valor(xml, "//InfRps/DataEmissao"));
        assertEquals("200.00", valor(xml, "//Servico/Valores/ValorServicos"));
        // ISSRetido false is expected to come out as 2.
        assertEquals("2", valor(xml, "//Servico/Valores/IssRetido"));
        // The tomador's CNPJ comes from the second Fixtures person, CNPJ_CLIENTE.
        assertEquals(CNPJ_CLIENTE, valor(xml, "//Tomador/IdentificacaoTomador/CpfCnpj/Cnpj"));

        ParametrosConsultaSituacaoLote consulta = parametros(new ParametrosConsultaSituacaoLote());
        consulta.setDocumento(CNPJ_EMITENTE);
        consulta.setInscricaoMunicipal("12345");
        consulta.setProtocolo("PROT-1");
        // The same generator instance builds the second request.
        xml = geradorXml.gerar(consulta);
        assertEquals(CNPJ_EMITENTE, valor(xml, "/ConsultarSituacaoLoteRpsEnvio/Prestador/Cnpj"));
        assertEquals("12345", valor(xml, "/ConsultarSituacaoLoteRpsEnvio/Prestador/InscricaoMunicipal"));
        // The document must end at the root's closing tag, and no Protocolo text may appear even
        // though setProtocolo was called.
        assertTrue(xml.endsWith("</ConsultarSituacaoLoteRpsEnvio>"));
        assertFalse(xml.contains("Protocolo"));
    }
}

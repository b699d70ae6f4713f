package br.com.rentetix.nfse;

import static br.com.rentetix.Fixtures.*;
import static br.com.rentetix.nfse.GeradorXmlNfseTest.lote;
import static br.com.rentetix.nfse.GeradorXmlNfseTest.parametros;
import static org.junit.Assert.*;

import br.com.rentetix.nfse.parametros.ParametrosConsultaSituacaoLote;
import br.com.rentetix.nfse.transmissao.TransmissorSefaz;
import br.com.rentetix.shared.assinatura.CertificadoA1;
import br.com.rentetix.standin.SefazStandIn;

import org.junit.Test;

public class TransmissorSefazNfseTest {

    @Test
    public void enviaLoteRpsEConsultaSituacao() throws Exception {
        SefazStandIn.iniciar();
        TransmissorSefaz transmissor = new TransmissorSefaz(new CertificadoA1(stream(certificadoA1("senha123")), "senha123"));

        String retorno = transmissor.transmitir(lote(8)).getRetornoSefaz();
        assertEquals("8", valor(retorno, "/EnviarLoteRpsResposta/NumeroLote"));
        String protocolo = valor(retorno, "/EnviarLoteRpsResposta/Protocolo");
        assertArrayEquals(new String[]{CNPJ_EMITENTE, "8", "1"}, SefazStandIn.LOTES.get(protocolo));

        ParametrosConsultaSituacaoLote consulta = parametros(new ParametrosConsultaSituacaoLote());
        consulta.setDocumento(CNPJ_EMITENTE);
        consulta.setInscricaoMunicipal("12345");
        consulta.setProtocolo(protocolo);
        retorno = transmissor.transmitir(consulta).getRetornoSefaz();
        assertEquals("8", valor(retorno, "/ConsultarSituacaoLoteRpsResposta/NumeroLote"));
        assertEquals("4", valor(retorno, "/ConsultarSituacaoLoteRpsResposta/Situacao"));

        consulta.setProtocolo("PROT-INEXISTENTE");
        retorno = transmissor.transmitir(consulta).getRetornoSefaz();
        assertEquals("E86", valor(retorno, "//MensagemRetorno/Codigo"));
    }
}

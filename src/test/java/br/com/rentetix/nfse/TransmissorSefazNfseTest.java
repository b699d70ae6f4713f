/*
 * Exercises the NFS-e transmitter end to end against the SEFAZ service started just before it: one
 * TransmissorSefaz, built from an A1 certificate, sends batch 8 and then queries its status with
 * the protocol that send returned. The same consulta object is reused for every query, with only
 * its protocol changing. So the later queries also show that a batch repeating an already issued
 * RPS, and an unknown protocol, come back as error messages in an ordinary response rather than as
 * thrown exceptions.
 */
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
        // One transmitter, and so one certificate, serves all five transmissions below.
        TransmissorSefaz transmissor = new TransmissorSefaz(new CertificadoA1(stream(certificadoA1("senha123")), "senha123"));

        String retorno = transmissor.transmitir(lote(8)).getRetornoSefaz();
        assertEquals("8", valor(retorno, "/EnviarLoteRpsResposta/NumeroLote"));
        // The protocol is read from the response rather than fixed, because the status query must
        // quote the one the service issued for this batch.
        String protocolo = valor(retorno, "/EnviarLoteRpsResposta/Protocolo");

        ParametrosConsultaSituacaoLote consulta = parametros(new ParametrosConsultaSituacaoLote());
        consulta.setDocumento(CNPJ_EMITENTE);
        consulta.setInscricaoMunicipal("12345");
        consulta.setProtocolo(protocolo);
        retorno = transmissor.transmitir(consulta).getRetornoSefaz();
        assertEquals("8", valor(retorno, "/ConsultarSituacaoLoteRpsResposta/NumeroLote"));
        // Status 4 comes with exactly one issued NFS-e, number 1, tied back to RPS 31.
        assertEquals("4", valor(retorno, "/ConsultarSituacaoLoteRpsResposta/Situacao"));
        assertEquals("1", valor(retorno, "//ListaNfse/CompNfse/Nfse/InfNfse/Numero"));
        assertEquals("31", valor(retorno, "//InfNfse/IdentificacaoRps/Numero"));

        // o mesmo RPS em outro lote: lote processado com erro, sem NFS-e
        consulta.setProtocolo(valor(transmissor.transmitir(lote(9)).getRetornoSefaz(), "/EnviarLoteRpsResposta/Protocolo"));
        retorno = transmissor.transmitir(consulta).getRetornoSefaz();
        assertEquals("3", valor(retorno, "/ConsultarSituacaoLoteRpsResposta/Situacao"));
        assertEquals("E10", valor(retorno, "//MensagemRetorno/Codigo"));

        // A protocol the service never issued still gets a normal response, carrying error E86.
        consulta.setProtocolo("PROT-INEXISTENTE");
        retorno = transmissor.transmitir(consulta).getRetornoSefaz();
        assertEquals("E86", valor(retorno, "//MensagemRetorno/Codigo"));
    }
}

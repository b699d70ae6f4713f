/*
 * Tests that GeradorXml builds MDF-e documents, events and queries with the expected fields,
 * without sending anything. parametros and autorizacao are static builders that
 * TransmissorSefazManifestoTest and CertificadoA3Test also import, so changing their values
 * changes what those tests send. Each XML check reads one value through Fixtures.valor and an
 * XPath.
 */
package br.com.rentetix.manifestosDocumentosFiscais;

import static br.com.rentetix.Fixtures.*;
import static org.junit.Assert.*;

import br.com.rentetix.manifestosDocumentosFiscais.geracaoxml.GeradorQrCodeMDFe;
import br.com.rentetix.manifestosDocumentosFiscais.geracaoxml.GeradorXml;
import br.com.rentetix.manifestosDocumentosFiscais.modelos.ConsultaNaoEncerrados;
import br.com.rentetix.manifestosDocumentosFiscais.modelos.Encerramento;
import br.com.rentetix.manifestosDocumentosFiscais.modelos.ManifestoDocumentoFiscal;
import br.com.rentetix.manifestosDocumentosFiscais.modelos.ManifestoDocumentoReferenciado;
import br.com.rentetix.manifestosDocumentosFiscais.modelos.ManifestoDocumentoTipoEmitente;
import br.com.rentetix.manifestosDocumentosFiscais.modelos.ManifestoDocumentoUnidadeMedida;
import br.com.rentetix.manifestosDocumentosFiscais.modelos.VeiculoTipoCarroceria;
import br.com.rentetix.manifestosDocumentosFiscais.modelos.VeiculoTipoRodado;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosAutorizacao;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosCancelamento;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosConsulta;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosConsultaNaoEncerrados;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosConsultaRecibo;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosEncerramento;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosServico;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosStatusServico;
import br.com.rentetix.notasfiscais.modelos.Cancelamento;
import br.com.rentetix.notasfiscais.modelos.Estados;
import br.com.rentetix.notasfiscais.modelos.FormasEmissao;
import br.com.rentetix.notasfiscais.modelos.ModelosNotaFiscal;
import br.com.rentetix.notasfiscais.modelos.Municipio;
import br.com.rentetix.notasfiscais.modelos.Pessoa;
import br.com.rentetix.notasfiscais.modelos.Veiculo;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class GeradorXmlManifestoTest {

    /**
     * 44-digit NF-e access key carried by the manifest. It is also reused as the target key of the
     * event and query requests, which are only generated here.
     */
    public static final String CHAVE_NFE = "42240511222333000181550010000001231000045676";

    private final GeradorXml geradorXml = new GeradorXml();

    /**
     * Fills the fields every request shares (MDF-e model, homologation environment, state SC and
     * normal emission) and returns the same object, so it can wrap a constructor call.
     */
    public static <T extends ParametrosServico> T parametros(T parametros) {
        parametros.setModeloNotaFiscal(ModelosNotaFiscal.MDFE);
        parametros.setAmbiente(br.com.rentetix.shared.parametros.Ambientes.HOMOLOGACAO);
        parametros.setEstado(Estados.SC);
        parametros.setFormaEmissao(FormasEmissao.NORMAL);
        return parametros;
    }

    /**
     * Builds a one-truck manifest loaded in the Fixtures town and unloaded there and in Blumenau
     * (4202404). The number is part of the generated access key, so callers pass distinct numbers
     * to get distinct keys.
     */
    public static ParametrosAutorizacao autorizacao(int numero) {
        Pessoa condutor = new Pessoa();
        condutor.setNome("Joao Motorista");
        condutor.setDocumento("12345678909");
        Veiculo veiculo = new Veiculo();
        veiculo.setPlaca("ABC1D23");
        veiculo.setTara(8000);
        veiculo.setCapacidadePeso(15000);
        veiculo.setTipoRodado(VeiculoTipoRodado.TRUCK);
        veiculo.setTipoCarroceria(VeiculoTipoCarroceria.FECHADA_BAU);
        veiculo.setEstado(Estados.SC);
        veiculo.setCondutores(Collections.singletonList(condutor));
        // Only the municipality of this throwaway person is kept, code 4205407.
        Municipio origem = pessoa(CNPJ_EMITENTE, "x", "x").getEndereco().getMunicipio();
        Municipio destino = new Municipio();
        destino.setCodigo(4202404);
        destino.setNome("Blumenau");
        ManifestoDocumentoReferenciado referencia = new ManifestoDocumentoReferenciado();
        // Replacing the first 123 gives a second key that differs in one digit, so the two
        // unloading towns can be told apart.
        referencia.setChaveAcesso(CHAVE_NFE.replaceFirst("123", "124"));
        referencia.setMunicipio(destino);

        ManifestoDocumentoFiscal mdfe = new ManifestoDocumentoFiscal();
        mdfe.setCodigoNotaFiscal(7654);
        mdfe.setSerie(1);
        mdfe.setNumero(numero);
        mdfe.setDataEmissao(DATA);
        mdfe.setVersaoProcesso("1.0");
        mdfe.setEmitente(pessoa(CNPJ_EMITENTE, "Transportes Teste Ltda", "Rua das Flores"));
        mdfe.setTipoEmitente(ManifestoDocumentoTipoEmitente.CARGA_PROPRIA);
        mdfe.setVeiculo(veiculo);
        mdfe.setEstadoCarregamento(Estados.SC);
        mdfe.setEstadoDescarregamento(Estados.SC);
        mdfe.setCidadesCarregamento(Collections.singletonList(origem));
        // The origin town is also the first unloading town, which is where the test expects
        // CHAVE_NFE to be listed.
        mdfe.setCidadesDescarregamento(Arrays.asList(origem, destino));
        mdfe.setNfes(Collections.singletonList(CHAVE_NFE));
        mdfe.setReferenciasNFes(Collections.singletonList(referencia));
        mdfe.setUnidadeMedidaPeso(ManifestoDocumentoUnidadeMedida.KG);
        mdfe.setPesoCarga(1250.5);
        mdfe.setTotalCarga(9800D);
        ParametrosAutorizacao parametros = parametros(new ParametrosAutorizacao());
        parametros.setManifestoDocumentoFiscal(mdfe);
        return parametros;
    }

    @Test
    public void geraManifestoEQrCode() throws Exception {
        ParametrosAutorizacao parametros = autorizacao(55);
        String xml = geradorXml.gerar(parametros);

        // Traced from autorizacao(55): 422405, then the emitter CNPJ, then 58, series 001, number
        // 000000055, 1 and code 00007654. startsWith leaves the key's 44th digit out of the
        // comparison.
        assertTrue(parametros.getChaveAcesso().startsWith("422405" + CNPJ_EMITENTE + "58001000000055100007654"));
        assertEquals("MDFe" + parametros.getChaveAcesso(), valor(xml, "/MDFe/infMDFe/@Id"));
        // CARGA_PROPRIA is expected to come out as tpEmit 2.
        assertEquals("2", valor(xml, "//ide/tpEmit"));
        assertEquals("55", valor(xml, "//ide/nMDF"));
        // codigoNotaFiscal 7654 is padded with zeros to eight digits.
        assertEquals("00007654", valor(xml, "//ide/cMDF"));
        assertEquals("4205407", valor(xml, "//ide/infMunCarrega/cMunCarrega"));
        assertEquals("ABC1D23", valor(xml, "//veicTracao/placa"));
        assertEquals("12345678909", valor(xml, "//veicTracao/condutor/CPF"));
        // The key from setNfes is expected under unloading town 4205407 and the referenced key
        // under its own town 4202404. qNFe counts both, giving 2.
        assertEquals(CHAVE_NFE, valor(xml, "//infMunDescarga[cMunDescarga='4205407']/infNFe/chNFe"));
        assertEquals(CHAVE_NFE.replaceFirst("123", "124"), valor(xml, "//infMunDescarga[cMunDescarga='4202404']/infNFe/chNFe"));
        assertEquals("2", valor(xml, "//tot/qNFe"));
        // Weight 1250.5 keeps four decimals; cargo value 9800 keeps two.
        assertEquals("1250.5000", valor(xml, "//tot/qCarga"));
        assertEquals("9800.00", valor(xml, "//tot/vCarga"));

        // The QR code text carries the access key and tpAmb=2 for the homologation environment.
        assertEquals("https://dfe-portal.svrs.rs.gov.br/mdfe/qrCode?chMDFe=" + parametros.getChaveAcesso() + "&tpAmb=2",
                new GeradorQrCodeMDFe().gerarQRCode(parametros));
    }

    @Test
    public void geraEventosEConsultas() throws Exception {
        Encerramento encerramento = new Encerramento();
        encerramento.setChaveAcesso(CHAVE_NFE);
        encerramento.setData(DATA);
        encerramento.setDocumento(CNPJ_EMITENTE);
        encerramento.setProtocolo("942240000000001");
        ParametrosEncerramento parametrosEncerramento = parametros(new ParametrosEncerramento());
        parametrosEncerramento.setEncerramento(encerramento);
        parametrosEncerramento.setMunicipio(4202404);
        String xml = geradorXml.gerar(parametrosEncerramento);
        // The Id is ID, then closing event type 110112, then the key, then 01.
        assertEquals("ID110112" + CHAVE_NFE + "01", valor(xml, "/eventoMDFe/infEvento/@Id"));
        assertEquals("110112", valor(xml, "//infEvento/tpEvento"));
        // Only the date part of DATA is kept for dtEnc.
        assertEquals("2024-05-10", valor(xml, "//evEncMDFe/dtEnc"));
        assertEquals("4202404", valor(xml, "//evEncMDFe/cMun"));

        Cancelamento cancelamento = new Cancelamento();
        cancelamento.setChaveAcesso(CHAVE_NFE);
        cancelamento.setData(DATA);
        cancelamento.setDocumento(CNPJ_EMITENTE);
        cancelamento.setJustificativa("Viagem cancelada pelo cliente");
        cancelamento.setProtocolo("942240000000001");
        ParametrosCancelamento parametrosCancelamento = parametros(new ParametrosCancelamento());
        parametrosCancelamento.setCancelamento(cancelamento);
        parametrosCancelamento.setMunicipio(4205407);
        xml = geradorXml.gerar(parametrosCancelamento);
        assertEquals("110111", valor(xml, "/eventoMDFe/infEvento/tpEvento"));
        assertEquals("Viagem cancelada pelo cliente", valor(xml, "//evCancMDFe/xJust"));

        ConsultaNaoEncerrados consultaNaoEncerrados = new ConsultaNaoEncerrados();
        consultaNaoEncerrados.setDocumento(CNPJ_EMITENTE);
        ParametrosConsultaNaoEncerrados parametrosNaoEncerrados = parametros(new ParametrosConsultaNaoEncerrados());
        parametrosNaoEncerrados.setConsultaNaoEncerrados(consultaNaoEncerrados);
        parametrosNaoEncerrados.setMunicipio(4205407);
        assertEquals(CNPJ_EMITENTE, valor(geradorXml.gerar(parametrosNaoEncerrados), "/consMDFeNaoEnc/CNPJ"));

        // A status request needs only the shared service fields.
        assertEquals("STATUS", valor(geradorXml.gerar(parametros(new ParametrosStatusServico())), "/consStatServMDFe/xServ"));

        ParametrosConsulta consulta = parametros(new ParametrosConsulta());
        consulta.setChaveAcesso(CHAVE_NFE);
        assertEquals(CHAVE_NFE, valor(geradorXml.gerar(consulta), "/consSitMDFe/chMDFe"));

        ParametrosConsultaRecibo recibo = parametros(new ParametrosConsultaRecibo());
        recibo.setNumeroRecibo("421000000012345");
        assertEquals("421000000012345", valor(geradorXml.gerar(recibo), "/consReciMDFe/nRec"));
    }
}

/*
 * Turns a service parameter object into a signed SOAP 1.1 request. The entry method picks an
 * overload by the parameter's runtime type. Each overload builds the XML through GeradorXml, signs
 * it with the AssinadorXml bound to the key store and certificate given at construction, and
 * checks it against the NFS-e schema. It then places the signed text as CDATA inside an XML
 * element under the operation element. The result pairs the SOAP message with the signed XML, so
 * callers can attach the XML to errors.
 */
package br.com.rentetix.nfse.transmissao;

import br.com.rentetix.nfse.geracaoxml.GeradorXml;
import br.com.rentetix.nfse.parametros.ParametrosAutorizacao;
import br.com.rentetix.nfse.parametros.ParametrosConsultaSituacaoLote;
import br.com.rentetix.nfse.parametros.ParametrosServico;
import br.com.rentetix.shared.assinatura.AssinadorXml;
import br.com.rentetix.shared.assinatura.Certificado;
import br.com.rentetix.shared.transmissao.RetornoSoap;

import java.io.StringReader;
import java.security.KeyStore;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.CDATASection;
import org.xml.sax.InputSource;

class GeradorSoap {
    private final Logger logger = LoggerFactory.getLogger(GeradorSoap.class.getName());
    private final GeradorXml geradorXml = new GeradorXml();

    private final AssinadorXml assinadorXml;
    private final ValidadorXml validadorXml;

    /**
     * The key store and certificate go only to the signer; TransmissorSefaz loads the key store
     * before building this object.
     */
    GeradorSoap(KeyStore keyStore, Certificado certificado) {
        this.assinadorXml = new AssinadorXml(keyStore, certificado);
        this.validadorXml = new ValidadorXml();
    }

    /**
     * Dispatch is by instanceof in this order. Any other ParametrosServico subtype, or null, ends
     * in a RuntimeException before any XML is built.
     */
    RetornoSoap criarSoapMessage(ParametrosServico parametrosServico) throws Exception {
        if (parametrosServico instanceof ParametrosAutorizacao) {
            return criarSoapMessage((ParametrosAutorizacao) parametrosServico);
        } else if (parametrosServico instanceof ParametrosConsultaSituacaoLote) {
            return criarSoapMessage((ParametrosConsultaSituacaoLote) parametrosServico);
        } else {
            throw new RuntimeException("Parâmetro inválido para geração de SOAP");
        }
    }

    private RetornoSoap criarSoapMessage(ParametrosAutorizacao parametrosAutorizacao) throws Exception {
        logger.debug("Gerando e assinando XML");
        String xml = geradorXml.gerar(parametrosAutorizacao);

        // Signing comes before validation, so the schema check runs on the exact text that is
        // embedded and sent. A schema failure throws ValidacaoXmlException, and no SOAP message is
        // built.
        String xmlAssinado = assinadorXml.assinar(parametrosAutorizacao, xml);
        validadorXml.validar(xmlAssinado);

        logger.debug("Criando MessageFactory");
        MessageFactory messageFactory = MessageFactory.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL);

        SOAPMessage soapMessage = messageFactory.createMessage();
        SOAPPart soapPart = soapMessage.getSOAPPart();

        SOAPEnvelope envelope = soapPart.getEnvelope();
        // The ser prefix is bound here so the operation element added below, e.g.
        // ser:RecepcionarLoteRps, resolves to this namespace. Envelope and body are both switched
        // to the soapenv prefix.
        envelope.addNamespaceDeclaration("ser", "http://service.nfse.integracao.ws.publica/");
        envelope.setPrefix("soapenv");

        SOAPBody soapBody = envelope.getBody();
        soapBody.setPrefix("soapenv");

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setValidating(false);

        InputSource inputSource = new InputSource(new StringReader(xmlAssinado));
        inputSource.setEncoding("UTF-8");

        // O XML assinado vai como CDATA dentro do elemento XML da operação
        SOAPElement recepcionarLoteRps = soapBody.addChildElement("ser:" + parametrosAutorizacao.getActionPath());
        SOAPElement xmlSoapMessage = recepcionarLoteRps.addChildElement("XML");
        // CDATA keeps the signed markup as literal text, so its angle brackets are not escaped to
        // &lt; and &gt; inside the body.
        CDATASection cdata = xmlSoapMessage.getOwnerDocument().createCDATASection(xmlAssinado);
        xmlSoapMessage.appendChild(cdata);

        // Applies the pending envelope changes before the message is handed to RetornoSoap.
        soapMessage.saveChanges();

        // The replacement runs on the serialised text each time getSoapMessage is called. The
        // signed XML stored in RetornoSoap is not touched by it.
        return new RetornoSoap(soapMessage, xmlAssinado) {
            @Override
            public String getSoapMessage() {
                // Remove a declaração de namespace vazia do Rps
                return super.getSoapMessage().replaceAll("<Rps xmlns=\"\">", "<Rps>");
            }
        };
    }

    /**
     * Same envelope layout as the authorisation request, but the operation element is
     * ser:ConsultarSituacaoLoteRps.
     */
    private RetornoSoap criarSoapMessage(ParametrosConsultaSituacaoLote parametros) throws Exception {
        logger.debug("Gerando e assinando XML");
        String xml = geradorXml.gerar(parametros);

        String xmlAssinado = assinadorXml.assinar(parametros, xml);
        // Inserts a Protocolo element holding the lot protocol just before the root closing tag.
        // This runs after signing and before schema validation, so validation sees the element. If
        // the closing tag is not found, the text is left unchanged.
        xmlAssinado = xmlAssinado.replace(
                "</ConsultarSituacaoLoteRpsEnvio>",
                "<Protocolo>" + parametros.getProtocolo() + "</Protocolo></ConsultarSituacaoLoteRpsEnvio>");
        validadorXml.validar(xmlAssinado);

        logger.debug("Criando MessageFactory");
        MessageFactory messageFactory = MessageFactory.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL);

        SOAPMessage soapMessage = messageFactory.createMessage();
        SOAPPart soapPart = soapMessage.getSOAPPart();

        SOAPEnvelope envelope = soapPart.getEnvelope();
        envelope.addNamespaceDeclaration("ser", "http://service.nfse.integracao.ws.publica/");
        envelope.setPrefix("soapenv");

        SOAPBody soapBody = envelope.getBody();
        soapBody.setPrefix("soapenv");

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setValidating(false);

        InputSource inputSource = new InputSource(new StringReader(xmlAssinado));
        inputSource.setEncoding("UTF-8");

        SOAPElement consultarSituacaoLoteRPS = soapBody.addChildElement("ser:" + parametros.getActionPath());

        SOAPElement xmlSoapMessage = consultarSituacaoLoteRPS.addChildElement("XML");
        CDATASection cdata = xmlSoapMessage.getOwnerDocument().createCDATASection(xmlAssinado);
        xmlSoapMessage.appendChild(cdata);

        soapMessage.saveChanges();

        return new RetornoSoap(soapMessage, xmlAssinado) {
            @Override
            public String getSoapMessage() {
                // Same empty-namespace cleanup on the serialised message as in the authorisation
                // request.
                return super.getSoapMessage().replaceAll("<Rps xmlns=\"\">", "<Rps>");
            }
        };
    }
}

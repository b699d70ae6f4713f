/*
 * Turns a service parameter object into a SOAP 1.2 envelope ready to post, together with the XML
 * document the envelope carries. The public criarSoapMessage picks a private overload by the
 * runtime type of the parameters. Each overload asks GeradorXml for the request XML and runs
 * ValidadorXml on it before wrapping it; only authorization, cancellation and closing requests are
 * signed with AssinadorXml first. Every envelope uses the soap12 prefix and a mdfeDadosMsg body
 * element whose namespace ends with the action name. Every overload except authorization also adds
 * a mdfeCabecMsg header with the state code and the data version.
 */
package br.com.rentetix.manifestosDocumentosFiscais.transmissao;

import br.com.rentetix.manifestosDocumentosFiscais.geracaoxml.GeradorXml;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosAutorizacao;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosCancelamento;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosConsulta;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosConsultaNaoEncerrados;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosConsultaRecibo;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosEncerramento;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosServico;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosStatusServico;
import br.com.rentetix.manifestosDocumentosFiscais.validacao.ValidadorXml;
import br.com.rentetix.shared.Utils;
import br.com.rentetix.shared.assinatura.AssinadorXml;
import br.com.rentetix.shared.assinatura.Certificado;
import br.com.rentetix.shared.transmissao.RetornoSoap;

import java.io.StringReader;
import java.security.KeyStore;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Package-private, so only code in this package builds envelopes; its four collaborators are
 * created once in the constructor and reused for each message.
 */
class GeradorSoap {
    private final Logger logger;
    private final GeradorXml geradorXml;
    private final AssinadorXml assinadorXml;
    private final ValidadorXml validadorXml;


    /**
     * Only the signer receives the key store and certificate; XML generation and validation are
     * built without key material.
     */
    GeradorSoap(KeyStore keyStore, Certificado certificado){
        this.logger = LoggerFactory.getLogger(GeradorSoap.class.getName());
        this.geradorXml = new GeradorXml();
        this.assinadorXml = new AssinadorXml(keyStore, certificado);
        this.validadorXml = new ValidadorXml();
    }

    /**
     * The first instanceof branch that matches wins, so if one parameter type extends another, the
     * order of these checks decides which overload runs. Each cast to a local of the specific type
     * is what binds the call to the matching private overload. Passing parametrosServico uncast
     * would resolve back to this method and recurse without end. Any other subtype, and null (for
     * which instanceof is false), ends in the RuntimeException below.
     */
    RetornoSoap criarSoapMessage(ParametrosServico parametrosServico) throws Exception {
        if (parametrosServico instanceof ParametrosAutorizacao) {
            ParametrosAutorizacao parametrosAutorizacao = (ParametrosAutorizacao) parametrosServico;
            return criarSoapMessage(parametrosAutorizacao);
        }

        if (parametrosServico instanceof ParametrosEncerramento) {
            ParametrosEncerramento parametrosEncerramento = (ParametrosEncerramento) parametrosServico;
            return criarSoapMessage(parametrosEncerramento);
        }

        if (parametrosServico instanceof ParametrosCancelamento) {
            ParametrosCancelamento parametrosCancelamento = (ParametrosCancelamento) parametrosServico;
            return criarSoapMessage(parametrosCancelamento);
        }

        if (parametrosServico instanceof ParametrosConsultaNaoEncerrados) {
            ParametrosConsultaNaoEncerrados parametrosConsultaNaoEncerrados = (ParametrosConsultaNaoEncerrados) parametrosServico;
            return criarSoapMessage(parametrosConsultaNaoEncerrados);
        }

        if (parametrosServico instanceof ParametrosStatusServico) {
            ParametrosStatusServico parametrosStatusServico = (ParametrosStatusServico) parametrosServico;
            return criarSoapMessage(parametrosStatusServico);
        }

        if (parametrosServico instanceof ParametrosConsulta) {
            ParametrosConsulta parametrosConsulta = (ParametrosConsulta) parametrosServico;
            return criarSoapMessage(parametrosConsulta);
        }

        if (parametrosServico instanceof ParametrosConsultaRecibo) {
            ParametrosConsultaRecibo parametrosConsultaRecibo = (ParametrosConsultaRecibo) parametrosServico;
            return criarSoapMessage(parametrosConsultaRecibo);
        }


        throw new RuntimeException("Parâmetro inválido para geração de SOAP");
    }

    /**
     * Authorization path. It is the only path that puts the signed XML into the body as a text
     * node rather than as an element tree, and the only one with no mdfeCabecMsg header.
     */
    private RetornoSoap criarSoapMessage(ParametrosAutorizacao parametrosAutorizacao) throws Exception {
        SOAPMessage soapMessage;
        logger.debug("Gerando e assinando XML");
        String xml = geradorXml.gerar(parametrosAutorizacao);
        String xmlAssinado = assinadorXml.assinar(parametrosAutorizacao, xml);
        // Validation runs on xmlAssinado, after signing and before any envelope exists, so the
        // checked document is the signed one.
        validadorXml.validar(xmlAssinado);

        logger.debug("Criando MessageFactory");
        // SOAP_1_2_PROTOCOL matches the application/soap+xml content type the transmitter sends.
        // Setting the envelope and body prefixes to soap12 changes only the serialized prefixes,
        // not the namespaces.
        soapMessage = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
        SOAPPart soapPart = soapMessage.getSOAPPart();
        SOAPEnvelope envelope = soapPart.getEnvelope();
        envelope.setPrefix("soap12");
        SOAPBody body = envelope.getBody();
        body.setPrefix("soap12");

        // The empty prefix with a namespace makes mdfeDadosMsg declare that namespace as its
        // default. The namespace is the shared wsdl base plus getActionName() of the parameters.
        SOAPElement mdfeDadosMsg = body.addChildElement("mdfeDadosMsg", "", "http://www.portalfiscal.inf.br/mdfe/wsdl/"+parametrosAutorizacao.getActionName());
        // The body gets whatever Utils.codificaDados returns for the signed XML, as a single text
        // node, so the markup is escaped on serialization instead of becoming child elements.
        mdfeDadosMsg.addTextNode(Utils.codificaDados(xmlAssinado));

        // saveChanges must come after the last edit so that the serialized message and its headers
        // reflect the finished tree.
        soapMessage.saveChanges();
        // Pairs the finished envelope with the signed text; the override keeps RetornoSoap's own
        // getSoapMessage result.
        return new RetornoSoap(soapMessage, xmlAssinado){
            @Override
            public String getSoapMessage() {
                return super.getSoapMessage();
            }
        };
    }


    /**
     * Cancellation path. It is signed like authorization, but the signed document is parsed back
     * into DOM and attached under mdfeDadosMsg as real elements, and a header is added.
     */
    private RetornoSoap criarSoapMessage(ParametrosCancelamento parametrosCancelamento) throws Exception {
        SOAPMessage soapMessage ;
        String xml = geradorXml.gerar(parametrosCancelamento);
        String xmlAssinado = assinadorXml.assinar(parametrosCancelamento, xml);
        validadorXml.validar(xmlAssinado);

        soapMessage = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
        SOAPPart soapPart = soapMessage.getSOAPPart();
        SOAPEnvelope envelope = soapPart.getEnvelope();
        envelope.setPrefix("soap12");
        //-------------------- Header
        SOAPHeader soapHeader = envelope.getHeader();
        soapHeader.setPrefix("soap12");
        // The header namespace uses getActionPath(), while the body element below uses
        // getActionName(). The two come from separate getters, so do not swap them.
        SOAPElement mdfeCabecMsg = soapHeader.addChildElement("mdfeCabecMsg", "", "http://www.portalfiscal.inf.br/mdfe/wsdl/"+parametrosCancelamento.getActionPath());
        // cUF is the state's getCodigoIBGE() written as decimal text; versaoDados is fixed at 3.00
        // in every header built here.
        mdfeCabecMsg.addChildElement("cUF").addTextNode(String.valueOf(parametrosCancelamento.getEstado().getCodigoIBGE()));
        mdfeCabecMsg.addChildElement("versaoDados").addTextNode("3.00");
        //-------------------- Body
        SOAPBody body = envelope.getBody();
        body.setPrefix("soap12");

        SOAPElement mdfeDadosMsg = body.addChildElement("mdfeDadosMsg", "", "http://www.portalfiscal.inf.br/mdfe/wsdl/"+parametrosCancelamento.getActionName());

        // The parser is namespace aware so the parsed root keeps its namespace when SOAPFactory
        // copies it; a non-aware parse would give elements with no namespace URI. With
        // setValidating(false) the parser does no DTD validation, and content checking is left to
        // the earlier validar call.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setValidating(false);
        DocumentBuilder builder = dbf.newDocumentBuilder();
        InputSource is = new InputSource(new StringReader(xmlAssinado));
        is.setEncoding("UTF-8");
        // Parsing xmlAssinado rather than xml keeps the signature inside the tree that goes into
        // the body.
        Document document = builder.parse(is);
        SOAPFactory soapFactory = SOAPFactory.newInstance();
        // createElement(Element) builds a SOAPElement from the parsed root and its subtree, and
        // addChildElement attaches it. As a result, the signed document appears as nested elements
        // of mdfeDadosMsg.
        SOAPElement nfeCancelamento = soapFactory.createElement(document.getDocumentElement());
        mdfeDadosMsg.addChildElement(nfeCancelamento);

        soapMessage.saveChanges();
        // A plain RetornoSoap is returned here, carrying the signed XML alongside the envelope.
        return new RetornoSoap(soapMessage, xmlAssinado);
    }

    /**
     * Closing path. It has the same shape as cancellation: generate, sign, validate, add the
     * header, then put the parsed signed document in the body. Only the parameter type differs.
     */
    private RetornoSoap criarSoapMessage(ParametrosEncerramento parametrosEncerramento) throws Exception {
        SOAPMessage soapMessage ;
        String xml = geradorXml.gerar(parametrosEncerramento);
        String xmlAssinado = assinadorXml.assinar(parametrosEncerramento, xml);
        validadorXml.validar(xmlAssinado);

        soapMessage = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
        SOAPPart soapPart = soapMessage.getSOAPPart();
        SOAPEnvelope envelope = soapPart.getEnvelope();
        envelope.setPrefix("soap12");
        //-------------------- Header
        SOAPHeader soapHeader = envelope.getHeader();
        soapHeader.setPrefix("soap12");
        SOAPElement mdfeCabecMsg = soapHeader.addChildElement("mdfeCabecMsg", "", "http://www.portalfiscal.inf.br/mdfe/wsdl/"+parametrosEncerramento.getActionPath());
        mdfeCabecMsg.addChildElement("cUF").addTextNode(String.valueOf(parametrosEncerramento.getEstado().getCodigoIBGE()));
        mdfeCabecMsg.addChildElement("versaoDados").addTextNode("3.00");
        //-------------------- Body
        SOAPBody body = envelope.getBody();
        body.setPrefix("soap12");

        SOAPElement mdfeDadosMsg = body.addChildElement("mdfeDadosMsg", "", "http://www.portalfiscal.inf.br/mdfe/wsdl/"+parametrosEncerramento.getActionName());

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setValidating(false);
        DocumentBuilder builder = dbf.newDocumentBuilder();
        InputSource is = new InputSource(new StringReader(xmlAssinado));
        is.setEncoding("UTF-8");
        Document document = builder.parse(is);
        SOAPFactory soapFactory = SOAPFactory.newInstance();
        SOAPElement mdfeEncerramento = soapFactory.createElement(document.getDocumentElement());
        mdfeDadosMsg.addChildElement(mdfeEncerramento);

        soapMessage.saveChanges();
        return new RetornoSoap(soapMessage, xmlAssinado);
    }

    /**
     * Query of open manifests. Nothing is signed, so the unsigned xml is what gets validated,
     * embedded and handed back in the result.
     */
    private RetornoSoap criarSoapMessage(ParametrosConsultaNaoEncerrados parametrosConsultaNaoEncerrados) throws Exception {
        SOAPMessage soapMessage ;
        String xml = geradorXml.gerar(parametrosConsultaNaoEncerrados);
        // Validation runs directly on the generated text, since no signing step comes before it.
        validadorXml.validar(xml);

        soapMessage = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
        SOAPPart soapPart = soapMessage.getSOAPPart();
        SOAPEnvelope envelope = soapPart.getEnvelope();
        envelope.setPrefix("soap12");
        //-------------------- Header
        SOAPHeader soapHeader = envelope.getHeader();
        soapHeader.setPrefix("soap12");
        SOAPElement mdfeCabecMsg = soapHeader.addChildElement("mdfeCabecMsg", "", "http://www.portalfiscal.inf.br/mdfe/wsdl/"+parametrosConsultaNaoEncerrados.getActionPath());
        mdfeCabecMsg.addChildElement("cUF").addTextNode(String.valueOf(parametrosConsultaNaoEncerrados.getEstado().getCodigoIBGE()));
        mdfeCabecMsg.addChildElement("versaoDados").addTextNode("3.00");
        //-------------------- Body
        SOAPBody body = envelope.getBody();
        body.setPrefix("soap12");

        SOAPElement mdfeDadosMsg = body.addChildElement("mdfeDadosMsg", "", "http://www.portalfiscal.inf.br/mdfe/wsdl/"+parametrosConsultaNaoEncerrados.getActionName());

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setValidating(false);
        DocumentBuilder builder = dbf.newDocumentBuilder();
        InputSource is = new InputSource(new StringReader(xml));
        is.setEncoding("UTF-8");
        Document document = builder.parse(is);
        SOAPFactory soapFactory = SOAPFactory.newInstance();
        SOAPElement nfeCancelamento = soapFactory.createElement(document.getDocumentElement());
        mdfeDadosMsg.addChildElement(nfeCancelamento);

        soapMessage.saveChanges();
        return new RetornoSoap(soapMessage, xml);
    }

    /**
     * Status query path. It is unsigned like the other queries, and builds its header and body the
     * same way as they do.
     */
    private RetornoSoap criarSoapMessage(ParametrosStatusServico parametrosStatusServico) throws Exception {
        SOAPMessage soapMessage;
        logger.debug("Criando MessageFactory");
        String xml = geradorXml.gerar(parametrosStatusServico);
        validadorXml.validar(xml);

        soapMessage = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
        SOAPPart soapPart = soapMessage.getSOAPPart();
        SOAPEnvelope envelope = soapPart.getEnvelope();
        envelope.setPrefix("soap12");
        //-------------------- Header
        SOAPHeader soapHeader = envelope.getHeader();
        soapHeader.setPrefix("soap12");
        SOAPElement mdfeCabecMsg = soapHeader.addChildElement("mdfeCabecMsg", "", "http://www.portalfiscal.inf.br/mdfe/wsdl/"+parametrosStatusServico.getActionPath());
        mdfeCabecMsg.addChildElement("cUF").addTextNode(String.valueOf(parametrosStatusServico.getEstado().getCodigoIBGE()));
        mdfeCabecMsg.addChildElement("versaoDados").addTextNode("3.00");
        //-------------------- Body
        SOAPBody body = envelope.getBody();
        body.setPrefix("soap12");

        SOAPElement mdfeDadosMsg = body.addChildElement("mdfeDadosMsg", "", "http://www.portalfiscal.inf.br/mdfe/wsdl/"+parametrosStatusServico.getActionName());

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setValidating(false);
        DocumentBuilder builder = dbf.newDocumentBuilder();
        InputSource is = new InputSource(new StringReader(xml));
        is.setEncoding("UTF-8");
        Document document = builder.parse(is);
        SOAPFactory soapFactory = SOAPFactory.newInstance();
        SOAPElement nfeStatusServico = soapFactory.createElement(document.getDocumentElement());
        mdfeDadosMsg.addChildElement(nfeStatusServico);

        soapMessage.saveChanges();
        return new RetornoSoap(soapMessage, xml);
    }

    /**
     * Consultation path. It is unsigned, and its embedding steps match the other query overloads
     * exactly.
     */
    private RetornoSoap criarSoapMessage(ParametrosConsulta parametrosConsulta) throws Exception {
        SOAPMessage soapMessage ;
        String xml = geradorXml.gerar(parametrosConsulta);
        validadorXml.validar(xml);

        soapMessage = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
        SOAPPart soapPart = soapMessage.getSOAPPart();
        SOAPEnvelope envelope = soapPart.getEnvelope();
        envelope.setPrefix("soap12");
        //-------------------- Header
        SOAPHeader soapHeader = envelope.getHeader();
        soapHeader.setPrefix("soap12");
        SOAPElement mdfeCabecMsg = soapHeader.addChildElement("mdfeCabecMsg", "", "http://www.portalfiscal.inf.br/mdfe/wsdl/"+parametrosConsulta.getActionPath());
        mdfeCabecMsg.addChildElement("cUF").addTextNode(String.valueOf(parametrosConsulta.getEstado().getCodigoIBGE()));
        mdfeCabecMsg.addChildElement("versaoDados").addTextNode("3.00");
        //-------------------- Body
        SOAPBody body = envelope.getBody();
        body.setPrefix("soap12");

        SOAPElement mdfeDadosMsg = body.addChildElement("mdfeDadosMsg", "", "http://www.portalfiscal.inf.br/mdfe/wsdl/"+parametrosConsulta.getActionName());

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setValidating(false);
        DocumentBuilder builder = dbf.newDocumentBuilder();
        InputSource is = new InputSource(new StringReader(xml));
        is.setEncoding("UTF-8");
        Document document = builder.parse(is);
        SOAPFactory soapFactory = SOAPFactory.newInstance();
        SOAPElement mdfeConsultaMDF = soapFactory.createElement(document.getDocumentElement());
        mdfeDadosMsg.addChildElement(mdfeConsultaMDF);

        soapMessage.saveChanges();
        return new RetornoSoap(soapMessage, xml);
    }

    /**
     * Receipt query path. It is unsigned, so the RetornoSoap holds the XML as generated, and
     * callers reading getXmlAssinado get the unsigned request.
     */
    private RetornoSoap criarSoapMessage(ParametrosConsultaRecibo parametrosConsultaRecibo) throws Exception {
        SOAPMessage soapMessage ;
        String xml = geradorXml.gerar(parametrosConsultaRecibo);
        validadorXml.validar(xml);

        soapMessage = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
        SOAPPart soapPart = soapMessage.getSOAPPart();
        SOAPEnvelope envelope = soapPart.getEnvelope();
        envelope.setPrefix("soap12");
        //-------------------- Header
        SOAPHeader soapHeader = envelope.getHeader();
        soapHeader.setPrefix("soap12");
        SOAPElement mdfeCabecMsg = soapHeader.addChildElement("mdfeCabecMsg", "", "http://www.portalfiscal.inf.br/mdfe/wsdl/"+parametrosConsultaRecibo.getActionPath());
        mdfeCabecMsg.addChildElement("cUF").addTextNode(String.valueOf(parametrosConsultaRecibo.getEstado().getCodigoIBGE()));
        mdfeCabecMsg.addChildElement("versaoDados").addTextNode("3.00");
        //-------------------- Body
        SOAPBody body = envelope.getBody();
        body.setPrefix("soap12");

        SOAPElement mdfeDadosMsg = body.addChildElement("mdfeDadosMsg", "", "http://www.portalfiscal.inf.br/mdfe/wsdl/"+parametrosConsultaRecibo.getActionName());

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setValidating(false);
        DocumentBuilder builder = dbf.newDocumentBuilder();
        InputSource is = new InputSource(new StringReader(xml));
        is.setEncoding("UTF-8");
        Document document = builder.parse(is);
        SOAPFactory soapFactory = SOAPFactory.newInstance();
        SOAPElement mdfeRecepcaoMDFe = soapFactory.createElement(document.getDocumentElement());
        mdfeDadosMsg.addChildElement(mdfeRecepcaoMDFe);

        soapMessage.saveChanges();
        return new RetornoSoap(soapMessage, xml);
    }
}

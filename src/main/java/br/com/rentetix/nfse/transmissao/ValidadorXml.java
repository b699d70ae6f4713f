/*
 * Checks a signed NFS-e XML string against the bundled schema_nfse_v03.xsd. The text is read
 * through a StAX reader with DTD and external entity support turned off. The same reader is given
 * to ValidadorXmlErrorHandler. Stream, schema and I/O failures are logged with the full XML and
 * rethrown as ValidacaoXmlException.
 */
package br.com.rentetix.nfse.transmissao;

import br.com.rentetix.shared.exceptions.TiposValidacao;
import br.com.rentetix.shared.exceptions.ValidacaoXmlException;
import br.com.rentetix.shared.validacao.ValidadorXmlErrorHandler;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stax.StAXSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class ValidadorXml {

    private final Logger log = LoggerFactory.getLogger(ValidadorXml.class);

    public void validar(String xml) {
        try {
            StreamSource streamSource = new StreamSource(new StringReader(xml));
            SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            // The schema is compiled from the classpath on every call; nothing is cached between
            // validations.
            Schema schema = schemaFactory.newSchema(this.getClass().getResource("/schemas/nfse/schema_nfse_v03.xsd"));

            XMLInputFactory instance = XMLInputFactory.newFactory();
            // With DTDs and external entities off, the reader does not expand DOCTYPE declarations
            // or load outside resources named in the input.
            instance.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            instance.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader reader = instance.createXMLStreamReader(streamSource);

            Validator validator = schema.newValidator();
            // Whether a schema violation stops validation depends on this handler. A SAXException
            // it throws is caught below and wrapped.
            validator.setErrorHandler(new ValidadorXmlErrorHandler(reader));
            validator.validate(new StAXSource(reader));
        } catch (XMLStreamException | SAXException | IOException e) {
            log.error("Erro validando o xml: " + xml);
            throw new ValidacaoXmlException(TiposValidacao.ERRO_VALIDACAO_XML, e.getMessage(), xml);
        }
    }
}

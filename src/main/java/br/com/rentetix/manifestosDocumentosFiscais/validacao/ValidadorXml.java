/*
 * Validates an XML document against a schema bundled on the classpath. The schema file is chosen
 * by spotting a known element in the raw text and reading its versao attribute. Validation then
 * streams the text through a StAX reader, and the error handler is given that same reader. Parser
 * failures are wrapped in ValidacaoXmlException together with the XML.
 */
package br.com.rentetix.manifestosDocumentosFiscais.validacao;

import static br.com.rentetix.shared.exceptions.TiposValidacao.*;

import br.com.rentetix.shared.exceptions.ValidacaoXmlException;
import br.com.rentetix.shared.validacao.ValidadorXmlErrorHandler;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

	public void validar(final String xml) {
		try {
			final StreamSource source = new StreamSource(new StringReader(xml));
			final SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, false);
			// The schema is picked from the XML content itself, so an unrecognized element or a
			// missing versao fails here, before any parsing.
			Schema schema = factory.newSchema(getArquivoXsd(xml));
			XMLInputFactory inputFactory = XMLInputFactory.newFactory();
			// o xml validado vem de fora: entidades externas nao sao resolvidas
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader streamReader = inputFactory.createXMLStreamReader(source);
			final Validator validator = schema.newValidator();
			// The handler gets the same reader that feeds the validator.
			validator.setErrorHandler(new ValidadorXmlErrorHandler(streamReader));
			validator.validate(new StAXSource(streamReader));
		} catch (XMLStreamException | SAXException | IOException e) {
			log.error("Erro validando o xml: " + xml);
			throw new ValidacaoXmlException(ERRO_VALIDACAO_XML, e.getMessage(), xml);
		}
	}

	private URL getArquivoXsd(String xml) {
		String nomeArquivo = getNomeArquivoXsd(xml);
		String versao = getVersaoXml(xml);
		// For example, a document with <infMDFe ... versao="3.00"> resolves to
		// /schemas/mdfe/mdfe_v3.00.xsd. A missing resource yields SCHEMA_INVALIDO.
		URL url = getClass().getResource("/schemas/mdfe/" + nomeArquivo + versao + ".xsd");
		if (url == null) {
			throw new ValidacaoXmlException(SCHEMA_INVALIDO);
		}
		return url;
	}

	private String getNomeArquivoXsd(String xml) {
		// infEvento is tested before infMDFe, so an event wins even if it embeds manifest content.
		// The trailing space in each pattern means a match needs an element that has attributes.
		if (xml.contains("<infEvento ")) {
			return "eventoMDFe_v";
		}
		if (xml.contains("<infMDFe ")) {
			return "mdfe_v";
		}
		if (xml.contains("<consMDFeNaoEnc ")) {
			return "consMDFeNaoEnc_v";
		}
		if (xml.contains("<consStatServMDFe ")) {
			return "consStatServMDFe_v";
		}
		if (xml.contains("<consSitMDFe ")) {
			return "consSitMDFe_v";
		}
		if (xml.contains("<consReciMDFe ")) {
			return "consReciMDFe_v";
		}
		throw new ValidacaoXmlException(XML_INVALIDO);
	}

	private String getVersaoXml(String xml) {
		// For events, the version comes from the evento element. The versao attribute must
		// directly precede the closing ">", so an attribute written after it prevents a match.
		Matcher matcher = Pattern.compile("<(?:infMDFe|consMDFeNaoEnc|consStatServMDFe|consSitMDFe|consReciMDFe|inutNFe|evento)[^>]* versao=\"([^\"]+)\">").matcher(xml);
		if (!matcher.find()) {
			throw new ValidacaoXmlException(VERSAO_XML_INVALIDA);
		}
		return matcher.group(1);
	}
}

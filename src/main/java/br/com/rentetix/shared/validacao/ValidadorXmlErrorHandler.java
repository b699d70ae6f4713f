/*
 * SAX error handler for schema validation driven by a StAX reader. It throws on every warning,
 * error and fatal error alike. When the reader sits on a start element, the message names that
 * element's local name; otherwise the original exception is rethrown.
 */
package br.com.rentetix.shared.validacao;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ValidadorXmlErrorHandler implements ErrorHandler {
    private XMLStreamReader reader;

    public ValidadorXmlErrorHandler(XMLStreamReader reader) {
        this.reader = reader;
    }

    @Override
    public void error(SAXParseException e) throws SAXException {
        warning(e);
    }

    @Override
    public void warning(SAXParseException e) throws SAXException {
        if (reader.getEventType() == XMLStreamConstants.START_ELEMENT) {
            throw new SAXException("Erro validando campo (" + reader.getLocalName() + "): " + e.getMessage());
        }

        throw e;
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        warning(e);
    }
}

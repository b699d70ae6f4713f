/*
 * Holds a SOAP response together with the signed XML that was sent, and renders the response as a
 * UTF-8 string on demand.
 */
package br.com.rentetix.shared.transmissao;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public class RetornoSoap {
    private final SOAPMessage soapMessage;
    private final String xmlAssinado;

    public RetornoSoap(SOAPMessage soapMessage, String xmlAssinado) {
        this.soapMessage = soapMessage;
        this.xmlAssinado = xmlAssinado;
    }

    public String getSoapMessage() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Setting the encoding property before writeTo makes the written bytes UTF-8, which
            // matches the decoding below. The property is set on the held message each time.
            soapMessage.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, StandardCharsets.UTF_8.name());
            soapMessage.writeTo(out);

            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (SOAPException | IOException ex) {
            // Checked SOAP and I/O failures are rethrown unchecked, so the getter needs no throws
            // clause.
            throw new RuntimeException(ex);
        }
    }

    public String getXmlAssinado() {
        return xmlAssinado;
    }
}

/*
 * Pairs the authority's reply with the signed XML, which Gson serializes under RETORNO_SEFAZ and
 * XML_ASSINADO. The signed XML is logged as an error when the reply's status code is above 200.
 */
package br.com.rentetix.shared.transmissao;

import com.google.gson.annotations.SerializedName;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetornoTransmissao {
    @SerializedName("RETORNO_SEFAZ")
    private final String retornoSefaz;
    @SerializedName("XML_ASSINADO")
    private String xmlAssinado;

    public RetornoTransmissao(String retornoSefaz, String xmlAssinado) {
        this.retornoSefaz = retornoSefaz;
        this.xmlAssinado = xmlAssinado;

        Matcher m = Pattern.compile("<cStat>(\\d+)</cStat>",
                Pattern.DOTALL).matcher(retornoSefaz);
        // Only the first cStat decides. "<cStat>100</cStat>" logs nothing, while
        // "<cStat>539</cStat>" logs "Rejeição Sefaz (539)" followed by the signed XML. A reply
        // with no cStat logs nothing.
        if (m.find() && Integer.parseInt(m.group(1)) > 200) {
            Logger logger = LoggerFactory.getLogger(RetornoTransmissao.class.getName());
            logger.error("Rejeição Sefaz (" + m.group(1) + "): " + xmlAssinado);
        }
    }

    public String getRetornoSefaz() {
        return retornoSefaz;
    }

    public String getXmlAssinado() {
        return xmlAssinado;
    }
}

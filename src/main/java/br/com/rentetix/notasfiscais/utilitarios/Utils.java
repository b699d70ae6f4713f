/*
 * Tests whether a date-time string is blank or breaks the fixed layout, returning true when the
 * input is invalid.
 */
package br.com.rentetix.notasfiscais.utilitarios;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;

public class Utils {

    // datas dos documentos: "yyyy-MM-dd HH:mm:ss"
    public static boolean isDataInvalida(String data) {
        if (StringUtils.isBlank(data)) {
            return true;
        }
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Strict parsing rejects out-of-range fields, such as a month 13.
        formato.setLenient(false);
        try {
            formato.parse(data);
            // parse ignores trailing text and accepts short year fields, so the regex additionally
            // requires the exact digit layout.
            return !data.matches("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}$");
        } catch (ParseException e) {
            return true;
        }
    }
}

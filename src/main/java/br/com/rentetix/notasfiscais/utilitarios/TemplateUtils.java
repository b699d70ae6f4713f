/*
 * Formats numbers and date-times for output, choosing the time zone from the municipio and estado
 * given to the constructor.
 */
package br.com.rentetix.notasfiscais.utilitarios;

import br.com.rentetix.notasfiscais.modelos.Estados;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Funções usadas pelos templates Velocity ($utils): formata números e datas com o
 * fuso horário do estado/município de emissão.
 */
public class TemplateUtils {

    private final Estados estado;
    private final Integer municipio;

    public TemplateUtils(Estados estado, Integer municipio) {
        this.estado = estado;
        this.municipio = municipio;
    }

    public String formatarNumero(String pattern, Double valor) {
        // US symbols give '.' as the decimal separator and ',' as the grouping separator, whatever
        // the default locale. A null value prints as zero. For example, the pattern "#,##0.00"
        // gives 1,234.50 for 1234.5.
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US))
                .format(valor == null ? 0D : valor);
    }

    // "yyyy-MM-dd HH:mm:ss" -> "yyyy-MM-ddTHH:mm:ss-03:00" (UTC do local de emissão)
    public String formatarData(String data) {
        // The space becomes 'T' so that ISO parsing accepts the text; input in any other layout,
        // or null, throws. The XXX pattern writes the zone's offset for that moment, or Z when the
        // offset is zero.
        return LocalDateTime.parse(data.trim().replace(' ', 'T')).atZone(getFusoHorario())
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX"));
    }

    private ZoneId getFusoHorario() {
        // The municipio code is checked first, so it takes precedence over the estado.
        if (municipio != null && municipio == 2605459) {
            return ZoneId.of("America/Noronha");
        }
        if (estado == null) {
            return ZoneId.of("America/Sao_Paulo");
        }
        switch (estado) {
            case AC: return ZoneId.of("America/Rio_Branco");
            case AM: case RR: case RO: return ZoneId.of("America/Manaus");
            case MT: case MS: return ZoneId.of("America/Cuiaba");
            default: return ZoneId.of("America/Sao_Paulo");
        }
    }
}

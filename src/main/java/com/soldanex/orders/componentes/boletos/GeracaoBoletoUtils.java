/*
 * Checks and helpers used during boleto generation. One method validates a generated boleto's
 * barcode and digitable line. Another checks the lengths of the configured prefix and nosso número
 * against limits the caller supplies. A third computes the due-date factor from a dd/MM/yyyy date,
 * using a private day-count helper. Failures are reported by throwing Exception with a user-facing
 * message.
 */
package com.soldanex.orders.componentes.boletos;

import br.com.soldanex.utils.BigDecimalEx;

import com.amazonaws.util.StringUtils;

public class GeracaoBoletoUtils {

    /**
     * The barcode must have exactly 44 characters, and the digitable line must hold 47 digits once
     * separators such as dots and spaces are removed.
     */
    public static void validarBoletoGerado(BNBoleto boleto) throws Exception {
        if (StringUtils.isBlank(boleto.getCODIGO_BARRAS()) || boleto.getCODIGO_BARRAS().length() != 44)
            throw new Exception("O código de barras gerado é inválido");

        if (StringUtils.isBlank(boleto.getLINHA_DIGITAVEL()) || boleto.getLINHA_DIGITAVEL().replaceAll("[^0-9]", "").length() != 47)
            throw new Exception("A linha digitável gerada é inválida");
    }

    /**
     * The limits are maximum lengths, and blank values always fail. With prefixo 2, the prefix
     * "12" passes but "123" fails.
     */
    public static void validarConfiguracaoNossoNumero(BNBoletoPagamento atendimentoBoleto, int prefixo, int numero) throws Exception {
        if (StringUtils.isBlank(atendimentoBoleto.getBOLETO_PREFIXO_NUMERO()) || atendimentoBoleto.getBOLETO_PREFIXO_NUMERO().length() > prefixo)
            throw new Exception("A configuração do prefixo do nosso número está incorreta");

        if (StringUtils.isBlank(atendimentoBoleto.getNOSSO_NUMERO()) || atendimentoBoleto.getNOSSO_NUMERO().length() > numero)
            throw new Exception("A configuração da geração do nosso número está incorreta");
    }

    /**
     * Counts the days between the given date and the fixed base date in the call, as an absolute
     * value. An empty date gives "0000". Counts of 10000 or more wrap: 10000 gives 1000 and 10001
     * gives 1001.
     */
    public static String calcularFatorVencimento(String vencimento) {
        if (vencimento.isEmpty())
            return "0000";

        String[] datas = vencimento.split("/");

        int ano = Integer.parseInt(datas[2]);
        int mes = Integer.parseInt(datas[1]);
        int dia = Integer.parseInt(datas[0]);

        int dias = new BigDecimalEx(String.valueOf(Math.abs(_dateToDays(1997, 10, 7) - _dateToDays(ano, mes, dia)))).intValue();

        if (dias >= 10000)
            dias = dias % 10000 + 1000;

        return String.valueOf(dias);
    }

    /**
     * Turns a date into a day count on a year that starts in March. January and February count as
     * months 10 and 11 of the previous year, and the century is reduced when the two-digit year is
     * 00 (January 2000 becomes century 19, year 99). The count is used here only in differences.
     * It expects a four-digit year because it splits the digits by position.
     */
    private static double _dateToDays(int year, int month, int day) {
        int century = Integer.parseInt(String.valueOf(year).substring(0, 2));
        year = Integer.parseInt(String.valueOf(year).substring(2, 4));
        if (month > 2) {
            month -= 3;
        } else {
            month += 9;
            if (year != 0)
                year--;
            else {
                year = 99;
                century--;
            }
        }
        return (Math.floor((146097 * century) / 4) +
                Math.floor((1461 * year) / 4) +
                Math.floor((153 * month + 2) / 5) +
                day + 1721119);
    }
}

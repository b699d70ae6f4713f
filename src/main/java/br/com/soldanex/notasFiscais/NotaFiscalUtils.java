/*
 * Collects String codes for environments, emission forms, DANFE models, services and document
 * types, plus access-key checks. isChaveAcessoValida checks the length, then the CNPJ inside the
 * key, then the check digit from calcularDigitoChave.
 */
package br.com.soldanex.notasFiscais;

import br.com.soldanex.utils.PessoasUtils;

public class NotaFiscalUtils {

    /**
     * Codes are compared as Strings, so "1" and "01" differ, and the same text recurs across
     * groups, such as "1" for production, online emission and the NFe type.
     */
    public static final String ambienteHomologacao =               "2";
    public static final String ambienteProducao =                  "1";
    public static final String formaEmissaoFSDA =                  "5";
    public static final String formaEmissaoOfflineNFCe =           "9";
    public static final String formaEmissaoOnline =                "1";
    public static final String formaEmissaoSVCAN =                 "6";
    public static final String formaEmissaoSVCRS =                 "7";
    public static final String modeloDanfeNFCe =                   "4";
    public static final String modeloDanfeRetrato =                "1";
    public static final String modeloDanfeSimplificado =           "3";
    public static final String modeloSAT =                         "6";
    public static final String servicoAutorizacao =               "10";
    public static final String servicoQRCode =                    "12";
    public static final String servicoRecepcao =                   "1";
    public static final String tipoNFCE =                          "2";
    public static final String tipoNFE =                           "1";
    public static final String tipoSAT =                           "3";

    public static boolean isChaveAcessoValida(String chaveAcesso){
        // A key is rejected on length alone before the CNPJ or digit checks run.
        if (chaveAcesso.length()!=44)
            return false;

        // Characters at indexes 6 through 19, fourteen in all, are validated as a CNPJ.
        if (!PessoasUtils.isCNPJValido(chaveAcesso.substring(6, 20)))
            return false;

        return (calcularDigitoChave(chaveAcesso.substring(0, 43)).equals(chaveAcesso.substring(43, 44)));
    }

    /**
     * Modulo-11 digit: from the rightmost character, digits are weighted 2 to 9, restarting at 2,
     * and summed; the result is 11 minus the sum mod 11, with 10 and 11 mapped to 0. For "123":
     * 3*2 + 2*3 + 1*4 = 16, 16 mod 11 = 5, digit 6. A non-digit makes Integer.valueOf throw
     * NumberFormatException; an empty string yields "0".
     */
    public static String calcularDigitoChave(String chaveNFe){

        int multiplicador = 2;
        int soma = 0;
        int resto = 0;
        int digito = 0;

        int lInd = chaveNFe.length();

        while (lInd > 0) {

            soma = soma + (Integer.valueOf(chaveNFe.substring((lInd - 1), lInd)) * multiplicador);
            if (multiplicador < 9) {
                multiplicador = multiplicador + 1;
            }else{
                multiplicador = 2;
            }
            lInd--;
        }
        resto = soma % 11;
        digito = 11 - resto;
        if (digito > 9) {
            digito = 0;
        }
        return String.valueOf(digito);
    }
}

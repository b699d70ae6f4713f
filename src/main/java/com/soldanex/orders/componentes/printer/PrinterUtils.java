/*
 * Static helpers that prepare text for fixed-width printed output. Most formatting methods route
 * through the four-argument completarTexto, which pads and truncates to an exact width. The
 * formatters strip input to digits with somenteNumeros and then insert punctuation at fixed
 * positions. getTags and getTagValue read element contents from markup by plain substring search,
 * with no parsing. Both can pass results through stripAccents. The class holds no state besides
 * the alignment codes, so the methods can be called in any order.
 */
package com.soldanex.orders.componentes.printer;

import br.com.soldanex.utils.BigDecimalEx;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Every member is static and works only on its arguments, so no instance is needed.
 */
public class PrinterUtils {

    /**
     * These codes select the padding mode in completarTexto. Any value other than 2 or 3 falls
     * into the else branch there and pads on the right, like 1.
     */
    public static int
            ALINHAMENTO_CENTRALIZADO = 3,
            ALINHAMENTO_DIREITA = 2,
            ALINHAMENTO_ESQUERDA = 1;

    public static String centralizarTexto(String Texto, int TamanhoDestino) {
        return completarTexto(Texto, TamanhoDestino, " ", ALINHAMENTO_CENTRALIZADO);
    }

    /**
     * The result is always exactly TamanhoDestino characters long, because the final substring
     * cuts any text that is longer or was overpadded.
     */
    public static String completarTexto(String Texto, int TamanhoDestino, String CaracterVolta, int Alinhamento) {
        if (Alinhamento == ALINHAMENTO_CENTRALIZADO) {
            // A negative difference, when the text is already too long, skips both loops, and the
            // text is then cut from the end.
            int Diferenca = TamanhoDestino - Texto.length();
            // The extra fill unit goes to the right side. For "AB" at width 5, the difference is
            // 3, giving 1 fill unit on the left and 2 on the right: " AB  ".
            int Resto = Diferenca / 2;
            int Direita = Diferenca - Resto;
            String Volta = "";
            String Inicio = "";
            for (int H = 0; H < Resto; ++H) {
                Inicio += CaracterVolta;
            }
            Inicio += Texto;
            for (int H = 0; H < Direita; ++H) {
                Volta += CaracterVolta;
            }
            Inicio += Volta;
            Texto = Inicio;
        } else {
            // Right alignment puts the fill in front, so "7" to width 3 with "0" becomes "007".
            // Any other alignment appends the fill after the text.
            while (Texto.length() < TamanhoDestino) {
                if (Alinhamento == ALINHAMENTO_DIREITA) {
                    Texto = CaracterVolta + Texto;
                } else {
                    Texto = Texto + CaracterVolta;
                }
            }
        }
        return Texto.substring(0, TamanhoDestino);
    }

    public static String colocaZero(int Numero, int TamanhoDestino) {
        return colocaZero(String.valueOf(Numero), TamanhoDestino);
    }

    public static String colocaZero(String Texto, int TamanhoDestino) {
        return completarTexto(Texto, TamanhoDestino, "0", ALINHAMENTO_DIREITA);
    }

    public static String colocaBranco(String Texto, int TamanhoDestino) {
        return completarTexto(Texto, TamanhoDestino, " ");
    }

    public static String completarTexto(String Texto, int TamanhoDestino, String CaracterVolta) {
        return completarTexto(Texto, TamanhoDestino, CaracterVolta, ALINHAMENTO_ESQUERDA);
    }

    public static ArrayList<String> getTags(String XML, String Chave) {
        return getTags(XML, Chave, "", true);
    }

    /**
     * Returns the contents of every matching element in document order. With a non-empty Atributo,
     * only openings written exactly as "<Chave Atributo>" match.
     */
    public static ArrayList<String> getTags(String XML, String Chave, String Atributo, boolean APAcentos) {
        ArrayList<String> Volta = new ArrayList<String>();
        // Self-closing forms are removed first so they never count as openings without a closing
        // tag.
        XML = XML.replace("<" + Chave + "/>", "").replace("<" + Chave + " />", "");
        int PosIni, PosFim;
        String TAG;
        // The loop ends once no exact opening form or no closing tag is found. A longer tag name
        // that only starts with Chave also stops it.
        while (!XML.isEmpty() && XML.contains("<" + Chave)) {
            if (Atributo.isEmpty()) {
                // An opening that carries attributes is searched for before the bare "<Chave>"
                // form.
                PosIni = XML.indexOf("<" + Chave + " ");
                if (PosIni == -1) {
                    PosIni = XML.indexOf("<" + Chave + ">");
                }
            } else {
                PosIni = XML.indexOf("<" + Chave + " " + Atributo + ">");
            }
            if (PosIni > -1) {
                int PosConteudo = XML.indexOf(">", PosIni) + 1;
                PosFim = XML.indexOf("</" + Chave + ">", PosConteudo);
                if (PosFim == -1) {
                    break;
                } else {
                    TAG = XML.substring(PosConteudo, PosFim);
                    Volta.add(APAcentos ? stripAccents(TAG) : TAG);
                    // Adding the name length plus 3 moves the end past "</" and ">", so the
                    // removal drops the whole element.
                    PosFim += Chave.length() + 3;
                }
            } else {
                break;
            }
            // Remove o bloco completo (abertura, conteudo e fechamento) ja lido
            XML = XML.substring(0, PosIni) + XML.substring(PosFim);
        }
        return Volta;
    }

    /**
     * NFD splits each accented letter into a base letter and a combining mark, and the regex then
     * drops every non-ASCII character. For example, "ção" becomes "cao". Other non-ASCII symbols
     * are removed entirely.
     */
    public static String stripAccents(String texto) {
        return !texto.isEmpty()
                ? Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "")
                : texto;
    }

    public static String getTagValue(String XML, String TAG) {
        return getTagValue(XML, TAG, "", true);
    }

    /**
     * Only the first matching element is read. Any "<TAG/>" anywhere in the input makes the result
     * empty, even if a full element also exists.
     */
    public static String getTagValue(String XML, String TAG, String Atributo, boolean APAcentos) {
        if (StringUtils.isBlank(XML)) {
            return "";
        }
        if (!XML.contains("<" + TAG + "/>")) {
            int PosIni;
            if (Atributo.isEmpty()) {
                PosIni = XML.indexOf("<" + TAG + " ");
                if (PosIni == -1) {
                    PosIni = XML.indexOf("<" + TAG + ">");
                }
            } else {
                PosIni = XML.indexOf("<" + TAG + " " + Atributo + ">");
            }
            if (PosIni > -1) {
                // Moves the start past the first ">" after the opening, so any attributes are
                // skipped.
                PosIni = XML.indexOf(">", PosIni) + 1;
                int PosFim = XML.indexOf("</" + TAG + ">", PosIni);
                if (PosFim != -1) {
                    return APAcentos
                            ? stripAccents(XML.substring(PosIni, PosFim))
                            : XML.substring(PosIni, PosFim);
                }
            }
        }
        return "";
    }

    /**
     * Hashes the bytes from the platform default charset and returns 32 lowercase hex characters.
     * It returns "" if the runtime has no MD5.
     */
    public static String calcularMD5(String pText) {
        try {
            MessageDigest vObjDigest = MessageDigest.getInstance("MD5");
            vObjDigest.update(pText.getBytes());
            byte[] mb = vObjDigest.digest();
            String Volta = "";
            for (int TB = 0, TO = mb.length; TB < TO; ++TB) {
                // The mask turns the signed byte into 0–255. "%2s" left-pads one-digit values with
                // a space, which is then replaced with '0', so 0x0A gives "0a".
                Volta = Volta + String.format("%2s", Integer.toHexString(mb[TB] & 0xFF))
                        .replace(' ', '0');
            }
            return Volta;
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" or the same with a "T" separator into "dd/MM/yyyy HH:mm:ss". A
     * "T" is checked before a space. A time alone, with ":" and no "-", is returned by itself.
     * Input with neither "-" nor ":" yields "".
     */
    public static String mySQLDateTimeToString(String vData) {
        String vData1 = "";
        String vHora = "";
        if (vData.contains(" ") || vData.contains("T")) {
            String[] vPartes;
            if (vData.contains("T")) {
                vPartes = vData.split("T");
            } else {
                vPartes = vData.split(" ");
            }
            vData = vPartes[0];
            vHora = vPartes[1];
        } else {
            if (!vData.contains("-")) {
                if (vData.contains(":")) {
                    vHora = vData;
                    vData = "";
                } else {
                    vData = "";
                }
            }
        }
        if (!vData.isEmpty()) {
            String[] vPartes = vData.split("-");
            // The date part must split into three pieces on "-", or indexing throws.
            vData1 = vPartes[2] + "/" + vPartes[1] + "/" + vPartes[0];
            if (!vHora.isEmpty()) {
                // Only the first 8 characters of the time are kept, which drops fractional
                // seconds.
                vData1 += " " + (vHora.length() > 0 ? vHora.substring(0, Math.min(8, vHora.length())) : vHora);
            }
        } else {
            vData1 = vHora.length() > 0 ? vHora.substring(0, Math.min(8, vHora.length())) : vHora;
        }
        return vData1;
    }

    /**
     * Word-wraps the text into lines no longer than Tamanho, splitting on single spaces. Text that
     * already fits comes back as a one-element array.
     */
    public static String[] quebrarLinhas(String Texto, int Tamanho) {
        String[] Volta;
        if (Texto.length() > Tamanho) {
            String[] Palavras, Palavras2;
            Palavras = Texto.split(" ");
            List<String> vPalavras = new ArrayList<String>();
            boolean MudouPalavras = false;
            for (int T = 0, TO = Palavras.length; T < TO; ++T) {
                String vPalavra = Palavras[T];
                if (vPalavra.length() > Tamanho) {
                    // A word exactly one character too long that ends in ',', '.' or ';' loses
                    // that mark instead of being split. Other overlong words are cut into
                    // Tamanho-sized chunks, with the remainder last.
                    if (vPalavra.length() == (Tamanho + 1)
                            && vPalavra.substring(Tamanho).matches("[,.;]")) {
                        vPalavras.add(vPalavra.substring(0, Tamanho));
                    } else {
                        while (!vPalavra.isEmpty()) {
                            if (vPalavra.length() >= Tamanho) {
                                vPalavras.add(vPalavra.substring(0, Tamanho));
                                vPalavra = vPalavra.substring(Tamanho);
                            } else {
                                vPalavras.add(vPalavra.substring(0, vPalavra.length()));
                                vPalavra = vPalavra.replace(vPalavra.substring(0, vPalavra.length()), "");
                            }
                        }
                    }
                    MudouPalavras = true;
                } else {
                    vPalavras.add(vPalavra);
                }
            }
            if (MudouPalavras) {
                Palavras = vPalavras.toArray(new String[vPalavras.size()]);
            }
            List<String> Linhas = new ArrayList<String>();
            String Linha = "", Tentativa = "";
            // Greedy packing. For Tamanho 5 and "ab cd efghij", the chunks are ab, cd, efghi and
            // j, giving the lines "ab cd", "efghi" and "j".
            for (int L = 0; L < Palavras.length; ++L) {
                Tentativa = Tentativa + " " + Palavras[L];
                Tentativa = Tentativa.trim();
                if (Tentativa.length() > Tamanho) {
                    Linhas.add(Linha);
                    // When the overflowing word is the last one, it becomes its own line directly,
                    // and Linha is cleared so it is not added again.
                    if (L == (Palavras.length - 1)) {
                        Linhas.add(Palavras[L]);
                        Linha = "";
                    } else {
                        Tentativa = Palavras[L];
                        Linha = Tentativa;
                    }
                } else {
                    Linha = Tentativa;
                }
            }
            if (!Linha.isEmpty()) {
                Linhas.add(Linha);
            }
            Volta = new String[Linhas.size()];
            for (int L = 0; L < Linhas.size(); ++L) {
                Volta[L] = Linhas.get(L);
            }
        } else {
            Volta = new String[]{Texto};
        }
        return Volta;
    }

    /**
     * Needs at least five digits. The first five are followed by "-" and the rest.
     */
    public static String formatarCEP(String CEP) {
        String SNS = somenteNumeros(CEP);
        return !SNS.isEmpty()
                ? SNS.substring(0, 5) + "-" + SNS.substring(5)
                : "";
    }

    public static String somenteNumeros(String Texto) {
        return filtraTexto(Texto, "0123456789");
    }

    /**
     * Keeps, in their original order, only the characters that appear in Filtro. For example,
     * "12.345-6" with digits gives "123456".
     */
    public static String filtraTexto(String Texto, String Filtro) {
        String MATexto = "";
        for (int A = 0; A < Texto.length(); ++A) {
            Character EstaLetra = Texto.charAt(A);
            for (int B = 0; B < Filtro.length(); ++B) {
                if (EstaLetra.equals(Filtro.charAt(B))) {
                    MATexto += EstaLetra;
                    break;
                }
            }
        }
        return MATexto;
    }

    /**
     * Puts the first two digits in parentheses, followed by a space and the remaining digits.
     * Needs at least two digits.
     */
    public static String formatarTelefone(String Telefone) {
        String SNS = somenteNumeros(Telefone);
        return !SNS.isEmpty()
                ? "(" + SNS.substring(0, 2) + ") " + SNS.substring(2, SNS.length())
                : "";
    }

    /**
     * Exactly 11 digits use the formatarCPF layout, and 14 or more use formatarCNPJ. Any other
     * count is returned as bare digits.
     */
    public static String formatarDocumento(String Documento) {
        if (StringUtils.isEmpty(Documento)) {
            return "";
        }
        String SNS = somenteNumeros(Documento);
        String Volta = SNS;
        if (SNS.length() == 11) {
            Volta = formatarCPF(SNS);
        } else if (SNS.length() >= 14) {
            Volta = formatarCNPJ(SNS);
        }
        return Volta;
    }

    /**
     * Needs at least nine digits. "12345678901" becomes "123.456.789-01".
     */
    public static String formatarCPF(String CPF) {
        String SNS = somenteNumeros(CPF);
        return !SNS.isEmpty()
                ? SNS.substring(0, 3) + "."
                + SNS.substring(3, 6) + "."
                + SNS.substring(6, 9) + "-"
                + SNS.substring(9)
                : "";
    }

    /**
     * Needs at least twelve digits. "12345678000195" becomes "12.345.678/0001-95".
     */
    public static String formatarCNPJ(String CNPJ) {
        String SNS = somenteNumeros(CNPJ);
        return !SNS.isEmpty()
                ? SNS.substring(0, 2) + "."
                + SNS.substring(2, 5) + "."
                + SNS.substring(5, 8) + "/"
                + SNS.substring(8, 12) + "-"
                + SNS.substring(12)
                : "";
    }

    /**
     * Left-pads the digits with zeros to 9 characters, so the result is never empty. "1234"
     * becomes "000.001.234". Longer input keeps its first nine digits.
     */
    public static String formatarNFeNumero(String NFe) {
        String SNS = colocaZero(somenteNumeros(NFe), 9);
        return !SNS.isEmpty()
                ? SNS.substring(0, 3) + "."
                + SNS.substring(3, 6) + "."
                + SNS.substring(6, 9)
                : "";
    }

    /**
     * A non-numeric string throws NumberFormatException from Double.valueOf. An empty string
     * yields "".
     */
    public static String formatarValor(String Valor, int CasasDecimais, int Tamanho) {
        return !Valor.isEmpty()
                ? formatarValor(Double.valueOf(Valor), CasasDecimais, Tamanho)
                : "";
    }

    public static String formatarValor(double Valor, int CasasDecimais, int Tamanho) {
        String Volta = new BigDecimalEx(String.valueOf(Valor)).formatar(CasasDecimais);
        // A Tamanho of zero or less leaves the width unchanged. Otherwise the value is
        // right-aligned with spaces, and an oversized value is cut to its leading characters.
        if (Tamanho > 0) {
            Volta = completarTexto(Volta, Tamanho, " ", ALINHAMENTO_DIREITA);
        }
        return Volta;
    }

    /**
     * Total must be at least 10, or the cut width goes negative and substring throws. The left
     * text is cut so that at least 10 columns stay free for the right text.
     */
    public static String formatarAlinhamentoEsquerdaDireita(String EsquerdaOriginal, String Direita, int Total) {
        String Esquerda = EsquerdaOriginal;
        if (EsquerdaOriginal.length() > (Total - 10)) {
            Esquerda = Esquerda
                    .substring(0, (Total - 10));
        }
        int VazioDireita = Total - Esquerda.length();
        // For Total 20 and a left text of 7 characters, the right text is padded on the left to
        // 13, which makes the full line exactly 20.
        Direita = completarTexto(Direita, VazioDireita, " ", ALINHAMENTO_DIREITA);
        return Esquerda + Direita;
    }

    /**
     * Uses two decimal places and no fixed width.
     */
    public static String formatarValor(String Valor) {
        return PrinterUtils.formatarValor(Valor, 2);
    }

    public static String formatarValor(String Valor, int CasasDecimais) {
        return !Valor.isEmpty()
                ? formatarValor(Double.valueOf(Valor), CasasDecimais)
                : "";
    }

    public static String formatarValor(double Valor, int CasasDecimais) {
        return formatarValor(Valor, CasasDecimais, 0);
    }
}

/*
 * Carries the manifest sent to the RECEPCAO service and builds its access key from that manifest
 * and the state, model and emission form inherited from ParametrosServico. getId puts "MDFe"
 * before the key, and getChaveAcesso assembles the digits and appends a modulo-11 check digit. The
 * manifest and the inherited state, model and emission form must all be set before either method
 * is called.
 */
package br.com.rentetix.manifestosDocumentosFiscais.parametros;

import br.com.rentetix.manifestosDocumentosFiscais.modelos.ManifestoDocumentoFiscal;
import br.com.rentetix.shared.exceptions.TiposValidacao;
import br.com.rentetix.shared.exceptions.ValidacaoParametrosException;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class ParametrosAutorizacao extends ParametrosServico {

    private ManifestoDocumentoFiscal manifestoDocumentoFiscal;

    public ParametrosAutorizacao() {
        super(TiposServicos.RECEPCAO);
    }

    public String getId() {
        return "MDFe" + getChaveAcesso();
    }

    public String getChaveAcesso() {
        // Takes the last two year digits and the month from a yyyy-MM-dd… value; text that does
        // not match throws DATA_EMISSAO_INVALIDA.
        Matcher matcherData = Pattern.compile("\\d{2}(\\d{2})-(\\d{2})-\\d{2}.*").matcher(manifestoDocumentoFiscal.getDataEmissao());
        if (!matcherData.find())
            throw new ValidacaoParametrosException(TiposValidacao.DATA_EMISSAO_INVALIDA);
        String estadoIbge = StringUtils.leftPad(String.valueOf(getEstado().getCodigoIBGE()), 2, "0");
        String ano = matcherData.group(1);
        String mes = matcherData.group(2);
        // Strips everything but digits, so a formatted CPF or CNPJ contributes only its digits;
        // the length is not checked.
        String cpfcnpj = manifestoDocumentoFiscal.getEmitente().getDocumento().replaceAll("[^\\d]", "");
        String modelo = getModeloNotaFiscal().getValor();
        String serie = StringUtils.leftPad(String.valueOf(manifestoDocumentoFiscal.getSerie()), 3, "0");
        String numero = StringUtils.leftPad(String.valueOf(manifestoDocumentoFiscal.getNumero()), 9, "0");
        // Uses the resolved form, so a stored SVC contributes the code of SVC_RS or SVC_AN,
        // depending on the state.
        String formaEmissao = getFormaEmissao().getValor();
        String cod = StringUtils.leftPad(String.valueOf(manifestoDocumentoFiscal.getCodigoNotaFiscal()), 8, "0");
        String chave = estadoIbge + ano + mes + cpfcnpj + modelo + serie + numero + formaEmissao + cod;
        return chave + modulo11(chave);
    }

    // Digito verificador da chave de acesso (modulo 11, pesos 2 a 9 da direita para a esquerda)
    private int modulo11(String chave) {
        int soma = 0;
        int multiplicador = 2;
        for (int i = chave.length() - 1; i >= 0; i--) {
            soma += (chave.charAt(i) - '0') * multiplicador;
            multiplicador++;
            if (multiplicador == 10)
                multiplicador = 2;
        }
        // For the key "12": 2·2 + 1·3 = 7, remainder 7, digit 4; remainders 0 and 1 give 0, so the
        // digit is always a single character.
        int resto = soma % 11;
        return Arrays.asList(0, 1).contains(resto) ? 0 : 11 - resto;
    }

    public ManifestoDocumentoFiscal getManifestoDocumentoFiscal() {
        return manifestoDocumentoFiscal;
    }

    public void setManifestoDocumentoFiscal(ManifestoDocumentoFiscal manifestoDocumentoFiscal) {
        this.manifestoDocumentoFiscal = manifestoDocumentoFiscal;
    }
}

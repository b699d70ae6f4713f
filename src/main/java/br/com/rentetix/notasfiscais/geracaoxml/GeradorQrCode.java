/*
 * Builds the NFC-e QR-code URL from three pieces: a pipe-separated parameter string, a SHA-1 hash
 * of that string with the CSC number appended, and the QRCODE service URL from the DatabaseHelper
 * each instance creates. Offline emission adds the issue day, the total value and a hex digest
 * value taken from the signed XML. Any failure is rethrown as a RuntimeException.
 */
package br.com.rentetix.notasfiscais.geracaoxml;

import br.com.rentetix.notasfiscais.DatabaseHelper;
import br.com.rentetix.notasfiscais.modelos.FormasEmissao;
import br.com.rentetix.notasfiscais.modelos.NotaFiscal;
import br.com.rentetix.notasfiscais.parametros.ParametrosAutorizacao;
import br.com.rentetix.notasfiscais.parametros.TiposServicos;
import br.com.rentetix.notasfiscais.utilitarios.TemplateUtils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class GeradorQrCode {

    private final DatabaseHelper databaseHelper;

    public GeradorQrCode() {
        this.databaseHelper = new DatabaseHelper();
    }

    public String gerarQRCode(ParametrosAutorizacao parametrosAutorizacao, String xml) {
        try {
            return criarUrlQrCode(parametrosAutorizacao, xml);
        } catch (Exception ex) {
            throw new RuntimeException("Erro ao gerar QrCode", ex);
        }
    }

    private String criarUrlQrCode(ParametrosAutorizacao parametrosAutorizacao, String xml) throws Exception {
        NotaFiscal notaFiscal = parametrosAutorizacao.getNotaFiscal();
        TemplateUtils utils = new TemplateUtils(
                notaFiscal.getEmitente().getEndereco().getEstado(),
                notaFiscal.getEmitente().getEndereco().getMunicipio().getCodigo());

        // Leading zeros are stripped, so "000012" becomes "12".
        String codigoSeguranca = notaFiscal.getCsc().getCodigo()
                .replaceAll("^0+", "");

        String parametros;

        // Offline layout is key|2|environment|characters 8-9 of the issue date|total formatted
        // with 0.00|hex digest|CSC id; online keeps only key|2|environment|CSC id.
        if (parametrosAutorizacao.getFormaEmissao() == FormasEmissao.NFCE_OFFLINE) {
            parametros = String.join("|",
                    parametrosAutorizacao.getChaveAcesso(),
                    "2",
                    String.valueOf(parametrosAutorizacao.getAmbiente().getValor()),
                    notaFiscal.getDataEmissao().substring(8, 10),
                    utils.formatarNumero("0.00", notaFiscal.getTotalValorNota()),
                    getDigValue(xml),
                    codigoSeguranca);
        } else {
            parametros = String.join("|",
                    parametrosAutorizacao.getChaveAcesso(),
                    "2",
                    String.valueOf(parametrosAutorizacao.getAmbiente().getValor()),
                    codigoSeguranca);
        }

        // The CSC number is appended without a separator before hashing but never appears in the
        // URL; the hex hash follows one final pipe.
        String hash = DigestUtils.sha1Hex(parametros + notaFiscal.getCsc().getNumero());
        String url = databaseHelper.getUrlWebService(parametrosAutorizacao, TiposServicos.QRCODE);

        return url + "?p=" + parametros + "|" + hash;
    }

    private String getDigValue(String xml) throws UnsupportedEncodingException {
        // The group is greedy and the pattern has no DOTALL flag, so a match runs from the first
        // opening tag to the last closing tag on the same line. The captured text is hex-encoded
        // from its UTF-8 bytes, so "ab" gives "6162".
        Pattern pattern = Pattern.compile("<DigestValue>(.*)</DigestValue>");
        Matcher matcher = pattern.matcher(xml);

        if (matcher.find()) {
            return Hex.encodeHexString(matcher.group(1).getBytes("UTF-8"));
        }

        throw new RuntimeException("Não foi possível encontrar o valor da tag 'DigestValue'");
    }
}

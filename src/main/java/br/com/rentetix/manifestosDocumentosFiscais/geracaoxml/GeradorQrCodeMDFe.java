/*
 * Builds the MDF-e QR code URL by appending the access key and environment code as query
 * parameters to the QR code web-service address that DatabaseHelper looks up for the given
 * authorization.
 */
package br.com.rentetix.manifestosDocumentosFiscais.geracaoxml;

import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosAutorizacao;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.TiposServicos;
import br.com.rentetix.notasfiscais.DatabaseHelper;

public class GeradorQrCodeMDFe {

    private final DatabaseHelper databaseHelper = new DatabaseHelper();

    public String gerarQRCode(ParametrosAutorizacao autorizacao) {

        try {
            String query = "?chMDFe=" + autorizacao.getChaveAcesso()
                + "&tpAmb=" + autorizacao.getAmbiente().getValor();

            // The result is the base URL followed directly by the query, e.g. key K and ambiente
            // value v give base + "?chMDFe=K&tpAmb=v"; any failure, a null autorizacao included,
            // becomes a RuntimeException wrapping the cause.
            return databaseHelper.getUrlWebService(autorizacao, TiposServicos.QRCODE) + query;
        } catch (Exception e) {
            throw new RuntimeException("Erro ao gerar QrCode da MDF-e", e);
        }
    }
}

/*
 * Validates cancellation parameters for both the invoice and the manifest parameter classes, which
 * share one private check. It first runs the common service checks. It then requires a
 * municipality and cancellation data, and checks document, access key, date, protocol and
 * justification in that order. The first failure throws ValidacaoParametrosException.
 */
package br.com.rentetix.shared.validacao;

import br.com.rentetix.notasfiscais.modelos.Cancelamento;
import br.com.rentetix.notasfiscais.parametros.ParametrosCancelamento;
import br.com.soldanex.utils.PessoasUtils;
import br.com.rentetix.notasfiscais.utilitarios.Utils;
import br.com.rentetix.shared.exceptions.TiposValidacao;
import br.com.rentetix.shared.exceptions.ValidacaoParametrosException;
import br.com.rentetix.shared.parametros.ParametrosServicoInterface;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.StringUtils;

public class ValidadorParametrosCancelamento extends ValidadorParametrosServico {
    public void validar(ParametrosCancelamento parametros) {
        validar(parametros, parametros.getMunicipio(), parametros.getCancelamento());
    }

    public void validar(br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosCancelamento parametros) {
        validar(parametros, parametros.getMunicipio(), parametros.getCancelamento());
    }

    private void validar(ParametrosServicoInterface parametros, Integer municipio, Cancelamento cancelamento) {
        // Base checks run first, so a missing model or environment is reported before any
        // cancellation field.
        super.validar(parametros);
        if (municipio == null) {
            throw new ValidacaoParametrosException(TiposValidacao.MUNICIPIO_NULO);
        }

        if (cancelamento == null) {
            throw new ValidacaoParametrosException(TiposValidacao.DADOS_CANCELAMENTO_NULO);
        }

        if (!PessoasUtils.isDocumentoValido(cancelamento.getDocumento())) {
            throw new ValidacaoParametrosException(TiposValidacao.DOCUMENTO_INVALIDO);
        }

        // The blank check keeps a null key away from matches. The key must then be exactly 44
        // digits, so 43 digits or any letter fails.
        if (StringUtils.isBlank(cancelamento.getChaveAcesso()) || !cancelamento.getChaveAcesso().matches("^[\\d]{44}$")) {
            throw new ValidacaoParametrosException(TiposValidacao.CHAVE_ACESSO_INVALIDA);
        }

        if (Utils.isDataInvalida(cancelamento.getData())) {
            throw new ValidacaoParametrosException(TiposValidacao.DATA_EVENTO_INVALIDA);
        }

        // Same null guard, then the protocol must be exactly 15 digits.
        if (StringUtils.isBlank(cancelamento.getProtocolo()) ||
                !cancelamento.getProtocolo().matches("^\\d{15}$")) {
            throw new ValidacaoParametrosException(TiposValidacao.EVENTO_PROTOCOLO_INVALIDA);
        }

        // Range.between is inclusive: justifications of 15 to 255 characters pass, while 14 or 256
        // characters fail.
        if (cancelamento.getJustificativa() == null ||
                !Range.between(15, 255).contains(cancelamento.getJustificativa().length())) {
            throw new ValidacaoParametrosException(TiposValidacao.EVENTO_JUSTIFICATIVA_INVALIDA);
        }
    }
}

/*
 * Validates a closing request after the shared base checks. In order, it requires the closing
 * data, a valid document, a 44-digit access key, a valid event date and a 15-digit protocol. The
 * first failure throws ValidacaoParametrosException.
 */
package br.com.rentetix.manifestosDocumentosFiscais.validacao;

import static br.com.rentetix.shared.exceptions.TiposValidacao.*;

import br.com.rentetix.manifestosDocumentosFiscais.modelos.Encerramento;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosEncerramento;
import br.com.soldanex.utils.PessoasUtils;
import br.com.rentetix.notasfiscais.utilitarios.Utils;
import br.com.rentetix.shared.exceptions.ValidacaoParametrosException;
import br.com.rentetix.shared.validacao.ValidadorParametrosServico;

import org.apache.commons.lang3.StringUtils;

public class ValidadorParametrosEncerramento extends ValidadorParametrosServico {

	public void validar(ParametrosEncerramento parametros) {
		super.validar(parametros);
		Encerramento encerramento = parametros.getEncerramento();
		if (encerramento == null) {
			throw new ValidacaoParametrosException(DADOS_ENCERRAMENTO_NULO);
		}
		if (!PessoasUtils.isDocumentoValido(encerramento.getDocumento())) {
			throw new ValidacaoParametrosException(DOCUMENTO_INVALIDO);
		}
		// isBlank comes first so that a null key is rejected instead of reaching matches.
		if (StringUtils.isBlank(encerramento.getChaveAcesso()) || !encerramento.getChaveAcesso().matches("^[\\d]{44}$")) {
			throw new ValidacaoParametrosException(CHAVE_ACESSO_INVALIDA);
		}
		if (Utils.isDataInvalida(encerramento.getData())) {
			throw new ValidacaoParametrosException(DATA_EVENTO_INVALIDA);
		}
		// The protocol must be exactly 15 digits, so 14 digits or any separator fails.
		if (StringUtils.isBlank(encerramento.getProtocolo()) || !encerramento.getProtocolo().matches("^\\d{15}$")) {
			throw new ValidacaoParametrosException(EVENTO_PROTOCOLO_INVALIDA);
		}
	}
}

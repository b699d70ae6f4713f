/*
 * After the shared base checks, rejects a query whose access key is not exactly 44 digits.
 */
package br.com.rentetix.manifestosDocumentosFiscais.validacao;

import static br.com.rentetix.shared.exceptions.TiposValidacao.*;

import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosConsulta;
import br.com.rentetix.shared.exceptions.ValidacaoParametrosException;
import br.com.rentetix.shared.validacao.ValidadorParametrosServico;

import org.apache.commons.lang3.StringUtils;

public class ValidadorParametrosConsulta extends ValidadorParametrosServico {

	public void validar(ParametrosConsulta parametros) {
		super.validar(parametros);
		// isBlank guards against a null key before matches is called, which would otherwise throw
		// NullPointerException.
		if (StringUtils.isBlank(parametros.getChaveAcesso()) || !parametros.getChaveAcesso().matches("^[\\d]{44}$")) {
			throw new ValidacaoParametrosException(CHAVE_ACESSO_INVALIDA);
		}
	}
}

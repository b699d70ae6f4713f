/*
 * Checks a query request for distribution documents: it needs either a last NSU or an access key,
 * and whichever is given must have the right digit format. A failure throws
 * ValidacaoParametrosException.
 */
package br.com.rentetix.notasfiscais.validacao;

import static br.com.rentetix.shared.exceptions.TiposValidacao.*;

import br.com.rentetix.notasfiscais.parametros.ParametrosConsultaDFe;
import br.com.rentetix.shared.exceptions.ValidacaoParametrosException;
import br.com.rentetix.shared.validacao.ValidadorParametrosServico;
import br.com.soldanex.utils.PessoasUtils;

import org.apache.commons.lang3.StringUtils;

public class ValidadorParametrosConsultaDFe extends ValidadorParametrosServico {

	public void validar(ParametrosConsultaDFe parametros) {
		super.validar(parametros);
		// Both values may be sent together, and each is then format-checked below.
		if (StringUtils.isBlank(parametros.getUltimoNsu()) && StringUtils.isBlank(parametros.getChaveAcesso())) {
			throw new ValidacaoParametrosException(DADOS_CONSULTA_NULO);
		}
		if (!PessoasUtils.isDocumentoValido(parametros.getDocumento())) {
			throw new ValidacaoParametrosException(DOCUMENTO_INVALIDO);
		}
		if (!StringUtils.isBlank(parametros.getChaveAcesso()) && !parametros.getChaveAcesso().matches("^[\\d]{44}$")) {
			throw new ValidacaoParametrosException(CHAVE_ACESSO_INVALIDA);
		}
		// The NSU must be one to fifteen digits, so leading zeros pass. A malformed NSU reports
		// the same code as a missing one.
		if (!StringUtils.isBlank(parametros.getUltimoNsu()) && !parametros.getUltimoNsu().matches("^\\d{1,15}$")) {
			throw new ValidacaoParametrosException(DADOS_CONSULTA_NULO);
		}
	}
}

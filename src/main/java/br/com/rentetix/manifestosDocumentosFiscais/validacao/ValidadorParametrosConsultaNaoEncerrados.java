/*
 * Checks a query for manifests not yet closed. After the shared base checks, the query data must
 * be present and its document must pass PessoasUtils.isDocumentoValido.
 */
package br.com.rentetix.manifestosDocumentosFiscais.validacao;

import static br.com.rentetix.shared.exceptions.TiposValidacao.*;

import br.com.rentetix.manifestosDocumentosFiscais.modelos.ConsultaNaoEncerrados;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosConsultaNaoEncerrados;
import br.com.soldanex.utils.PessoasUtils;
import br.com.rentetix.shared.exceptions.ValidacaoParametrosException;
import br.com.rentetix.shared.validacao.ValidadorParametrosServico;

public class ValidadorParametrosConsultaNaoEncerrados extends ValidadorParametrosServico {

	public void validar(ParametrosConsultaNaoEncerrados parametros) {
		super.validar(parametros);
		ConsultaNaoEncerrados encerramento = parametros.getConsultaNaoEncerrados();
		if (encerramento == null) {
			throw new ValidacaoParametrosException(DADOS_CONSULTA_NULO);
		}
		// The document is passed as given, with no digit stripping beforehand.
		if (!PessoasUtils.isDocumentoValido(encerramento.getDocumento())) {
			throw new ValidacaoParametrosException(DOCUMENTO_INVALIDO);
		}
	}
}

/*
 * Validates a receipt query: after the base checks, the receipt number only has to be non-blank.
 */
package br.com.rentetix.manifestosDocumentosFiscais.validacao;

import static br.com.rentetix.shared.exceptions.TiposValidacao.*;

import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosConsultaRecibo;
import br.com.rentetix.shared.exceptions.ValidacaoParametrosException;
import br.com.rentetix.shared.validacao.ValidadorParametrosServico;

import org.apache.commons.lang3.StringUtils;

public class ValidadorParametrosConsultaRecibo extends ValidadorParametrosServico {

	public void validar(ParametrosConsultaRecibo parametros) {
		super.validar(parametros);
		// Neither content nor length is checked, so any non-blank text passes.
		if (StringUtils.isBlank(parametros.getNumeroRecibo())) {
			throw new ValidacaoParametrosException(NUMERO_RECIBO_INVALIDO);
		}
	}
}

/*
 * Validates a batch-status query, throwing at the first failing rule after the inherited checks.
 * The protocol is optional but limited to 1 to 50 characters. The document must be non-blank and
 * accepted by PessoasUtils.isCNPJValido, and the municipal registration must be non-blank.
 */
package br.com.rentetix.nfse.geracaoxml;

import br.com.rentetix.nfse.parametros.ParametrosConsultaSituacaoLote;
import br.com.soldanex.utils.PessoasUtils;
import br.com.rentetix.shared.exceptions.TiposValidacao;
import br.com.rentetix.shared.exceptions.ValidacaoParametrosException;
import br.com.rentetix.shared.validacao.ValidadorParametrosServico;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.StringUtils;

public class ValidadorParametrosConsultaSituacaoLote extends ValidadorParametrosServico {

	public void validar(ParametrosConsultaSituacaoLote lote){

		super.validar(lote);

		// A blank protocol skips the length check entirely.
		if(!StringUtils.isBlank(lote.getProtocolo())) {

			if(!Range.between(1, 50).contains(lote.getProtocolo().length()))
				throw new ValidacaoParametrosException(TiposValidacao.PROCOTOCOLO_INVALIDO);
		}

		if (StringUtils.isBlank(lote.getDocumento()))
			throw new ValidacaoParametrosException(TiposValidacao.EMITENTE_DOCUMENTO_NULO);

		if (!PessoasUtils.isCNPJValido(lote.getDocumento()))
			throw new ValidacaoParametrosException(TiposValidacao.EMITENTE_DOCUMENTO_INVALIDO);

		if (StringUtils.isBlank(lote.getInscricaoMunicipal()))
			throw new ValidacaoParametrosException(TiposValidacao.INSCRICAO_MUNICIPAL_NULA);


	}

}

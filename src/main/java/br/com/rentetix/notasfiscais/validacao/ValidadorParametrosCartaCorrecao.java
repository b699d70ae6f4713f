/*
 * Checks a correction-letter request and throws ValidacaoParametrosException carrying the code of
 * the first rule that fails. The inherited checks run first, then the municipality, then the
 * letter itself, then its fields in turn, so each later check can rely on the letter being
 * non-null.
 */
package br.com.rentetix.notasfiscais.validacao;

import static br.com.rentetix.shared.exceptions.TiposValidacao.*;

import br.com.rentetix.notasfiscais.modelos.CartaCorrecao;
import br.com.rentetix.notasfiscais.parametros.ParametrosCartaCorrecao;
import br.com.rentetix.notasfiscais.utilitarios.Utils;
import br.com.rentetix.shared.exceptions.ValidacaoParametrosException;
import br.com.rentetix.shared.validacao.ValidadorParametrosServico;
import br.com.soldanex.utils.PessoasUtils;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.StringUtils;

public class ValidadorParametrosCartaCorrecao extends ValidadorParametrosServico {

	public void validar(ParametrosCartaCorrecao parametros) {
		super.validar(parametros);
		if (parametros.getMunicipio() == null) {
			throw new ValidacaoParametrosException(MUNICIPIO_NULO);
		}
		CartaCorrecao cartaCorrecao = parametros.getCartaCorrecao();
		if (cartaCorrecao == null) {
			throw new ValidacaoParametrosException(DADOS_CARTA_CORRECAO_NULA);
		}
		if (!PessoasUtils.isDocumentoValido(cartaCorrecao.getDocumento())) {
			throw new ValidacaoParametrosException(DOCUMENTO_INVALIDO);
		}
		// isBlank guards the regex call against null, and the key must be exactly 44 digits, so a
		// key of 43 digits or one with a separator fails.
		if (StringUtils.isBlank(cartaCorrecao.getChaveAcesso()) || !cartaCorrecao.getChaveAcesso().matches("^[\\d]{44}$")) {
			throw new ValidacaoParametrosException(CHAVE_ACESSO_INVALIDA);
		}
		if (Utils.isDataInvalida(cartaCorrecao.getData())) {
			throw new ValidacaoParametrosException(DATA_EVENTO_INVALIDA);
		}
		// Range.between is inclusive at both ends, so 1 and 20 pass while 0 and 21 fail.
		if (!Range.between(1, 20).contains(cartaCorrecao.getSequencia())) {
			throw new ValidacaoParametrosException(EVENTO_SEQUENCIA_INVALIDA);
		}
		// The null test must come first because length() is called next. The text must be 15 to
		// 1000 characters inclusive, so a 14-character correction fails.
		if (cartaCorrecao.getCorrecao() == null || !Range.between(15, 1000).contains(cartaCorrecao.getCorrecao().length())) {
			throw new ValidacaoParametrosException(EVENTO_CORRECAO_INVALIDO);
		}
	}
}

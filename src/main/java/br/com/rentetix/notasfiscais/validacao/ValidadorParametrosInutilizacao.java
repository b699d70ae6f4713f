/*
 * Checks a request to void a range of invoice numbers and throws ValidacaoParametrosException with
 * the code of the first rule that fails. After the inherited checks it tests the year, issuer
 * CNPJ, series, number range and justification, in that order.
 */
package br.com.rentetix.notasfiscais.validacao;

import static br.com.rentetix.shared.exceptions.TiposValidacao.*;

import br.com.rentetix.notasfiscais.modelos.Inutilizacao;
import br.com.rentetix.notasfiscais.parametros.ParametrosInutilizacao;
import br.com.rentetix.shared.exceptions.ValidacaoParametrosException;
import br.com.rentetix.shared.validacao.ValidadorParametrosServico;
import br.com.soldanex.utils.PessoasUtils;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.StringUtils;

public class ValidadorParametrosInutilizacao extends ValidadorParametrosServico {

	public void validar(ParametrosInutilizacao parametros) {
		super.validar(parametros);
		Inutilizacao inutilizacao = parametros.getInutilizacao();
		if (inutilizacao == null) {
			throw new ValidacaoParametrosException(DADOS_INUTILIZACAO_NULO);
		}
		// The year must be exactly two digits, so "07" passes and "2007" or "7" fail.
		if (inutilizacao.getAno() == null || !inutilizacao.getAno().matches("^\\d{2}$")) {
			throw new ValidacaoParametrosException(ANO_EMISSAO_INVALIDO);
		}
		// Only a CNPJ is accepted here, through isCNPJValido, unlike the broader isDocumentoValido
		// used by the other validators.
		if (!PessoasUtils.isCNPJValido(inutilizacao.getDocumento())) {
			throw new ValidacaoParametrosException(DOCUMENTO_INVALIDO);
		}
		if (!Range.between(0, 999).contains(inutilizacao.getSerie())) {
			throw new ValidacaoParametrosException(SERIE_NFE_INVALIDA);
		}
		// Numbers have a nine-digit ceiling, with both bounds inclusive.
		if (!Range.between(1, 999999999).contains(inutilizacao.getNumeroNotaFiscalInicial())) {
			throw new ValidacaoParametrosException(NUMERO_NF_INICIAL_INVALIDO);
		}
		if (!Range.between(1, 999999999).contains(inutilizacao.getNumeroNotaFiscalFinal())) {
			throw new ValidacaoParametrosException(NUMERO_NF_FINAL_INVALIDO);
		}
		// Equal bounds pass, so a single number can be voided: 10 to 10 passes, 10 to 9 fails.
		if (inutilizacao.getNumeroNotaFiscalFinal() < inutilizacao.getNumeroNotaFiscalInicial()) {
			throw new ValidacaoParametrosException(NUMERO_NF_FINAL_INFERIOR);
		}
		// Whitespace-only text fails at isBlank before its length is read. For other text,
		// surrounding spaces count toward the 15 to 255 length.
		if (StringUtils.isBlank(inutilizacao.getJustificativa())
				|| !Range.between(15, 255).contains(inutilizacao.getJustificativa().length())) {
			throw new ValidacaoParametrosException(EVENTO_JUSTIFICATIVA_INVALIDA);
		}
	}
}

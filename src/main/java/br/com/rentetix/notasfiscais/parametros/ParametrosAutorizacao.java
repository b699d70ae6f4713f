/*
 * Builds the parameters for the authorization service and derives the access key and its "NFe" id
 * from the held NotaFiscal and the inherited state, model and emission form. The NotaFiscal and
 * the inherited fields have to be set before getId or getChaveAcesso is called, or a null
 * dereference follows.
 */
package br.com.rentetix.notasfiscais.parametros;

import br.com.rentetix.notasfiscais.modelos.NotaFiscal;
import br.com.rentetix.shared.exceptions.TiposValidacao;
import br.com.rentetix.shared.exceptions.ValidacaoParametrosException;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class ParametrosAutorizacao extends ParametrosServico {

	private NotaFiscal notaFiscal;

	public ParametrosAutorizacao() {
		super(TiposServicos.AUTORIZACAO);
	}

	public String getId() {
		return "NFe" + getChaveAcesso();
	}

	public String getChaveAcesso() {

		// aaaa-MM-dd: captura os dois últimos dígitos do ano e o mês
		final Pattern datePattern = Pattern.compile("\\d{2}(\\d{2})-(\\d{2})-\\d{2}.*");
		String chaveAcesso;
		// The contingency date is used when it is non-blank, otherwise the emission date. The
		// pattern must match at the start of a value with a four-digit year, a dash and a
		// two-digit month, giving the last two year digits and the month. Anything else throws
		// DATA_EMISSAO_INVALIDA.
		final Matcher matcher = datePattern.matcher(StringUtils.isBlank(getNotaFiscal().getDataContingencia()) ? getNotaFiscal().getDataEmissao() : getNotaFiscal().getDataContingencia());
		if (matcher.find()) {
			// Concatenates the state code padded to 2 digits, year and month, the emitter document
			// stripped of non-digits, the model, the series padded to 3, the number padded to 9,
			// the emission form and the code padded to 8. leftPad only pads and never shortens
			// longer values.
			chaveAcesso = StringUtils.leftPad(String.valueOf(getEstado().getCodigoIBGE()), 2, "0") + matcher.group(1) + matcher.group(2) + getNotaFiscal().getEmitente().getDocumento().replaceAll("[^\\d]", "") + getModeloNotaFiscal().getValor() + StringUtils.leftPad(String.valueOf(getNotaFiscal().getSerie()), 3, "0") + StringUtils.leftPad(String.valueOf(getNotaFiscal().getNumeroNotaFiscal()), 9, "0") + getFormaEmissao().getValor() + StringUtils.leftPad(String.valueOf(getNotaFiscal().getCodigoNotaFiscal()), 8, "0");
			chaveAcesso += modulo11(chaveAcesso);
		}
		else {
			throw new ValidacaoParametrosException(TiposValidacao.DATA_EMISSAO_INVALIDA);
		}
		return chaveAcesso;
	}

	public NotaFiscal getNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(final NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	/**
	 * Weights the digits with 2 to 9 starting from the rightmost digit and cycling. For example,
	 * '123' gives 3*2+2*3+1*4=16, and 16 % 11 = 5, so the result is 6. Remainders 0 and 1 give 0,
	 * which keeps the check digit to a single digit.
	 */
	private int modulo11(String agregado) {
		int soma = 0;
		int peso = 2;
		for (int k = agregado.length() - 1; k >= 0; k--) {
			final char c = agregado.charAt(k);
			soma += ((c - 48) * peso++);
			if (peso == 10) {
				peso = 2;
			}
		}
		int dv = soma % 11;
		if (Arrays.asList(0, 1).contains(dv)) {
			return 0;
		}
		else {
			return 11 - dv;
		}
	}
}

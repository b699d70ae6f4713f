/*
 * Checks an authorization request and stops at the first broken rule by throwing
 * ValidacaoParametrosException with a TiposValidacao code, so callers see one error at a time.
 * validar runs the base checks and stores the nota in the notaFiscal field. It then checks the
 * header, emitente, destinatario, delivery address, authorized documents and items, and finally
 * the freight mode, in that order. The private methods read the shared field, so they depend on
 * validar having set it, and one instance must not validate two notas at the same time.
 */
package br.com.rentetix.notasfiscais.validacao;

import static br.com.rentetix.shared.exceptions.TiposValidacao.*;

import br.com.rentetix.notasfiscais.modelos.Endereco;
import br.com.rentetix.notasfiscais.modelos.Estados;
import br.com.rentetix.notasfiscais.modelos.ModelosNotaFiscal;
import br.com.rentetix.notasfiscais.modelos.NotaFiscal;
import br.com.rentetix.notasfiscais.modelos.NotaFiscalItem;
import br.com.rentetix.notasfiscais.modelos.Pessoa;
import br.com.rentetix.notasfiscais.modelos.Produto;
import br.com.rentetix.notasfiscais.parametros.ParametrosAutorizacao;
import br.com.rentetix.notasfiscais.utilitarios.Utils;
import br.com.rentetix.shared.exceptions.TiposValidacao;
import br.com.rentetix.shared.exceptions.ValidacaoParametrosException;
import br.com.rentetix.shared.validacao.ValidadorParametrosServico;
import br.com.soldanex.utils.PessoasUtils;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.StringUtils;

public class ValidadorParametrosAutorizacao extends ValidadorParametrosServico {

	/**
	 * Set by each validar call and read by the private checks; it holds the last nota validated.
	 */
	private NotaFiscal notaFiscal;

	public void validar(ParametrosAutorizacao parametros) {
		// The base class checks run first, so their failures are reported before any check
		// specific to the nota.
		super.validar(parametros);
		this.notaFiscal = parametros.getNotaFiscal();
		if (notaFiscal == null) {
			throw new ValidacaoParametrosException(NOTA_FISCAL_NULA);
		}
		validarCabecalho();
		validarEmitente(notaFiscal.getEmitente());
		validarDestinatario(notaFiscal.getDestinatario(), parametros.getModeloNotaFiscal());
		validarEntrega(notaFiscal.getEnderecoEntrega());
		validarDocumentosAutorizados();
		validarItens();
		// This runs only after the items pass, so a nota with both bad items and no freight mode
		// reports the item error.
		if (notaFiscal.getModalidadeFrete() == null) {
			throw new ValidacaoParametrosException(MODALIDADE_FRETE_NULO);
		}
	}

	private void validarCabecalho() {
		// Commons Lang Range.contains returns false for null, so a missing code reports
		// CODIGO_NOTA_FISCAL_INVALIDO. Both bounds are inclusive.
		if (!Range.between(0, 99999999).contains(notaFiscal.getCodigoNotaFiscal())) {
			throw new ValidacaoParametrosException(CODIGO_NOTA_FISCAL_INVALIDO);
		}
		// Null is tested before the range so that a missing series gets its own code instead of
		// SERIE_NFE_INVALIDA.
		if (notaFiscal.getSerie() == null) {
			throw new ValidacaoParametrosException(SERIE_NFE_NULA);
		}
		if (!Range.between(0, 999).contains(notaFiscal.getSerie())) {
			throw new ValidacaoParametrosException(SERIE_NFE_INVALIDA);
		}
		// The number must lie between 1 and 999999999; zero or null fails.
		if (!Range.between(1, 999999999).contains(notaFiscal.getNumeroNotaFiscal())) {
			throw new ValidacaoParametrosException(NUMERO_NF_INVALIDO);
		}
		if (StringUtils.isBlank(notaFiscal.getNaturezaOperacao()) || notaFiscal.getNaturezaOperacao().length() > 60) {
			throw new ValidacaoParametrosException(NATUREZA_OPERACAO_INVALIDA);
		}
		// Blank is tested first because isDataInvalida also returns true for blank input and would
		// otherwise report DATA_EMISSAO_INVALIDA.
		if (StringUtils.isBlank(notaFiscal.getDataEmissao())) {
			throw new ValidacaoParametrosException(DATA_EMISSAO_NULA);
		}
		if (Utils.isDataInvalida(notaFiscal.getDataEmissao())) {
			throw new ValidacaoParametrosException(DATA_EMISSAO_INVALIDA);
		}
		if (!StringUtils.isBlank(notaFiscal.getDataSaida()) && Utils.isDataInvalida(notaFiscal.getDataSaida())) {
			throw new ValidacaoParametrosException(DATA_SAIDA_INVALIDA);
		}
		// The contingency fields are checked only when a contingency date is given. The
		// justification must then be 15 to 256 characters long: 14 characters fail and 15 pass.
		if (!StringUtils.isBlank(notaFiscal.getDataContingencia())) {
			if (Utils.isDataInvalida(notaFiscal.getDataContingencia())) {
				throw new ValidacaoParametrosException(DATA_CONTINGENCIA_INVALIDA);
			}
			if (notaFiscal.getJustificativaContingencia() == null
					|| !Range.between(15, 256).contains(notaFiscal.getJustificativaContingencia().length())) {
				throw new ValidacaoParametrosException(JUSTIFICATIVA_CONTINGENCIA_INVALIDA);
			}
		}
		if (notaFiscal.getTiposDocumentoFiscal() == null) {
			throw new ValidacaoParametrosException(TIPO_DOCUMENTO_FISCAL_INVALIDO);
		}
		if (notaFiscal.getDestinoOperacao() == null) {
			throw new ValidacaoParametrosException(DESTINO_OPERACAO_INVALIDO);
		}
		if (notaFiscal.getFormatoDanfe() == null) {
			throw new ValidacaoParametrosException(FORMATO_DANFE_INVALIDO);
		}
		if (notaFiscal.getFinalidade() == null) {
			throw new ValidacaoParametrosException(FINALIDADE_INVALIDA);
		}
		if (notaFiscal.isConsumidorFinal() == null) {
			throw new ValidacaoParametrosException(CONSUMIDOR_FINAL_INVALIDO);
		}
		if (notaFiscal.getFormaAtendimento() == null) {
			throw new ValidacaoParametrosException(FORMA_ATENDIMENTO_INVALIDA);
		}
		// The length must be 1 to 20 inclusive, so an empty string fails as well as null.
		if (notaFiscal.getVersaoProcesso() == null || !Range.between(1, 20).contains(notaFiscal.getVersaoProcesso().length())) {
			throw new ValidacaoParametrosException(VERSAO_PROCESSO_INVALIDO);
		}
	}

	private void validarEmitente(Pessoa emitente) {
		// A null emitente is reported as a missing document, since that is the first field
		// checked.
		if (emitente == null || StringUtils.isBlank(emitente.getDocumento())) {
			throw new ValidacaoParametrosException(EMITENTE_DOCUMENTO_NULO);
		}
		if (!PessoasUtils.isDocumentoValido(emitente.getDocumento())) {
			throw new ValidacaoParametrosException(EMITENTE_DOCUMENTO_INVALIDO);
		}
		validarTexto(emitente.getNome(), 2, 60, EMITENTE_NOME_NULO, EMITENTE_NOME_INVALIDO);
		// Optional. A blank nickname passes whatever its length; otherwise it may have at most 60
		// characters.
		if (!StringUtils.isBlank(emitente.getApelido()) && emitente.getApelido().length() > 60) {
			throw new ValidacaoParametrosException(EMITENTE_APELIDO_INVALIDO);
		}
		if (StringUtils.isBlank(emitente.getIe())) {
			throw new ValidacaoParametrosException(EMITENTE_IE_NULA);
		}
		// Accepts either 2 to 14 digits or exactly the uppercase word ISENTO; lowercase letters or
		// punctuation fail.
		if (!emitente.getIe().matches("^(?:\\d{2,14}|ISENTO)$")) {
			throw new ValidacaoParametrosException(EMITENTE_IE_INVALIDA);
		}
		if (!StringUtils.isBlank(emitente.getIest()) && !emitente.getIest().matches("^\\d{2,14}$")) {
			throw new ValidacaoParametrosException(EMITENTE_IE_SUBSTITUICAO_INVALIDA);
		}
		if (emitente.getCrt() == null) {
			throw new ValidacaoParametrosException(EMITENTE_CRT_NULO);
		}
		Endereco endereco = emitente.getEndereco();
		// A missing address is reported as a missing logradouro.
		if (endereco == null) {
			throw new ValidacaoParametrosException(EMITENTE_LOGRADOURO_NULO);
		}
		validarTexto(endereco.getLogradouro(), 2, 60, EMITENTE_LOGRADOURO_NULO, EMITENTE_LOGRADOURO_INVALIDO);
		validarTexto(endereco.getNumero(), 1, 60, EMITENTE_LOGRADOURO_NRO_NULO, EMITENTE_LOGRADOURO_INVALIDO);
		validarTexto(endereco.getBairro(), 2, 60, EMITENTE_BAIRRO_NULO, EMITENTE_BAIRRO_INVALIDO);
		if (endereco.getMunicipio() == null) {
			throw new ValidacaoParametrosException(EMITENTE_MUNICIPIO_NULO);
		}
		if (endereco.getMunicipio().getCodigo() == null) {
			throw new ValidacaoParametrosException(EMITENTE_MUNICIPIO_CODIGO_NULO);
		}
		// The decimal text of the code must have 7 characters: 1234567 passes and 123456 fails.
		if (String.valueOf(endereco.getMunicipio().getCodigo()).length() != 7) {
			throw new ValidacaoParametrosException(EMITENTE_MUNICIPIO_CODIGO_INVALIDO);
		}
		validarTexto(endereco.getMunicipio().getNome(), 2, 60, EMITENTE_MUNICIPIO_NOME_NULO, EMITENTE_MUNICIPIO_NOME_INVALIDO);
		// EX is refused for the emitente, unlike the destinatario rule below.
		if (endereco.getEstado() == null || endereco.getEstado() == Estados.EX) {
			throw new ValidacaoParametrosException(EMITENTE_ESTADO_INVALIDO);
		}
		if (endereco.getCep() == null) {
			throw new ValidacaoParametrosException(EMITENTE_CEP_NULO);
		}
		// Non-digits are stripped first, so a hyphen or dots are allowed as long as 8 digits
		// remain.
		if (endereco.getCep().replaceAll("[^\\d]", "").length() != 8) {
			throw new ValidacaoParametrosException(EMITENTE_CEP_TAMANHO_INVALIDO);
		}
	}

	private void validarDestinatario(Pessoa destinatario, ModelosNotaFiscal modelo) {
		// Only NFE requires a destinatario, and its absence is reported as DESTINATARIO_NOME_NULO.
		// Other models skip all destinatario checks when there is none.
		if (destinatario == null) {
			if (modelo == ModelosNotaFiscal.NFE) {
				throw new ValidacaoParametrosException(DESTINATARIO_NOME_NULO);
			}
			return;
		}
		// A destinatario is foreign only when both the address and the pais exist and isBrasil is
		// false. A null pais, or a pais without codigo, counts as domestic.
		boolean estrangeiro = destinatario.getEndereco() != null && destinatario.getEndereco().getPais() != null
				&& !destinatario.getEndereco().getPais().isBrasil();
		if (estrangeiro) {
			// A foreign document is optional, and only its length of 5 to 20 is checked. A
			// domestic document is required and must pass PessoasUtils.isDocumentoValido.
			if (destinatario.getDocumento() != null && !Range.between(5, 20).contains(destinatario.getDocumento().length())) {
				throw new ValidacaoParametrosException(DESTINATARIO_DOCUMENTO_ESTRANGEIRO_INVALIDO);
			}
		} else {
			if (StringUtils.isBlank(destinatario.getDocumento())) {
				throw new ValidacaoParametrosException(DESTINATARIO_DOCUMENTO_NULO);
			}
			if (!PessoasUtils.isDocumentoValido(destinatario.getDocumento())) {
				throw new ValidacaoParametrosException(DESTINATARIO_DOCUMENTO_INVALIDO);
			}
		}
		// Outside NFE, the name is checked only when it is not empty. A name made only of spaces
		// is not empty, so it reaches validarTexto and fails as DESTINATARIO_NOME_NULO.
		if (modelo == ModelosNotaFiscal.NFE || !StringUtils.isEmpty(destinatario.getNome())) {
			validarTexto(destinatario.getNome(), 2, 60, DESTINATARIO_NOME_NULO, DESTINATARIO_NOME_INVALIDO);
		}
		// The email needs one @, no whitespace and at least one dot after the @. A blank email is
		// allowed.
		if (!StringUtils.isBlank(destinatario.getEmail()) && !destinatario.getEmail().matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) {
			throw new ValidacaoParametrosException(DESTINATARIO_EMAIL_INVALIDO);
		}
		if (!StringUtils.isBlank(destinatario.getSuframa()) && !Range.between(8, 9).contains(destinatario.getSuframa().length())) {
			throw new ValidacaoParametrosException(DESTINATARIO_SUFRAMA_INVALIDO);
		}
		// The remaining checks, covering the indicator, the IE and the full address, apply only to
		// NFE.
		if (modelo != ModelosNotaFiscal.NFE) {
			return;
		}
		if (destinatario.getIndicadorIE() == null) {
			throw new ValidacaoParametrosException(DESTINATARIO_IND_IE_NULO);
		}
		// Unlike the emitente rule, only 2 to 14 digits are accepted here, so ISENTO fails.
		if (!StringUtils.isBlank(destinatario.getIe()) && !destinatario.getIe().matches("^\\d{2,14}$")) {
			throw new ValidacaoParametrosException(DESTINATARIO_IE_INVALIDA);
		}
		Endereco endereco = destinatario.getEndereco();
		if (endereco == null) {
			throw new ValidacaoParametrosException(DESTINATARIO_LOGRADOURO_NULO);
		}
		validarTexto(endereco.getLogradouro(), 2, 60, DESTINATARIO_LOGRADOURO_NULO, DESTINATARIO_LOGRADOURO_INVALIDO);
		validarTexto(endereco.getNumero(), 1, 60, DESTINATARIO_LOGRADOURO_NRO_NULO, DESTINATARIO_LOGRADOURO_NRO_INVALIDO);
		validarTexto(endereco.getBairro(), 2, 60, DESTINATARIO_BAIRRO_NULO, DESTINATARIO_BAIRRO_INVALIDO);
		if (endereco.getMunicipio() == null || endereco.getMunicipio().getCodigo() == null) {
			throw new ValidacaoParametrosException(DESTINATARIO_MUNICIPIO_CODIGO_NULO);
		}
		// The 7-character code rule applies only to domestic addresses.
		if (!estrangeiro && String.valueOf(endereco.getMunicipio().getCodigo()).length() != 7) {
			throw new ValidacaoParametrosException(DESTINATARIO_MUNICIPIO_CODIGO_INVALIDO);
		}
		validarTexto(endereco.getMunicipio().getNome(), 2, 60, DESTINATARIO_MUNICIPIO_NOME_NULO, DESTINATARIO_MUNICIPIO_NOME_INVALIDO);
		// The estado must be EX exactly when the destinatario is foreign. A foreign destinatario
		// with another estado gives true != false, and a domestic one with EX gives false != true;
		// both throw.
		if (endereco.getEstado() == null || (estrangeiro != (endereco.getEstado() == Estados.EX))) {
			throw new ValidacaoParametrosException(DESTINATARIO_ESTADO_INVALIDO);
		}
		// The CEP is required only for domestic addresses, and the error code depends on whether
		// it is null or has the wrong length.
		if (!estrangeiro && (endereco.getCep() == null || endereco.getCep().replaceAll("[^\\d]", "").length() != 8)) {
			throw new ValidacaoParametrosException(endereco.getCep() == null ? DESTINATARIO_CEP_NULO : DESTINATARIO_CEP_TAMANHO_INVALIDO);
		}
	}

	private void validarEntrega(Endereco entrega) {
		// The delivery address is optional. When present, its estado only needs to be non-null, so
		// EX is accepted.
		if (entrega == null) {
			return;
		}
		validarTexto(entrega.getLogradouro(), 2, 60, ENTREGA_LOGRADOURO_NULO, ENTREGA_LOGRADOURO_INVALIDO);
		validarTexto(entrega.getNumero(), 1, 60, ENTREGA_LOGRADOURO_NRO_NULO, ENTREGA_LOGRADOURO_NRO_INVALIDO);
		validarTexto(entrega.getBairro(), 2, 60, ENTREGA_BAIRRO_NULO, ENTREGA_BAIRRO_INVALIDO);
		if (entrega.getMunicipio() == null || entrega.getMunicipio().getCodigo() == null) {
			throw new ValidacaoParametrosException(ENTREGA_MUNICIPIO_CODIGO_NULO);
		}
		if (String.valueOf(entrega.getMunicipio().getCodigo()).length() != 7) {
			throw new ValidacaoParametrosException(ENTREGA_MUNICIPIO_CODIGO_INVALIDO);
		}
		validarTexto(entrega.getMunicipio().getNome(), 2, 60, ENTREGA_MUNICIPIO_NOME_NULO, ENTREGA_MUNICIPIO_NOME_INVALIDO);
		if (entrega.getEstado() == null) {
			throw new ValidacaoParametrosException(ENTREGA_ESTADO_INVALIDO);
		}
	}

	private void validarDocumentosAutorizados() {
		if (notaFiscal.getDocumentosAutorizados() == null) {
			return;
		}
		// An empty list passes. A list with more than 10 entries fails before any entry is
		// checked.
		if (notaFiscal.getDocumentosAutorizados().size() > 10) {
			throw new ValidacaoParametrosException(DOCUMENTO_AUTORIZADO_LIMITE);
		}
		for (String documento : notaFiscal.getDocumentosAutorizados()) {
			if (!PessoasUtils.isDocumentoValido(documento)) {
				throw new ValidacaoParametrosException(DOCUMENTO_AUTORIZADO_INVALIDO);
			}
		}
	}

	private void validarItens() {
		// A nota must have between 1 and 990 items inclusive.
		if (notaFiscal.getItens() == null || notaFiscal.getItens().isEmpty()) {
			throw new ValidacaoParametrosException(ITENS_NULO);
		}
		if (notaFiscal.getItens().size() > 990) {
			throw new ValidacaoParametrosException(ITENS_LIMITE);
		}
		for (NotaFiscalItem item : notaFiscal.getItens()) {
			Produto produto = item.getProduto();
			// A missing product is reported as a missing product code.
			if (produto == null) {
				throw new ValidacaoParametrosException(PRODUTO_CODIGO_NULO);
			}
			validarTexto(produto.getCodigo(), 1, 60, PRODUTO_CODIGO_NULO, PRODUTO_CODIGO_INVALIDO);
			validarTexto(produto.getNome(), 1, 120, PRODUTO_NOME_NULO, PRODUTO_NOME_INVALIDO);
			if (StringUtils.isBlank(produto.getNcm())) {
				throw new ValidacaoParametrosException(PRODUTO_NCM_NULO);
			}
			// The NCM must be exactly 8 digits, with no separators.
			if (!produto.getNcm().matches("^\\d{8}$")) {
				throw new ValidacaoParametrosException(PRODUTO_NCM_INVALIDO);
			}
			if (!StringUtils.isBlank(produto.getCest()) && !produto.getCest().matches("^\\d{7}$")) {
				throw new ValidacaoParametrosException(PRODUTO_CEST_INVALIDO);
			}
			if (StringUtils.isBlank(produto.getCfop())) {
				throw new ValidacaoParametrosException(PRODUTO_CFOP_NULO);
			}
			// The CFOP must be four digits whose first is 1, 2, 3, 5, 6 or 7: 5102 passes, while
			// 4102 or 8102 fail.
			if (!produto.getCfop().matches("^[1-35-7]\\d{3}$")) {
				throw new ValidacaoParametrosException(PRODUTO_CFOP_INVALIDO);
			}
			validarTexto(produto.getUnidadeMedida(), 1, 6, PRODUTO_UNIDADE_MEDIDA_NULA, PRODUTO_UNIDADE_MEDIDA_INVALIDA);
			// Only the presence of the two values is checked.
			if (produto.getValorUnitario() == null) {
				throw new ValidacaoParametrosException(PRODUTO_VALOR_UNITARIO_NULO);
			}
			if (produto.getValorTotal() == null) {
				throw new ValidacaoParametrosException(PRODUTO_VALOR_TOTAL_NULO);
			}
			// Exactly one of ICMS and ISSQN must be set: neither gives PRODUTO_IMPOSTO_NULO, and
			// both give PRODUTO_IMPOSTO_INVALIDO.
			if (item.getIcms() == null && item.getIssqn() == null) {
				throw new ValidacaoParametrosException(PRODUTO_IMPOSTO_NULO);
			}
			if (item.getIcms() != null && item.getIssqn() != null) {
				throw new ValidacaoParametrosException(PRODUTO_IMPOSTO_INVALIDO);
			}
			// An ICMS block must carry both cstCsosn and origem.
			if (item.getIcms() != null && item.getIcms().getCstCsosn() == null) {
				throw new ValidacaoParametrosException(PRODUTO_ICMS_CSTCSOSN_NULO);
			}
			if (item.getIcms() != null && item.getIcms().getOrigem() == null) {
				throw new ValidacaoParametrosException(PRODUTO_ICMS_ORIGEM_NULA);
			}
		}
	}

	private void validarTexto(String texto, int minimo, int maximo, TiposValidacao nulo, TiposValidacao invalido) {
		// Blank is tested before length, so when minimo is 1 the invalido code fires only above
		// maximo.
		if (StringUtils.isBlank(texto)) {
			throw new ValidacaoParametrosException(nulo);
		}
		// The length counts surrounding spaces: with minimo 2, "A" fails but " A " passes with
		// length 3.
		if (!Range.between(minimo, maximo).contains(texto.length())) {
			throw new ValidacaoParametrosException(invalido);
		}
	}
}

/*
 * Checks the parameters of a manifest authorization request and throws
 * ValidacaoParametrosException with a specific validation type at the first rule that fails.
 * validar runs the shared checks of ValidadorParametrosServico, stores the manifest in a field,
 * then checks the header, emitter, referenced keys, vehicle, trailers and insurance in that order.
 * Every private check reads the stored manifest instead of taking an argument. Nothing is
 * returned, so a call that ends normally means every rule passed.
 */
package br.com.rentetix.manifestosDocumentosFiscais.validacao;

import static br.com.rentetix.shared.exceptions.TiposValidacao.*;

import br.com.rentetix.manifestosDocumentosFiscais.modelos.ManifestoDocumentoFiscal;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosAutorizacao;
import br.com.rentetix.notasfiscais.modelos.Estados;
import br.com.soldanex.utils.PessoasUtils;
import br.com.rentetix.notasfiscais.utilitarios.Utils;
import br.com.rentetix.shared.exceptions.ValidacaoParametrosException;
import br.com.rentetix.shared.validacao.ValidadorParametrosServico;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.StringUtils;

public class ValidadorParametrosAutorizacao extends ValidadorParametrosServico {

	/**
	 * Manifest of the current validar call. The private checks read it, so they only make sense
	 * after validar has assigned it, and one instance holds one manifest at a time.
	 */
	private ManifestoDocumentoFiscal manifestoDocumentoFiscal;

	/**
	 * The first failing rule ends the call, so the order of the group calls decides which error a
	 * caller sees when several fields are wrong.
	 */
	public void validar(ParametrosAutorizacao parametros) {
		super.validar(parametros);
		this.manifestoDocumentoFiscal = parametros.getManifestoDocumentoFiscal();
		// This null check has to come before the groups below, since each of them dereferences the
		// field without checking it again.
		if (this.manifestoDocumentoFiscal == null) {
			throw new ValidacaoParametrosException(NOTA_FISCAL_NULA);
		}
		this.validarCabecalho();
		this.validarEmitente();
		this.validarNotasReferenciadas();
		this.validarVeiculo();
		this.validarReboques();
		this.validarSeguro();
	}

	private void validarCabecalho() {
		this.validarCodigomanifestoDocumentoFiscal();
		this.validarSerieNFe();
		this.validarNumeromanifestoDocumentoFiscal();
		this.validarDataEmissao();
		this.validarVersaoProcesso();
	}

	/**
	 * Range.between includes both ends, so codes 0 through 99999999 pass. A null value fails
	 * because Range.contains returns false for null.
	 */
	private void validarCodigomanifestoDocumentoFiscal() {
		Range<Integer> range = Range.between(0, 99999999);
		if (!range.contains(this.manifestoDocumentoFiscal.getCodigoNotaFiscal())) {
			throw new ValidacaoParametrosException(CODIGO_NOTA_FISCAL_INVALIDO);
		}
	}

	/**
	 * A null series gets the same validation type as an out-of-range one. Accepted series run from
	 * 0 to 889, so 889 passes and 890 fails.
	 */
	private void validarSerieNFe() {
		if (this.manifestoDocumentoFiscal.getSerie() == null) {
			throw new ValidacaoParametrosException(SERIE_NFE_INVALIDA);
		}
		Range<Integer> series = Range.between(0, 889);
		if (!series.contains(this.manifestoDocumentoFiscal.getSerie())) {
			throw new ValidacaoParametrosException(SERIE_NFE_INVALIDA);
		}
	}

	/**
	 * Unlike the code, the number starts at 1: 0 is rejected, and 1 through 99999999 pass.
	 */
	private void validarNumeromanifestoDocumentoFiscal() {
		Range<Integer> range = Range.between(1, 99999999);
		if (!range.contains(this.manifestoDocumentoFiscal.getNumero())) {
			throw new ValidacaoParametrosException(NUMERO_NF_INVALIDO);
		}
	}

	private void validarDataEmissao() {
		if (Utils.isDataInvalida(this.manifestoDocumentoFiscal.getDataEmissao())) {
			throw new ValidacaoParametrosException(DATA_EMISSAO_INVALIDA);
		}
	}

	/**
	 * Only the length of the process version text is checked, 1 to 20 characters, and its content
	 * is not inspected. So "x" passes and a 21-character string fails.
	 */
	private void validarVersaoProcesso() {
		if (this.manifestoDocumentoFiscal.getVersaoProcesso() == null) {
			throw new ValidacaoParametrosException(VERSAO_PROCESSO_INVALIDO);
		}
		Range<Integer> range = Range.between(1, 20);
		if (!range.contains(this.manifestoDocumentoFiscal.getVersaoProcesso().length())) {
			throw new ValidacaoParametrosException(VERSAO_PROCESSO_INVALIDO);
		}
	}

	/**
	 * A null list means there are no referenced documents and is accepted. An empty list also
	 * passes, because the loop never runs. Each element present must be a 44-digit access key.
	 */
	private void validarNotasReferenciadas() {
		if (this.manifestoDocumentoFiscal.getNfes() == null) {
			return;
		}
		for (String chaveAcesso : this.manifestoDocumentoFiscal.getNfes()) {
			this.validarChaveAcessoNotaReferenciada(chaveAcesso);
		}
	}

	private void validarChaveAcessoNotaReferenciada(String chaveAcesso) {
		// isBlank runs first, so a null key gets the same validation type instead of reaching
		// matches, which would throw NullPointerException. The pattern then requires exactly 44
		// digits, so a 43-digit key or one containing spaces fails.
		if (StringUtils.isBlank(chaveAcesso) || !chaveAcesso.matches("^[\\d]{44}$")) {
			throw new ValidacaoParametrosException(NOTA_REFERENCIADA_CHAVE_ACESSO_INVALIDA);
		}
	}

	/**
	 * Insurance is optional, and with no seguro the four checks below are skipped. Once it is
	 * present, the responsible party, insurer, policy and endorsement are all required.
	 */
	private void validarSeguro() {
		if (this.manifestoDocumentoFiscal.getSeguro() == null) {
			return;
		}
		this.validarResponsavelSeguro();
		this.validarSeguradoraSeguro();
		this.validarApoliceSeguro();
		this.validarAverbacaoSeguro();
	}

	private void validarResponsavelSeguro() {
		if (this.manifestoDocumentoFiscal.getSeguro().getResponsavel() == null) {
			throw new ValidacaoParametrosException(SEGURO_RESPONSAVEL_NAO_INFORMADO);
		}
		// Non-digits are stripped before the document check, so a punctuated value such as
		// "12.345.678/0001-90" reaches isDocumentoValido as its 14 digits.
		if (this.manifestoDocumentoFiscal.getSeguro().getResponsavelDocumento() == null || !PessoasUtils.isDocumentoValido(this.manifestoDocumentoFiscal.getSeguro().getResponsavelDocumento().replaceAll("[^\\d]", ""))) {
			throw new ValidacaoParametrosException(SEGURO_RESPONSAVEL_DOCUMENTO_INVALIDO);
		}
	}

	private void validarSeguradoraSeguro() {
		if (this.manifestoDocumentoFiscal.getSeguro().getSeguradora() == null) {
			throw new ValidacaoParametrosException(SEGURO_SEGURADORA_NAO_INFORMADO);
		}
		// The insurer's document is stripped to digits the same way as the responsible party's.
		if (this.manifestoDocumentoFiscal.getSeguro().getSeguradora().getDocumento() == null || !PessoasUtils.isDocumentoValido(this.manifestoDocumentoFiscal.getSeguro().getSeguradora().getDocumento().replaceAll("[^\\d]", ""))) {
			throw new ValidacaoParametrosException(SEGURO_SEGURADORA_DOCUMENTO_INVALIDO);
		}
	}

	private void validarApoliceSeguro() {
		// The policy must be non-blank and at most 20 characters, so a 21-character policy fails.
		// Length is counted on the raw string, spaces included.
		if (StringUtils.isBlank(this.manifestoDocumentoFiscal.getSeguro().getApolice()) || this.manifestoDocumentoFiscal.getSeguro().getApolice().length() > 20) {
			throw new ValidacaoParametrosException(SEGURO_APOLICE_INVALIDO);
		}
	}

	private void validarAverbacaoSeguro() {
		// The endorsement follows the same rule with a 40-character limit.
		if (StringUtils.isBlank(this.manifestoDocumentoFiscal.getSeguro().getAverbacao()) || this.manifestoDocumentoFiscal.getSeguro().getAverbacao().length() > 40) {
			throw new ValidacaoParametrosException(SEGURO_AVERBACAO_INVALIDO);
		}
	}

	/**
	 * A vehicle is mandatory, with a non-blank plate and a non-null tare. The tare's value itself
	 * is not range-checked.
	 */
	private void validarVeiculo() {
		if (this.manifestoDocumentoFiscal.getVeiculo() == null) {
			throw new ValidacaoParametrosException(VEICULO_OBRIGATORIO);
		}
		if (StringUtils.isBlank(this.manifestoDocumentoFiscal.getVeiculo().getPlaca())) {
			throw new ValidacaoParametrosException(VEICULO_PLACA_OBRIGATORIO);
		}
		if (this.manifestoDocumentoFiscal.getVeiculo().getTara() == null) {
			throw new ValidacaoParametrosException(VEICULO_TARA_OBRIGATORIO);
		}
	}

	/**
	 * Trailers are optional. Up to 3 pass and a fourth fails, and the individual trailers are not
	 * inspected.
	 */
	private void validarReboques() {
		if (this.manifestoDocumentoFiscal.getReboques() == null || this.manifestoDocumentoFiscal.getReboques().isEmpty()) {
			return;
		}
		if (this.manifestoDocumentoFiscal.getReboques().size() > 3) {
			throw new ValidacaoParametrosException(VEICULO_REBOQUES_NUMERO_MAXIMO_EXCEDIDO);
		}
	}

	/**
	 * Emitter checks run in this order: document, name, nickname, address, state registration.
	 */
	private void validarEmitente() {
		this.validarDocumentoEmitente();
		this.validarNomeEmitente();
		this.validarApelidoEmitente();
		this.validarEnderecoEmitente();
		this.validarIeEmitente();
	}

	private void validarEnderecoEmitente() {
		this.validarLogradouroEmitente();
		this.validarNumeroEnderecoEmitente();
		this.validarComplementoEnderecoEmitente();
		this.validarBairroEmitente();
		// This has to run before validarNomeMunicipioEmitente, because only it rejects a null
		// municipality, and the name check dereferences the municipality directly.
		this.validarCodigoMunicipioEmitente();
		this.validarNomeMunicipioEmitente();
		this.validarEstadoEmitente();
		this.validarCepEmitente();
		this.validarTelefoneContatoEnderecoEmitente();
	}

	private void validarLogradouroEmitente() {
		if (StringUtils.isBlank(this.manifestoDocumentoFiscal.getEmitente().getEndereco().getLogradouro())) {
			throw new ValidacaoParametrosException(EMITENTE_LOGRADOURO_NULO);
		}
		// The street must be 2 to 60 characters long, counted on the raw string.
		Range<Integer> range = Range.between(2, 60);
		if (!range.contains(this.manifestoDocumentoFiscal.getEmitente().getEndereco().getLogradouro().length())) {
			throw new ValidacaoParametrosException(EMITENTE_LOGRADOURO_INVALIDO);
		}
	}
	private void validarNumeroEnderecoEmitente() {
		if (StringUtils.isBlank(this.manifestoDocumentoFiscal.getEmitente().getEndereco().getNumero())) {
			throw new ValidacaoParametrosException(EMITENTE_LOGRADOURO_NRO_NULO);
		}
		// The number may be as short as one character, such as "S", and at most 60.
		Range<Integer> range = Range.between(1, 60);
		if (!range.contains(this.manifestoDocumentoFiscal.getEmitente().getEndereco().getNumero().length())) {
			throw new ValidacaoParametrosException(EMITENTE_LOGRADOURO_INVALIDO);
		}
	}

	private void validarComplementoEnderecoEmitente() {
		// The complement is optional, so a null or blank value skips the check. Otherwise it may
		// have at most 60 characters.
		if (StringUtils.isBlank(this.manifestoDocumentoFiscal.getEmitente().getEndereco().getComplemento())) {
			return;
		}
		Range<Integer> range = Range.between(1, 60);
		if (!range.contains(this.manifestoDocumentoFiscal.getEmitente().getEndereco().getComplemento().length())) {
			throw new ValidacaoParametrosException(EMITENTE_LOGRADOURO_COMPLEMENTO_INVALIDO);
		}
	}

	private void validarBairroEmitente() {
		if (StringUtils.isBlank(this.manifestoDocumentoFiscal.getEmitente().getEndereco().getBairro())) {
			throw new ValidacaoParametrosException(EMITENTE_BAIRRO_NULO);
		}
		// The district has the same 2 to 60 character rule as the street.
		Range<Integer> range = Range.between(2, 60);
		if (!range.contains(this.manifestoDocumentoFiscal.getEmitente().getEndereco().getBairro().length())) {
			throw new ValidacaoParametrosException(EMITENTE_BAIRRO_INVALIDO);
		}
	}

	private void validarCodigoMunicipioEmitente() {
		if (this.manifestoDocumentoFiscal.getEmitente().getEndereco().getMunicipio() == null) {
			throw new ValidacaoParametrosException(EMITENTE_MUNICIPIO_NULO);
		}
		if (this.manifestoDocumentoFiscal.getEmitente().getEndereco().getMunicipio().getCodigo() == null) {
			throw new ValidacaoParametrosException(EMITENTE_MUNICIPIO_CODIGO_NULO);
		}
		// The code is judged by the digit count of its decimal text: 3550308 has 7 digits and
		// passes, while 123456 has 6 and fails.
		if (Integer.toString(this.manifestoDocumentoFiscal.getEmitente().getEndereco().getMunicipio().getCodigo().intValue()).length() != 7) {
			throw new ValidacaoParametrosException(EMITENTE_MUNICIPIO_CODIGO_INVALIDO);
		}
	}

	private void validarNomeMunicipioEmitente() {
		if (StringUtils.isBlank(this.manifestoDocumentoFiscal.getEmitente().getEndereco().getMunicipio().getNome())) {
			throw new ValidacaoParametrosException(EMITENTE_MUNICIPIO_NOME_NULO);
		}
		Range<Integer> range = Range.between(2, 60);
		if (!range.contains(this.manifestoDocumentoFiscal.getEmitente().getEndereco().getMunicipio().getNome().length())) {
			throw new ValidacaoParametrosException(EMITENTE_MUNICIPIO_NOME_INVALIDO);
		}
	}

	private void validarEstadoEmitente() {
		// A null state or the EX constant of Estados is rejected, and every other constant passes.
		if (this.manifestoDocumentoFiscal.getEmitente().getEndereco().getEstado() == null || this.manifestoDocumentoFiscal.getEmitente().getEndereco().getEstado() == Estados.EX) {
			throw new ValidacaoParametrosException(EMITENTE_ESTADO_INVALIDO);
		}
	}

	private void validarCepEmitente() {
		if (this.manifestoDocumentoFiscal.getEmitente().getEndereco().getCep() == null) {
			throw new ValidacaoParametrosException(EMITENTE_CEP_NULO);
		}
		// Separators are dropped before counting, so "01310-100" becomes "01310100" with 8 digits
		// and passes. Null is caught first, since replaceAll on null would throw.
		if (this.manifestoDocumentoFiscal.getEmitente().getEndereco().getCep().replaceAll("[^\\d]", "").length() != 8) {
			throw new ValidacaoParametrosException(EMITENTE_CEP_TAMANHO_INVALIDO);
		}
	}

	private void validarTelefoneContatoEnderecoEmitente() {
		String telefoneContato = this.manifestoDocumentoFiscal.getEmitente().getEndereco().getTelefoneContato();
		// The phone is optional. When present it must have 6 to 14 digits after non-digits are
		// removed, so "(11) 3456-7890" counts 10 digits and passes.
		if (StringUtils.isBlank(telefoneContato)) {
			return;
		}
		Range<Integer> range = Range.between(6, 14);
		if (!range.contains(telefoneContato.replaceAll("[^\\d]", "").length())) {
			throw new ValidacaoParametrosException(EMITENTE_TELEFONE_CONTATO_INVALIDO);
		}
	}

	private void validarDocumentoEmitente() {
		if (StringUtils.isBlank(this.manifestoDocumentoFiscal.getEmitente().getDocumento())) {
			throw new ValidacaoParametrosException(EMITENTE_DOCUMENTO_NULO);
		}
		// Unlike the insurance documents, the emitter document is passed as given, without digit
		// stripping, and goes to isCNPJValido instead of isDocumentoValido.
		if (!PessoasUtils.isCNPJValido(this.manifestoDocumentoFiscal.getEmitente().getDocumento())) {
			throw new ValidacaoParametrosException(EMITENTE_DOCUMENTO_INVALIDO);
		}
	}

	private void validarNomeEmitente() {
		if (StringUtils.isBlank(this.manifestoDocumentoFiscal.getEmitente().getNome())) {
			throw new ValidacaoParametrosException(EMITENTE_NOME_NULO);
		}
		Range<Integer> range = Range.between(2, 60);
		if (!range.contains(this.manifestoDocumentoFiscal.getEmitente().getNome().length())) {
			throw new ValidacaoParametrosException(EMITENTE_NOME_INVALIDO);
		}
	}

	private void validarApelidoEmitente() {
		// The nickname is optional. A blank value is skipped, otherwise it may have 1 to 60
		// characters.
		if (StringUtils.isBlank(this.manifestoDocumentoFiscal.getEmitente().getApelido())) {
			return;
		}
		Range<Integer> range = Range.between(1, 60);
		if (!range.contains(this.manifestoDocumentoFiscal.getEmitente().getApelido().length())) {
			throw new ValidacaoParametrosException(EMITENTE_APELIDO_INVALIDO);
		}
	}

	private void validarIeEmitente() {
		if (StringUtils.isBlank(this.manifestoDocumentoFiscal.getEmitente().getIe())) {
			throw new ValidacaoParametrosException(EMITENTE_IE_NULA);
		}
		// Accepts 2 to 14 digits or the literal ISENTO in upper case: "12" passes, while "1" and
		// "isento" fail.
		if (!this.manifestoDocumentoFiscal.getEmitente().getIe().matches("^(?:\\d{2,14}|ISENTO)$")) {
			throw new ValidacaoParametrosException(EMITENTE_IE_INVALIDA);
		}
	}
}

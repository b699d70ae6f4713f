/*
 * Validates an authorization request and its batch of RPS records field by field. It throws
 * ValidacaoParametrosException with a specific TiposValidacao code at the first rule that fails.
 * validar runs the inherited checks, stores the request and its batch in fields, checks the batch,
 * then runs one pass per rule over every RPS in the list. Because the passes are grouped by field
 * rather than by RPS, the error reported is for the first failing rule in the fixed call order,
 * not for the first bad RPS. The stored fields are per-instance state, so concurrent validar calls
 * on one instance would overwrite each other's request.
 */
package br.com.rentetix.nfse.geracaoxml;

import br.com.rentetix.nfse.modelos.LoteRps;
import br.com.rentetix.nfse.modelos.Rps;
import br.com.rentetix.nfse.parametros.ParametrosAutorizacao;
import br.com.rentetix.notasfiscais.modelos.Estados;
import br.com.rentetix.notasfiscais.modelos.ModelosNotaFiscal;
import br.com.rentetix.notasfiscais.modelos.Pais;
import br.com.soldanex.utils.PessoasUtils;
import br.com.rentetix.notasfiscais.utilitarios.Utils;
import br.com.rentetix.shared.exceptions.TiposValidacao;
import br.com.rentetix.shared.exceptions.ValidacaoParametrosException;
import br.com.rentetix.shared.validacao.ValidadorParametrosServico;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.StringUtils;

public class ValidadorParametrosAutorizacao extends ValidadorParametrosServico{

	/**
	 * Set in validar and read by every per-field check, so those checks assume validar has already
	 * stored a non-null batch with a non-empty list.
	 */
	private LoteRps loteRps;
	/**
	 * Kept so the recipient checks can read the invoice model, which decides whether several
	 * recipient fields are required.
	 */
	private ParametrosAutorizacao parametrosAutorizacao;

	public void validar(ParametrosAutorizacao parametrosAutorizacao){

		// The inherited checks run before anything is stored, so a request they reject never
		// reaches the fields.
		super.validar(parametrosAutorizacao);
		this.parametrosAutorizacao = parametrosAutorizacao;

		// The assignment inside the condition both stores the batch in the field and null-checks
		// it.
		if((loteRps = parametrosAutorizacao.getLoteRPS()) == null)
			throw new ValidacaoParametrosException(TiposValidacao.NOTA_FISCAL_NULA);

		// Batch checks must come first: the RPS loops iterate getListaRPS() and would fail on a
		// null list, and an empty list is rejected here with its own code.
		validarLoteRps();
		validarRPS();

	}

	private void validarLoteRps() {
		if(loteRps.getNumeroLote() == null)
			throw new ValidacaoParametrosException(TiposValidacao.RPS_NUMERO_LOTE_INVALIDO);

		if(loteRps.getListaRPS() == null || loteRps.getListaRPS().isEmpty())
			throw new ValidacaoParametrosException(TiposValidacao.RPS_LISTA_VAZIA);
	}

	private void validarRPS() {
		// The call order decides which error code a request with several problems receives.
		validarSerie();
		validarNumero();
		validarDataEmissao();
		validarEmitente();
		validarDestinatario();
		validarServico();
	}

	private void validarSerie() {

		for (Rps rps : loteRps.getListaRPS()) {
			if(rps.getSerie() == null)
				throw new ValidacaoParametrosException(TiposValidacao.SERIE_NFE_INVALIDA);
		}

	}

	private void validarNumero() {

		for (Rps rps : loteRps.getListaRPS()) {

			// Range.between is inclusive, so 1 and 99999999 pass while 0 and 100000000 fail; a
			// null number also fails because Range.contains returns false for null.
			if(!Range.between(1, 99999999).contains(rps.getNumero()))
				throw new ValidacaoParametrosException(TiposValidacao.NUMERO_NF_INVALIDO);


		}



	}

	private void validarDataEmissao() {

		for (Rps rps : loteRps.getListaRPS()) {

			if(Utils.isDataInvalida(rps.getDataEmissao()))
				throw new ValidacaoParametrosException(TiposValidacao.DATA_EMISSAO_INVALIDA);


		}

	}

	private void validarServico(){

		for (Rps rps : loteRps.getListaRPS()) {
			// A null service is rejected before its description, code and value are read.
			if(rps.getServico() == null)
				throw new ValidacaoParametrosException(TiposValidacao.RPS_SERVICO_NULO);

			// For each RPS the service fields are checked in order: description, code, value.
			validarDescriminacaoServico(rps.getServico().getDescricaoServico());
			validarCodigoServico(rps.getServico().getCodigoServico());
			validarValorServico(rps.getServico().getValor());
		}


	}

	private void validarDescriminacaoServico(String descricao){

		if(StringUtils.isBlank(descricao))
			throw new ValidacaoParametrosException(TiposValidacao.RPS_DESCRIMINACAO_NULA);

		// Blank text was already rejected above, so in practice this enforces only the upper
		// limit: 10000 characters pass, 10001 fail.
		if(!Range.between(1, 10000).contains(descricao.length()))
			throw new ValidacaoParametrosException(TiposValidacao.RPS_DESCRIMINACAO_INVALIDA);

	}

	private void validarCodigoServico(Integer codigo){

		if(codigo == null)
			throw new ValidacaoParametrosException(TiposValidacao.RPS_SERVICO_CODIGO_NULO);

		// Counts the characters of the decimal text of the code: 12345 passes, 123456 fails, and a
		// minus sign counts as a character.
		if(!Range.between(1, 5).contains(String.valueOf(codigo).length()))
			throw new ValidacaoParametrosException(TiposValidacao.RPS_SERVICO_CODIGO_INVALIDO);
	}

	private void validarValorServico(Double valor){

		// The null test must come first because comparing a Double with 0 unboxes it; only null
		// and zero are rejected here.
		if(valor == null || valor == 0)
			throw new ValidacaoParametrosException(TiposValidacao.RPS_SERVICO_VALOR_INVALIDO);

	}

	private void validarEmitente(){

		// These checks read getEmitente() and its getEndereco() without null tests, so every RPS
		// must carry both.
		validarDocumentoEmitente();
		validarNomeEmitente();
		validarApelidoEmitente();
		validarEnderecoEmitente();
		validarIMEmitente();

	}

	private void validarEnderecoEmitente(){

		validarLogradouroEmitente();
		validarNumeroEnderecoEmitente();
		validarComplementoEnderecoEmitente();
		validarBairroEmitente();
		// The municipality code check runs before the name check because it is the one that
		// rejects a null municipality, which the name check then dereferences.
		validarCodigoMunicipioEmitente();
		validarNomeMunicipioEmitente();
		validarEstadoEmitente();
		validarCepEmitente();
		validarTelefoneContatoEnderecoEmitente();

	}

	private void validarLogradouroEmitente() {

		for (Rps rps : loteRps.getListaRPS()) {

			if (StringUtils.isBlank(rps.getEmitente().getEndereco().getLogradouro()))
				throw new ValidacaoParametrosException(TiposValidacao.EMITENTE_LOGRADOURO_NULO);

			// Raw length including spaces must be 2 to 60 characters inclusive.
			if (!Range.between(2, 60).contains(rps.getEmitente().getEndereco().getLogradouro().length()))
				throw new ValidacaoParametrosException(TiposValidacao.EMITENTE_LOGRADOURO_INVALIDO);

		}

	}

	private void validarNumeroEnderecoEmitente() {

		for (Rps rps : loteRps.getListaRPS()) {

			if (StringUtils.isBlank(rps.getEmitente().getEndereco().getNumero()))
				throw new ValidacaoParametrosException(TiposValidacao.EMITENTE_LOGRADOURO_NRO_NULO);

			// The number is free text, so values such as "S/N" are length-checked like any string,
			// 1 to 60 characters.
			if (!Range.between(1, 60).contains(rps.getEmitente().getEndereco().getNumero().length()))
				throw new ValidacaoParametrosException(TiposValidacao.EMITENTE_LOGRADOURO_INVALIDO);

		}

	}

	private void validarComplementoEnderecoEmitente() {

		for (Rps rps : loteRps.getListaRPS()) {

			// The complement is optional: blank values are skipped and only present values must be
			// 1 to 60 characters.
			if (StringUtils.isBlank(rps.getEmitente().getEndereco().getComplemento()))
				continue;

			if(!Range.between(1, 60).contains(rps.getEmitente().getEndereco().getComplemento().length()))
				throw new ValidacaoParametrosException(TiposValidacao.EMITENTE_LOGRADOURO_COMPLEMENTO_INVALIDO);

		}

	}

	private void validarBairroEmitente() {

		for (Rps rps : loteRps.getListaRPS()) {

			if (StringUtils.isBlank(rps.getEmitente().getEndereco().getBairro()))
				throw new ValidacaoParametrosException(TiposValidacao.EMITENTE_BAIRRO_NULO);

			if (!Range.between(2, 60).contains(rps.getEmitente().getEndereco().getBairro().length()))
				throw new ValidacaoParametrosException(TiposValidacao.EMITENTE_BAIRRO_INVALIDO);

		}

	}

	private void validarCodigoMunicipioEmitente() {

		for (Rps rps : loteRps.getListaRPS()) {

			if (rps.getEmitente().getEndereco().getMunicipio() == null)
				throw new ValidacaoParametrosException(TiposValidacao.EMITENTE_MUNICIPIO_NULO);

			if (rps.getEmitente().getEndereco().getMunicipio().getCodigo() == null)
				throw new ValidacaoParametrosException(TiposValidacao.EMITENTE_MUNICIPIO_CODIGO_NULO);

			// The code must have exactly 7 decimal digits: 1234567 passes, 123456 fails. Being an
			// Integer, it cannot keep leading zeros.
			if (Integer.toString(rps.getEmitente().getEndereco().getMunicipio().getCodigo()).length() != 7)
				throw new ValidacaoParametrosException(TiposValidacao.EMITENTE_MUNICIPIO_CODIGO_INVALIDO);

		}

	}

	private void validarNomeMunicipioEmitente() {

		for (Rps rps : loteRps.getListaRPS()) {

			// Safe to call getNome here only because validarCodigoMunicipioEmitente already
			// rejected a null municipality for every RPS.
			if (StringUtils.isBlank(rps.getEmitente().getEndereco().getMunicipio().getNome()))
				throw new ValidacaoParametrosException(TiposValidacao.EMITENTE_MUNICIPIO_NOME_NULO);

			if (!Range.between(2, 60).contains(rps.getEmitente().getEndereco().getMunicipio().getNome().length()))
				throw new ValidacaoParametrosException(TiposValidacao.EMITENTE_MUNICIPIO_NOME_INVALIDO);

		}

	}

	private void validarEstadoEmitente() {

		for (Rps rps : loteRps.getListaRPS()) {

			// A missing state and Estados.EX are both rejected with the same code.
			if (rps.getEmitente().getEndereco().getEstado() == null || rps.getEmitente().getEndereco().getEstado() == Estados.EX)
				throw new ValidacaoParametrosException(TiposValidacao.EMITENTE_ESTADO_INVALIDO);

		}

	}

	private void validarCepEmitente() {

		for (Rps rps : loteRps.getListaRPS()) {

			if (rps.getEmitente().getEndereco().getCep() == null)
				throw new ValidacaoParametrosException(TiposValidacao.EMITENTE_CEP_NULO);

			// Non-digits are stripped before counting, so "12345-678" becomes "12345678" and
			// passes with 8 digits.
			if (rps.getEmitente().getEndereco().getCep().replaceAll("[^\\d]", "").length() != 8)
				throw new ValidacaoParametrosException(TiposValidacao.EMITENTE_CEP_TAMANHO_INVALIDO);

		}

	}

	private void validarTelefoneContatoEnderecoEmitente() {

		for (Rps rps : loteRps.getListaRPS()) {

			String telefoneContato = rps.getEmitente().getEndereco().getTelefoneContato();

			// The contact phone is optional; only a non-blank value is checked.
			if (StringUtils.isBlank(telefoneContato))
				continue;

			// Only digits count, so "(12) 3456-7890" has 10 digits and passes the 6 to 14 range.
			if (!Range.between(6, 14).contains(telefoneContato.replaceAll("[^\\d]", "").length()))
				throw new ValidacaoParametrosException(TiposValidacao.EMITENTE_TELEFONE_CONTATO_INVALIDO);

		}

	}

	private void validarDocumentoEmitente() {

		for (Rps rps : loteRps.getListaRPS()) {

			if (StringUtils.isBlank(rps.getEmitente().getDocumento()))
				throw new ValidacaoParametrosException(TiposValidacao.EMITENTE_DOCUMENTO_NULO);

			// A non-blank document still fails here unless PessoasUtils.isCNPJValido accepts it.
			if (!PessoasUtils.isCNPJValido(rps.getEmitente().getDocumento()))
				throw new ValidacaoParametrosException(TiposValidacao.EMITENTE_DOCUMENTO_INVALIDO);

		}

	}

	private void validarNomeEmitente() {

		for (Rps rps : loteRps.getListaRPS()) {

			if (StringUtils.isBlank(rps.getEmitente().getNome()))
				throw new ValidacaoParametrosException(TiposValidacao.EMITENTE_NOME_NULO);

			if (!Range.between(2, 60).contains(rps.getEmitente().getNome().length()))
				throw new ValidacaoParametrosException(TiposValidacao.EMITENTE_NOME_INVALIDO);

		}

	}

	private void validarApelidoEmitente() {

		for (Rps rps : loteRps.getListaRPS()) {

			if (StringUtils.isBlank(rps.getEmitente().getApelido()))
				continue;

			if (!Range.between(1, 60).contains(rps.getEmitente().getApelido().length()))
				throw new ValidacaoParametrosException(TiposValidacao.EMITENTE_APELIDO_INVALIDO);

		}

	}

	private void validarIMEmitente(){

		for (Rps rps : loteRps.getListaRPS()) {

			// Blank and over-length registrations share one error code; a value must be 1 to 15
			// characters.
			if (StringUtils.isBlank(rps.getEmitente().getIm())){
				throw new ValidacaoParametrosException(TiposValidacao.EMITENTE_IM_INVALIDA);
			}

			if (!Range.between(1, 15).contains(rps.getEmitente().getIm().length())){
				throw new ValidacaoParametrosException(TiposValidacao.EMITENTE_IM_INVALIDA);
			}

		}

	}

	private void validarDestinatario(){

		// The document check runs first, so a recipient with both a bad document and a bad name
		// reports the document error.
		validarDocumentoDestinatario();
		validarNomeDestinatario();
		validarEnderecoDestinatario();

	}

	private void validarEnderecoDestinatario(){

		validarLogradouroDestinatario();
		validarNumeroEnderecoDestinatario();
		validarComplementoEnderecoDestinatario();
		validarBairroDestinatario();
		validarCodigoMunicipioDestinatario();
		validarNomeMunicipioDestinatario();
		validarEstadoDestinatario();
		validarNomePaisDestinatario();
		validarCepDestinatario();

	}

	private void validarLogradouroDestinatario() {

		for (Rps rps : loteRps.getListaRPS()) {

			// For model NFE the street is required; for other models it may be blank, but a
			// present value must still be 2 to 60 characters.
			if (StringUtils.isBlank(rps.getDestinatario().getEndereco().getLogradouro())
					&& parametrosAutorizacao.getModeloNotaFiscal() == ModelosNotaFiscal.NFE) {
				throw new ValidacaoParametrosException(TiposValidacao.DESTINATARIO_LOGRADOURO_NULO);
			}
			if (!StringUtils.isBlank(rps.getDestinatario().getEndereco().getLogradouro())) {

				if (!Range.between(2, 60).contains(rps.getDestinatario().getEndereco().getLogradouro().length()))
					throw new ValidacaoParametrosException(TiposValidacao.DESTINATARIO_LOGRADOURO_INVALIDO);

			}

		}

	}

	private void validarNumeroEnderecoDestinatario() {

		for (Rps rps : loteRps.getListaRPS()) {

			if (StringUtils.isBlank(rps.getDestinatario().getEndereco().getNumero())
					&& parametrosAutorizacao.getModeloNotaFiscal() == ModelosNotaFiscal.NFE) {
				throw new ValidacaoParametrosException(TiposValidacao.DESTINATARIO_LOGRADOURO_NRO_NULO);
			}

			if (!StringUtils.isBlank(rps.getDestinatario().getEndereco().getNumero())) {

				if (!Range.between(1, 60).contains(rps.getDestinatario().getEndereco().getNumero().length()))
					throw new ValidacaoParametrosException(TiposValidacao.DESTINATARIO_LOGRADOURO_NRO_INVALIDO);

			}

		}

	}

	private void validarComplementoEnderecoDestinatario() {

		for (Rps rps : loteRps.getListaRPS()) {

			if (StringUtils.isBlank(rps.getDestinatario().getEndereco().getComplemento()))
				continue;

			if (!Range.between(1, 60).contains(rps.getDestinatario().getEndereco().getComplemento().length()))
				throw new ValidacaoParametrosException(TiposValidacao.DESTINATARIO_LOGRADOURO_COMPLEMENTO_INVALIDO);

		}

	}

	private void validarBairroDestinatario() {

		for (Rps rps : loteRps.getListaRPS()) {

			if (StringUtils.isBlank(rps.getDestinatario().getEndereco().getBairro())
					&& parametrosAutorizacao.getModeloNotaFiscal() == ModelosNotaFiscal.NFE) {
				throw new ValidacaoParametrosException(TiposValidacao.DESTINATARIO_BAIRRO_NULO);
			}

			if (!StringUtils.isBlank(rps.getDestinatario().getEndereco().getBairro())) {

				if (!Range.between(2, 60).contains(rps.getDestinatario().getEndereco().getBairro().length()))
					throw new ValidacaoParametrosException(TiposValidacao.DESTINATARIO_BAIRRO_INVALIDO);

			}
		}

	}

	private void validarCodigoMunicipioDestinatario() {

		for (Rps rps : loteRps.getListaRPS()) {

			// The recipient's municipality may be null, so the code is read null-safely. A missing
			// code fails only for NFE, while any present code must have exactly 7 digits.
			Integer codigo = rps.getDestinatario().getEndereco().getMunicipio() == null ? null
					: rps.getDestinatario().getEndereco().getMunicipio().getCodigo();

			if (codigo == null
					&& parametrosAutorizacao.getModeloNotaFiscal() == ModelosNotaFiscal.NFE) {
				throw new ValidacaoParametrosException(TiposValidacao.DESTINATARIO_MUNICIPIO_CODIGO_NULO);
			}
			if (codigo != null
					&& Integer.toString(codigo).length() != 7) {
				throw new ValidacaoParametrosException(TiposValidacao.DESTINATARIO_MUNICIPIO_CODIGO_INVALIDO);
			}

		}

	}

	private void validarNomeMunicipioDestinatario() {

		for (Rps rps : loteRps.getListaRPS()) {


			// Same null-safe pattern as the code check: the name is required only for NFE, and a
			// present name must be 2 to 60 characters.
			String nome = rps.getDestinatario().getEndereco().getMunicipio() == null ? null
					: rps.getDestinatario().getEndereco().getMunicipio().getNome();

			if (StringUtils.isBlank(nome)
					&& parametrosAutorizacao.getModeloNotaFiscal() == ModelosNotaFiscal.NFE) {
				throw new ValidacaoParametrosException(TiposValidacao.DESTINATARIO_MUNICIPIO_NOME_NULO);
			}

			if (!StringUtils.isBlank(nome) && !Range.between(2, 60).contains(nome.length()))
				throw new ValidacaoParametrosException(TiposValidacao.DESTINATARIO_MUNICIPIO_NOME_INVALIDO);

		}

	}

	private void validarEstadoDestinatario() {

		for (Rps rps : loteRps.getListaRPS()) {

			// Only a null state is rejected, and only for NFE. Unlike the issuer check, Estados.EX
			// is accepted here.
			if (rps.getDestinatario().getEndereco().getEstado() == null
					&& parametrosAutorizacao.getModeloNotaFiscal() == ModelosNotaFiscal.NFE) {
				throw new ValidacaoParametrosException(TiposValidacao.DESTINATARIO_ESTADO_INVALIDO);
			}

		}

	}

	private void validarCepDestinatario() {

		for (Rps rps : loteRps.getListaRPS()) {

			// The CEP is checked only when a country is present and isBrasil is true; with no
			// country the recipient's CEP is not examined at all.
			Pais pais = rps.getDestinatario().getEndereco().getPais();
			if(pais == null)
				continue;

			if(!pais.isBrasil())
				continue;

			if (rps.getDestinatario().getEndereco().getCep() == null)
				throw new ValidacaoParametrosException(TiposValidacao.DESTINATARIO_CEP_NULO);

			if (rps.getDestinatario().getEndereco().getCep().replaceAll("[^\\d]", "").length() != 8)
				throw new ValidacaoParametrosException(TiposValidacao.DESTINATARIO_CEP_TAMANHO_INVALIDO);

		}

	}

	private void validarNomePaisDestinatario() {

		for (Rps rps : loteRps.getListaRPS()) {

			// The country name is optional; a present name must be 2 to 60 characters.
			if (rps.getDestinatario().getEndereco().getPais() == null
					|| StringUtils.isBlank(rps.getDestinatario().getEndereco().getPais().getNome()))
				continue;

			if (!Range.between(2, 60).contains(rps.getDestinatario().getEndereco().getPais().getNome().length()))
				throw new ValidacaoParametrosException(TiposValidacao.DESTINATARIO_NOME_PAIS_INVALIDO);

		}

	}

	private void validarDocumentoDestinatario() {

		for (Rps rps : loteRps.getListaRPS()) {

			// A blank document is allowed for NFCE, which skips this RPS entirely. Otherwise it is
			// rejected when the country is absent or Brazil; a blank foreign document falls
			// through.
			if (StringUtils.isBlank(rps.getDestinatario().getDocumento())) {

				if(parametrosAutorizacao.getModeloNotaFiscal() == ModelosNotaFiscal.NFCE)
					continue;

				if(rps.getDestinatario().getEndereco().getPais() == null
						|| rps.getDestinatario().getEndereco().getPais().isBrasil())
					throw new ValidacaoParametrosException(TiposValidacao.DESTINATARIO_DOCUMENTO_NULO);

			}


			// Foreign recipients get only a length check. Recipients with no country or a
			// Brazilian address go to the else branch and must pass
			// PessoasUtils.isDocumentoValido.
			if(rps.getDestinatario().getEndereco() != null
					&& rps.getDestinatario().getEndereco().getPais() != null
					&& !rps.getDestinatario().getEndereco().getPais().isBrasil()) {

				// isEmpty rather than isBlank, so a whitespace-only foreign document is
				// length-checked: three spaces fail the 5 to 20 range.
				if(!StringUtils.isEmpty(rps.getDestinatario().getDocumento())) {

					if (!Range.between(5, 20).contains(rps.getDestinatario().getDocumento().length()))
						throw new ValidacaoParametrosException(TiposValidacao.DESTINATARIO_DOCUMENTO_ESTRANGEIRO_INVALIDO);

				}

			} else {

				if (!PessoasUtils.isDocumentoValido(rps.getDestinatario().getDocumento()))
					throw new ValidacaoParametrosException(TiposValidacao.DESTINATARIO_DOCUMENTO_INVALIDO);

			}


		}

	}

	private void validarNomeDestinatario() {

		for (Rps rps : loteRps.getListaRPS()) {

			// The name is required only for NFE; for other models a present name must still be 2
			// to 60 characters.
			if (StringUtils.isBlank(rps.getDestinatario().getNome())
					&& parametrosAutorizacao.getModeloNotaFiscal() == ModelosNotaFiscal.NFE)
				throw new ValidacaoParametrosException(TiposValidacao.DESTINATARIO_NOME_NULO);

			if (!StringUtils.isBlank(rps.getDestinatario().getNome())) {

				if (!Range.between(2, 60).contains(rps.getDestinatario().getNome().length()))
					throw new ValidacaoParametrosException(TiposValidacao.DESTINATARIO_NOME_INVALIDO);
			}

		}

	}

}

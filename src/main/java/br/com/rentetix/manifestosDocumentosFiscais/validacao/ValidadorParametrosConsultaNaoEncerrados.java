package br.com.rentetix.manifestosDocumentosFiscais.validacao;

import static br.com.rentetix.shared.exceptions.TiposValidacao.*;

import br.com.rentetix.manifestosDocumentosFiscais.modelos.Encerramento;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosEncerramento;
import br.com.rentetix.notasfiscais.utilitarios.PessoasUtils;
import br.com.rentetix.shared.exceptions.ValidacaoParametrosException;
import br.com.rentetix.shared.validacao.ValidadorParametrosServico;

public class ValidadorParametrosConsultaNaoEncerrados extends ValidadorParametrosServico {

	public void validar(ParametrosEncerramento parametros) {
		super.validar(parametros);
		Encerramento encerramento = parametros.getEncerramento();
		if (encerramento == null) {
			throw new ValidacaoParametrosException(DADOS_ENCERRAMENTO_NULO);
		}
		if (!PessoasUtils.isDocumentoValido(encerramento.getDocumento())) {
			throw new ValidacaoParametrosException(DOCUMENTO_INVALIDO);
		}
	}
}

/*
 * Checks the settings shared by all services. The model must be set and be NFE, NFCE, MDFE or
 * NFSE, and environment, state and issue mode must be non-null. The first failing check throws
 * ValidacaoParametrosException, and the service type and Sefaz type are not examined.
 */
package br.com.rentetix.shared.validacao;

import br.com.rentetix.notasfiscais.modelos.ModelosNotaFiscal;
import br.com.rentetix.shared.exceptions.TiposValidacao;
import br.com.rentetix.shared.exceptions.ValidacaoParametrosException;
import br.com.rentetix.shared.parametros.ParametrosServicoInterface;

import java.util.Arrays;

public class ValidadorParametrosServico {
    /**
     * Set by validar and read by the private checks, so the last parameters validated stay on the
     * instance between calls.
     */
    private ParametrosServicoInterface parametrosServico;

    public void validar(ParametrosServicoInterface parametrosServico) {
        this.parametrosServico = parametrosServico;

        validarModeloNotaFiscal();

        validarAmbiente();

        validarEstado();

        validarFormaEmissao();
    }

    private void validarModeloNotaFiscal() {
        if (parametrosServico.getModeloNotaFiscal() == null) {
            throw new ValidacaoParametrosException(TiposValidacao.MODELO_NOTA_FISCAL_NULO);
        }

        // A model outside these four is reported as invalid, not as null.
        if (!Arrays.asList(ModelosNotaFiscal.NFE, ModelosNotaFiscal.NFCE, ModelosNotaFiscal.MDFE, ModelosNotaFiscal.NFSE)
                .contains(parametrosServico.getModeloNotaFiscal())) {
            throw new ValidacaoParametrosException(TiposValidacao.MODELO_NOTA_FISCAL_INVALIDO);
        }
    }

    private void validarAmbiente() {
        if (parametrosServico.getAmbiente() == null) {
            throw new ValidacaoParametrosException(TiposValidacao.AMBIENTE_NULO);
        }
    }

    private void validarEstado() {
        if (parametrosServico.getEstado() == null) {
            // A missing state is reported as invalid rather than with a null-specific type.
            throw new ValidacaoParametrosException(TiposValidacao.ESTADO_INVALIDO);
        }
    }

    private void validarFormaEmissao() {
        if (parametrosServico.getFormaEmissao() == null) {
            throw new ValidacaoParametrosException(TiposValidacao.FORMA_EMISSAO_NULA);
        }
    }
}

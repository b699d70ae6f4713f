/*
 * Common base for the NFS-e service parameters passed to TransmissorSefaz and GeradorSoap. Each
 * subclass fixes its TiposServicos once, through the constructor. The action path and action name
 * are read from that constant; they are used for the SOAP body element, the SOAPAction header and
 * the response tag. Environment, invoice model, emission form and state stay null until their
 * setters run.
 */
package br.com.rentetix.nfse.parametros;

import br.com.rentetix.notasfiscais.modelos.Estados;
import br.com.rentetix.notasfiscais.modelos.FormasEmissao;
import br.com.rentetix.notasfiscais.modelos.ModelosNotaFiscal;
import br.com.rentetix.notasfiscais.parametros.TiposSefaz;
import br.com.rentetix.shared.parametros.Ambientes;
import br.com.rentetix.shared.parametros.ParametrosServicoInterface;

public abstract class ParametrosServico implements ParametrosServicoInterface {
    /**
     * Final and set only by subclass constructors, so a parameter object never changes its service
     * type.
     */
    private final TiposServicos tipoServico;

    private Ambientes ambiente;
    private ModelosNotaFiscal modeloNotaFiscal;
    private FormasEmissao formaEmissao;
    private Estados estado;

    protected ParametrosServico(TiposServicos tipoServico) {
        this.tipoServico = tipoServico;
    }

    @Override
    public Ambientes getAmbiente() {
        return ambiente;
    }

    public void setAmbiente(Ambientes ambiente) {
        this.ambiente = ambiente;
    }

    /**
     * Delegates to the enum constant; e.g. AUTORIZACAO gives RecepcionarLoteRps.
     */
    public String getActionPath() {
        return getTipoServico().getActionPath();
    }

    @Override
    public TiposServicos getTipoServico() {
        return tipoServico;
    }

    public String getActionName() {
        return getTipoServico().getActionName();
    }

    @Override
    public TiposSefaz getTipoSefaz() {
        return TiposSefaz.PROPRIO;
    }

    @Override
    public ModelosNotaFiscal getModeloNotaFiscal() {
        return modeloNotaFiscal;
    }

    public void setModeloNotaFiscal(ModelosNotaFiscal modeloNotaFiscal) {
        this.modeloNotaFiscal = modeloNotaFiscal;
    }

    @Override
    public FormasEmissao getFormaEmissao() {
        return formaEmissao;
    }

    public void setFormaEmissao(FormasEmissao formaEmissao) {
        this.formaEmissao = formaEmissao;
    }

    @Override
    public Estados getEstado() {
        return estado;
    }

    public void setEstado(Estados estado) {
        this.estado = estado;
    }
}

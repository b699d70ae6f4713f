/*
 * Serves as the base for every service parameter class. It holds the environment, state, emission
 * form and note model, and from these it decides which authority handles a request and which
 * action name to use. getTipoSefaz reads the resolved form through getFormaEmissao, and
 * getActionName depends on getTipoSefaz, so state, model and form must all be set before routing
 * is asked for. Only the service type is fixed at construction.
 */
package br.com.rentetix.notasfiscais.parametros;

import br.com.rentetix.notasfiscais.modelos.Estados;
import br.com.rentetix.notasfiscais.modelos.FormasEmissao;
import br.com.rentetix.notasfiscais.modelos.ModelosNotaFiscal;
import br.com.rentetix.shared.parametros.Ambientes;
import br.com.rentetix.shared.parametros.ParametrosServicoInterface;

import java.util.Arrays;

public abstract class ParametrosServico implements ParametrosServicoInterface {

	private Ambientes ambiente;
	private Estados estado;
	private FormasEmissao formaEmissao;
	private ModelosNotaFiscal modeloNotaFiscal;
	/**
	 * Each subclass fixes this in its constructor. It supplies the action path and the base action
	 * name.
	 */
	private final TiposServicos tipoServico;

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

	public String getActionPath() {
		return getTipoServico().getActionPath();
	}

	@Override
	public TiposServicos getTipoServico() {
		return tipoServico;
	}

	public String getActionName() {
		if (getTipoSefaz() == TiposSefaz.SVRS) {
			// For SVRS, a trailing '4' is removed, so "nfeConsultaNF4" becomes "nfeConsultaNF".
			// Names that do not end in 4 stay unchanged.
			return getTipoServico().getActionName().replaceAll("4$", "");
		}
		else {
			return getTipoServico().getActionName();
		}
	}

	@Override
	public TiposSefaz getTipoSefaz() {
		// The form comes from getFormaEmissao, which has already turned a stored SVC into SVC_RS
		// or SVC_AN by state.
		FormasEmissao formaEmissao = getFormaEmissao();

		// NFC-e is routed by state alone, before the emission form is checked. The nine listed
		// states go to their own authority and every other state goes to SVRS.
		if (getModeloNotaFiscal() == ModelosNotaFiscal.NFCE) {
			if (Arrays.asList(Estados.AM, Estados.GO, Estados.MT, Estados.MS, Estados.PR, Estados.RS, Estados.SP, Estados.MG, Estados.CE).contains(getEstado())) {
				return TiposSefaz.PROPRIO;
			}
			else {
				return TiposSefaz.SVRS;
			}
		}
		else if (Arrays.asList(FormasEmissao.NORMAL, FormasEmissao.FORMULARIO_SEGURANCA_FS_DA).contains(formaEmissao)) {
			// For the normal and FS-DA forms, MA goes to SVAN, the sixteen listed states go to
			// SVRS, and any other state, including null, goes to PROPRIO.
			if (getEstado() == Estados.MA) {
				return TiposSefaz.SVAN;
			}
			else if (Arrays.asList(Estados.AC, Estados.AL, Estados.AP, Estados.CE, Estados.DF, Estados.ES, Estados.PA, Estados.PB, Estados.PI, Estados.RJ, Estados.RN, Estados.RO, Estados.RR, Estados.SC, Estados.SE, Estados.TO).contains(getEstado())) {
				return TiposSefaz.SVRS;
			}
			else {
				return TiposSefaz.PROPRIO;
			}
		}
		else if (formaEmissao == FormasEmissao.SVC) {
			if (Arrays.asList(Estados.AM, Estados.BA, Estados.GO, Estados.MA, Estados.MS, Estados.MT, Estados.PE, Estados.PR).contains(getEstado())) {
				return TiposSefaz.SVC_RS;
			}
			else {
				return TiposSefaz.SVC_AN;
			}
		}
		else if (formaEmissao == FormasEmissao.SVC_AN) {
			return TiposSefaz.SVC_AN;
		}
		else if (formaEmissao == FormasEmissao.SVC_RS) {
			return TiposSefaz.SVC_RS;
		}
		// This is reached when the model is not NFC-e and the form is none of the handled values,
		// including a null form.
		throw new RuntimeException("Serviço não disponível para o estado (1)");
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
		// SVC é resolvido para SVC_RS ou SVC_AN conforme o estado
		if (formaEmissao == FormasEmissao.SVC) {
			// This eight-state list matches the one in getTipoSefaz. Keep the two in step so the
			// resolved form and the chosen authority agree.
			if (Arrays.asList(Estados.AM, Estados.BA, Estados.GO, Estados.MA, Estados.MS, Estados.MT, Estados.PE, Estados.PR).contains(getEstado())) {
				return FormasEmissao.SVC_RS;
			}
			else {
				return FormasEmissao.SVC_AN;
			}
		}
		// Any form other than SVC, including null, is returned as stored.
		return formaEmissao;
	}

	@Override
	public Estados getEstado() {
		return estado;
	}

	public void setEstado(Estados estado) {
		this.estado = estado;
	}

	public void setFormaEmissao(FormasEmissao formaEmissao) {
		this.formaEmissao = formaEmissao;
	}

	/**
	 * Returns "1" in every case except a model other than NFC-e in BA, SP or GO, which gets "0". A
	 * null model in those states also gives "0".
	 */
	public String indicativoSincrono() {
		if (Arrays.asList(Estados.BA, Estados.SP, Estados.GO).contains(getEstado())) {
			if (modeloNotaFiscal == ModelosNotaFiscal.NFCE) {
				return "1";
			}
			else {
				return "0";
			}
		}
		else {
			return "1";
		}
	}
}

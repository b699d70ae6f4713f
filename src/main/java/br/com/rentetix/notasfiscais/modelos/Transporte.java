/*
 * Carries the transport section, bound to JSON keys: the carrier, a main vehicle with a list of
 * trailers of the same Veiculo type, volumes, and a rate, CFOP, city code and three amounts.
 * Values are stored as given. No code here computes valor from aliquota and valorBase, so 12% of
 * 100.0 need not equal the stored valor.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Transporte
{
	@SerializedName("ALIQUOTA")
	private Double aliquota;

	@SerializedName("CFOP")
	private String cfop;

	/**
	 * A numeric city code held as an Integer, so it cannot keep leading zeros.
	 */
	@SerializedName("CIDADE")
	private Integer cidade;

	@SerializedName("TRANSPORTADORA")
	private Pessoa transportadora;

	@SerializedName("VALOR")
	private Double valor;

	@SerializedName("VALOR_BASE")
	private Double valorBase;

	@SerializedName("VALOR_SERVICO")
	private Double valorServico;

	@SerializedName("VEICULO")
	private Veiculo veiculo;

	@SerializedName("VOLUMES")
	private List<TransportadoraVolumes> volumes;

	/**
	 * Trailers reuse Veiculo, so each trailer may carry its own plate, state and drivers.
	 */
	@SerializedName("REBOQUES")
	private List<Veiculo> reboques;

	/**
	 * Returns the stored list itself, not a copy. An absent REBOQUES key leaves it null rather
	 * than empty.
	 */
	public List<Veiculo> getReboques() {
		return reboques;
	}

	public void setReboques(List<Veiculo> reboques) {
		this.reboques = reboques;
	}

	public Double getAliquota()
	{
		return aliquota;
	}

	public void setAliquota(Double aliquota)
	{
		this.aliquota = aliquota;
	}

	public String getCfop()
	{
		return cfop;
	}

	public void setCfop(String cfop)
	{
		this.cfop = cfop;
	}

	public Integer getCidade()
	{
		return cidade;
	}

	public void setCidade(Integer cidade)
	{
		this.cidade = cidade;
	}

	public Pessoa getTransportadora()
	{
		return transportadora;
	}

	public void setTransportadora(Pessoa transportadora)
	{
		this.transportadora = transportadora;
	}

	public Double getValor()
	{
		return valor;
	}

	public void setValor(Double valor)
	{
		this.valor = valor;
	}

	public Double getValorBase()
	{
		return valorBase;
	}

	public void setValorBase(Double valorBase)
	{
		this.valorBase = valorBase;
	}

	public Double getValorServico()
	{
		return valorServico;
	}

	public void setValorServico(Double valorServico)
	{
		this.valorServico = valorServico;
	}

	public Veiculo getVeiculo()
	{
		return veiculo;
	}

	public void setVeiculo(Veiculo veiculo)
	{
		this.veiculo = veiculo;
	}

	public List<TransportadoraVolumes> getVolumes()
	{
		return volumes;
	}

	public void setVolumes(List<TransportadoraVolumes> volumes)
	{
		this.volumes = volumes;
	}
}

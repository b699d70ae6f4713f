/*
 * Describes a vehicle for Gson. It holds tipoRodado and tipoCarroceria values typed from the
 * manifestosDocumentosFiscais package, String identifiers such as placa, renavam and rntc, tare
 * and capacities as whole numbers, a state and a list of drivers. The same class serves as the
 * main vehicle and as each trailer in Transporte, so a change to a field here alters both JSON
 * shapes.
 */
package br.com.rentetix.notasfiscais.modelos;

import br.com.rentetix.manifestosDocumentosFiscais.modelos.VeiculoTipoCarroceria;
import br.com.rentetix.manifestosDocumentosFiscais.modelos.VeiculoTipoRodado;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Veiculo
{
	@SerializedName("TIPO_RODADO")
	private VeiculoTipoRodado tipoRodado;
	
	@SerializedName("CODIGO_INTERNO")
	private String codigoInterno;
	
	@SerializedName("RENAVAM")
	private String renavam;
	
	/**
	 * Tare and capacities are Integer, so a fractional weight or volume in the JSON makes Gson
	 * fail instead of rounding it.
	 */
	@SerializedName("TARA")
	private Integer tara;
	
	@SerializedName("CAPACIDADE_PESO")
	private Integer capacidadePeso;
	
	@SerializedName("CAPACIDADE_VOLUME")
	private Integer capacidadeVolume;
	
	/**
	 * Plate and other identifiers are Strings kept exactly as received, with no format check.
	 */
	@SerializedName("PLACA")
	private String placa;
	
	@SerializedName("RNTC")
	private String rntc;
	
	@SerializedName("ESTADO")
	private Estados estado;
	
	/**
	 * Drivers are Pessoa objects. The list is shared by reference through the getter and setter,
	 * and an absent key leaves it null.
	 */
	@SerializedName("CONDUTORES")
	private List<Pessoa> condutores;
	
	@SerializedName("TIPO_CARROCERIA")
	private VeiculoTipoCarroceria tipoCarroceria;

	public VeiculoTipoRodado getTipoRodado()
	{
		return tipoRodado;
	}
	
	public void setTipoRodado(VeiculoTipoRodado tipoRodado)
	{
		this.tipoRodado = tipoRodado;
	}
	
	public VeiculoTipoCarroceria getTipoCarroceria()
	{
		return tipoCarroceria;
	}
	
	public void setTipoCarroceria(VeiculoTipoCarroceria tipoCarroceria)
	{
		this.tipoCarroceria = tipoCarroceria;
	}
	
	public String getCodigoInterno()
	{
		return codigoInterno;
	}

	public void setCodigoInterno(String codigoInterno)
	{
		this.codigoInterno = codigoInterno;
	}

	public String getRenavam()
	{
		return renavam;
	}

	public void setRenavam(String renavam)
	{
		this.renavam = renavam;
	}

	public Integer getTara()
	{
		return tara;
	}

	public void setTara(Integer tara)
	{
		this.tara = tara;
	}

	public Integer getCapacidadePeso()
	{
		return capacidadePeso;
	}

	public void setCapacidadePeso(Integer capacidadePeso)
	{
		this.capacidadePeso = capacidadePeso;
	}

	public Integer getCapacidadeVolume()
	{
		return capacidadeVolume;
	}

	public void setCapacidadeVolume(Integer capacidadeVolume)
	{
		this.capacidadeVolume = capacidadeVolume;
	}

	public String getPlaca()
	{
		return placa;
	}

	public void setPlaca(String placa)
	{
		this.placa = placa;
	}

	public String getRntc()
	{
		return rntc;
	}

	public void setRntc(String rntc)
	{
		this.rntc = rntc;
	}

	public Estados getEstado()
	{
		return estado;
	}

	public void setEstado(Estados estado)
	{
		this.estado = estado;
	}

	public List<Pessoa> getCondutores()
	{
		return condutores;
	}

	public void setCondutores(List<Pessoa> condutores)
	{
		this.condutores = condutores;
	}
}

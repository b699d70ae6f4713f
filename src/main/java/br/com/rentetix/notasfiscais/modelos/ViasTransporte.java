/*
 * Maps transport route codes "1" to "12" to constants. Gson writes the annotated code, so AEREA
 * becomes "4", and a code outside the range reads as null.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

/**
 * Códigos de tipo de vias de transporte
 */
public enum ViasTransporte
{
    @SerializedName("1")
    MARITIMA("1"), 

	@SerializedName("2")
    FLUVIAL("2"), 

	@SerializedName("3")
    LACUSTRE("3"),

	@SerializedName("4")
    AEREA("4"),

	@SerializedName("5")
    POSTAL("5"),
	
	@SerializedName("6")
    FERROVIARIA("6"),
	
	@SerializedName("7")
    RODOVIARIA("7"),
	
	@SerializedName("8")
    CONDUTO("8"),
	
	@SerializedName("9")
    MEIOS_PROPRIOS("9"),
	
	@SerializedName("10")
    ENTRADA_SAIDA_FICTA("10"),
	
	@SerializedName("11")
    COURIER("11"),
	
	@SerializedName("12")
    HANDCARRY("12");

    /**
     * Must match each constant's annotation, since getValor and Gson read the code from separate
     * places.
     */
    private final String valor;

    private ViasTransporte(String valor)
    {
        this.valor = valor;
    }

    public String getValor()
    {
        return this.valor;
    }
}

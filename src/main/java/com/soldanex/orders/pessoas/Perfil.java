/*
 * Maps restriction profile codes to display colours and tells whether a code means a restriction.
 */
package com.soldanex.orders.pessoas;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * Perfis de restrição do cliente e as cores que os representam.
 */
public class Perfil {
    public static int INDEFINIDO = 0;
    public static int SEM_RESTRICAO = 1;
    public static int COM_RESTRICAO = 2;
    public static int VENDA_RESTRITA = 3;

    /**
     * Indexed by profile code; codes 0 and 1 share the same colour.
     */
    private static ArrayList<String> colors = new ArrayList<String>(Arrays.asList("#64DD17", "#64DD17", "#FFC107", "#FF0000"));

    public static boolean temRestricao(String perfil) {
        // Blank or null means no restriction; otherwise codes above 1 count, e.g. "2" gives true.
        // Non-numeric text throws NumberFormatException.
        boolean restricao = StringUtils.isNotBlank(perfil) && (Integer.parseInt(perfil) > 1);
        return restricao;
    }

    public static String getColor(int perfil) {
        // Codes past the list end fall back to index 0, e.g. 5 gets code 0's colour.
        return perfil < colors.size() ? colors.get(perfil) : colors.get(0);
    }

}

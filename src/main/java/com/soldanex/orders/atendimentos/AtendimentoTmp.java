package com.soldanex.orders.atendimentos;

import org.apache.commons.lang3.SerializationUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.UUID;

/**
 * Cópia profunda de um atendimento, com CODIGO novo, que circula como evento próprio
 * (pagamento, transporte, venda de consignação) sem alterar o atendimento original.
 */
public class AtendimentoTmp extends BNAtendimento {

    public AtendimentoTmp(BNAtendimento atendimento) {
        // The serialization clone gives the copy its own nested objects, so changes never reach
        // the original atendimento.
        BNAtendimento copia = SerializationUtils.clone(atendimento);
        try {
            // Copies every non-static field from BNAtendimento up the hierarchy into this object.
            // Fields declared only in AtendimentoTmp are not copied.
            for (Class<?> classe = BNAtendimento.class; classe != Object.class; classe = classe.getSuperclass()) {
                for (Field campo : classe.getDeclaredFields()) {
                    if (!Modifier.isStatic(campo.getModifiers())) {
                        campo.setAccessible(true);
                        campo.set(this, campo.get(copia));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // CODIGO is set after the copy; otherwise the copied value would overwrite it.
        setCODIGO(UUID.randomUUID().toString());
    }
}

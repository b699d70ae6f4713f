/*
 * Batch of notes, printed in list order by NotaPromissoriaPrinter.
 */
package com.soldanex.orders.printer.lib.nota_promissoria;

import java.util.List;

public class NotasPromissorias {
    public List<NotaPromissoria> notasPromissorias;
}

/*
 * Requires a non-empty list of service URLs and copies it into the inherited nfesURLs list.
 */
package br.com.soldanex.notasFiscais;

import br.com.soldanex.exceptions.NotaFiscalSemURLsException;

import java.util.List;

public class NotaFiscalXML extends DocumentoFiscalXML {

    public NotaFiscalXML(List<? extends NotaFiscalNFeURL> NFEURLs) throws NotaFiscalSemURLsException {

        // A null or empty list throws NotaFiscalSemURLsException, so no instance exists without
        // URLs.
        if ((NFEURLs == null) || (NFEURLs.size() == 0))
            throw new NotaFiscalSemURLsException();

        this.nfesURLs.addAll(NFEURLs);
    }
}

// Stands in for the SAT device library (br.com.easysat): the SAT did not understand the data sent.
package br.com.easysat;

public class SATCommunicationException extends SATException {
    public SATCommunicationException(String mensagem) {
        super(mensagem);
    }
}

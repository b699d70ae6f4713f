// Stands in for the SAT device library (br.com.easysat): base error of a SAT operation.
package br.com.easysat;

public class SATException extends Exception {
    public SATException(String mensagem) {
        super(mensagem);
    }
}

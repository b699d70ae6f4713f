// Stands in for the SAT device library (br.com.easysat): no SAT device is attached.
package br.com.easysat;

public class SATNotConnectedException extends SATException {
    public SATNotConnectedException() {
        super("SAT não conectado");
    }
}

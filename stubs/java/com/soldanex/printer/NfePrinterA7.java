// Stand-in for the printer maker's SDK class com.soldanex.printer.NfePrinterA7, the driver of the
// 32-column Bluetooth printers "MPT-II" (getMobilePrinter) and "Leopardo A8" (getNovaLeopardo).
// It writes ESC/POS bytes to the connected RFCOMM BluetoothSocket it is given (under Robolectric the
// ShadowBluetoothSocket's output sink) and reports status from the socket state.
package com.soldanex.printer;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;

public class NfePrinterA7 {

    private final BluetoothSocket socket;
    private final OutputStream saida;
    private final MobilePrinter mobilePrinter = new MobilePrinter();
    private final NovaLeopardo novaLeopardo = new NovaLeopardo();

    public NfePrinterA7(BluetoothSocket socket) throws IOException {
        this.socket = socket;
        this.saida = socket.getOutputStream();
    }

    public MobilePrinter getMobilePrinter() {
        return mobilePrinter;
    }

    public NovaLeopardo getNovaLeopardo() {
        return novaLeopardo;
    }

    public void disconnect() throws IOException {
        saida.close();
        socket.close();
    }

    private void escrever(byte[] dados, int inicio, int tamanho) {
        try {
            saida.write(dados, inicio, tamanho);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public class MobilePrinter {
        public void Reset() {
            escrever(new byte[]{0x1B, 0x40}, 0, 2);
        }

        /** 0 pronta, 5 erro (conexão fechada). */
        public int QueryPrinterStatus() {
            return socket.isConnected() ? 0 : 5;
        }

        public void SendString(String texto) throws UnsupportedEncodingException {
            byte[] dados = texto.getBytes("ISO-8859-1");
            escrever(dados, 0, dados.length);
        }
    }

    public class NovaLeopardo {
        public void Write(byte[] dados, int inicio, int tamanho) {
            escrever(dados, inicio, tamanho);
        }

        public boolean IsOpened() {
            return socket.isConnected();
        }

        public void Close() throws IOException {
            disconnect();
        }
    }
}

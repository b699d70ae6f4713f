/*
 * Prints an XML document on a Bluetooth text printer off the main thread. It parses the XML into
 * PrinterXMLText, picks a PrinterBase implementation from the stored device name, opens an RFCOMM
 * socket to the stored address and runs the print. Back on the main looper it dismisses the
 * spinner, shows any error as a long toast and runs the callback. The callback runs after success
 * and after failure alike.
 */
package com.soldanex.orders.componentes.printer;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.soldanex.orders.printer.lib.DeviceData;
import com.soldanex.printer.NfePrinterA7;

import java.io.IOException;
import java.util.UUID;

/**
 * Imprime um documento no formato fezSve nas impressoras de 32 colunas (MPT-II e Leopardo A8).
 */
public class Printer {

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final DeviceData deviceData;

    public Printer(DeviceData deviceData) {
        this.deviceData = deviceData;
    }

    public void print(Context context, String xml, Runnable callback, ProgressDialog spinner) {
        PrinterXMLText texto = new PrinterXMLText(xml);
        // Only an exact match of the device name to the string literal selects PrinterNovaA8.
        // Every other name, including null, falls back to PrinterA8.
        PrinterBase impressora = "Leopardo A8".equals(deviceData.getDeviceName()) ? new PrinterNovaA8(context) : new PrinterA8(context);
        Handler principal = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            // A parse error from PrinterXMLText skips the connection entirely and goes straight to
            // the toast.
            String erro = texto.getErro();
            if (erro.isEmpty()) {
                BluetoothSocket socket = null;
                try {
                    socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceData.getDeviceAddress()).createRfcommSocketToServiceRecord(SERIAL_PORT);
                    socket.connect();
                    // When imprimir reports failure without setting its own message, a generic
                    // message is built from the document's article and title.
                    if (!impressora.imprimir(new NfePrinterA7(socket), texto, 1) && impressora.getErro().isEmpty()) {
                        impressora.erro = "Não foi possível imprimir " + texto.getTituloArtigo() + " " + texto.getTitulo() + ".";
                    }
                    erro = impressora.getErro();
                } catch (Exception e) {
                    // Any exception while connecting or printing replaces the message with a
                    // connection error. This includes the case where the device has no Bluetooth
                    // adapter.
                    erro = "Erro ao conectar com a impressora.";
                } finally {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
            // Copied into an effectively final local so the main-thread lambda can capture it.
            String mensagem = erro;
            principal.post(() -> {
                if (spinner != null && spinner.isShowing()) {
                    spinner.dismiss();
                }
                if (!mensagem.isEmpty()) {
                    Toast.makeText(context, mensagem, Toast.LENGTH_LONG).show();
                }
                if (callback != null) {
                    callback.run();
                }
            });
        });
    }
}

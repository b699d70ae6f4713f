/*
 * Full-screen barcode scan that returns the first code read to the calling activity. onCreate
 * hides the scanner view and asks for camera permission on API 23 and above. It starts scanning at
 * once when that check reports success; otherwise the permission callback decides. barcodeReader
 * shows and starts the scanner, and on a scan puts the code under the "codigo_barras" extra with
 * RESULT_OK and closes. onPause and onResume stop and restart the camera, with cameraStopped, also
 * kept in the saved instance state, recording that a restart is due.
 */
package com.soldanex.orders.atendimentos;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.scanner.ScannerView;

public class BarcodeReader extends BaseActivity {

    private ScannerView scanner;

    /**
     * True while the scanner is stopped by onPause; it is saved in onSaveInstanceState and
     * restored in onCreate, so onResume restarts the camera after the activity is recreated.
     */
    private boolean cameraStopped = false;
    private int CAMERA_PERMISSION = 1;
    /**
     * Below API 23 this stays true, so the scanner starts without a runtime request.
     * permissionCamera also starts true and turns false only when the permission result denies the
     * camera.
     */
    private boolean allPermissionsGranted = true;
    private boolean permissionCamera = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_activity_barcode_reader);

        scanner = (ScannerView) findViewById(R.id.scanner);
        if (scanner != null) {
            scanner.setVisibility(View.GONE);
        }

        if (savedInstanceState != null) {
            cameraStopped = savedInstanceState.getBoolean("camera_stopped");
        }

        // Runtime permissions exist from API 23. The boolean returned by the request helper
        // decides whether scanning starts now or waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            allPermissionsGranted = Utils.requestUserPermission(
                    this,
                    android.Manifest.permission.CAMERA,
                    CAMERA_PERMISSION,
                    getString(R.string.request_scanner_camera_message)
            );
        }

        if (allPermissionsGranted) {
            barcodeReader();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Hidden again before the result is handled, so the view shows only once barcodeReader
        // starts it.
        scanner.setVisibility(View.GONE);


        if (requestCode == CAMERA_PERMISSION) {
            // Granted only when the result array is non-empty and its first entry is
            // PERMISSION_GRANTED; an empty array counts as denied.
            permissionCamera = (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            // Called whatever the outcome. With allPermissionsGranted false from onCreate and the
            // camera denied, barcodeReader closes the screen.
            barcodeReader();
        }

        if (!permissionCamera) {
            Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void barcodeReader() {

        // Either flag allows scanning: the check in onCreate or a granted permission callback.
        if (allPermissionsGranted || permissionCamera) {
            if (scanner != null) {
                scanner.setVisibility(View.VISIBLE);
                scanner.setPlaySound(true);

                scanner.setScannerViewEventListener(new ScannerView.ScannerViewEventListener() {
                    @Override
                    public boolean onCodeScanned(String data) {
                        // Stops the camera, then sends the scanned text back under the
                        // "codigo_barras" extra with RESULT_OK and closes.
                        scanner.stopScanner();
                        Intent data_codigo_de_barras = new Intent();
                        data_codigo_de_barras.putExtra("codigo_barras", data);
                        setResult(RESULT_OK, data_codigo_de_barras);
                        finish();
                        return true;
                    }
                });
                // Lets the hardware volume keys adjust the music stream while this screen is
                // shown.
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
                scanner.startScanner();
                return;
            }
        }

        // Reached when scanning is not allowed or the layout has no scanner view. No result is
        // set, so the caller receives RESULT_CANCELED.
        finish();
    }

    @Override
    protected void onResume() {
        // Restarts only a camera that onPause stopped, so the first resume after onCreate does not
        // start it a second time.
        if (allPermissionsGranted || permissionCamera) {
            if (cameraStopped) {
                scanner.startScanner();
                cameraStopped = false;
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stops the camera whenever scanning is allowed and flags it so onResume restarts it.
        if (allPermissionsGranted || permissionCamera) {
            scanner.stopScanner();
            cameraStopped = true;
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_barcode_reader, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int idMenu = item.getItemId();

        // The toolbar's Up arrow closes the screen without setting a result.
        if (idMenu == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Applies anim_null and anim_slide_out_right to the pending transition when the activity
        // restarts.
        overridePendingTransition(R.anim.anim_null, R.anim.anim_slide_out_right);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("camera_stopped", cameraStopped);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayoutResource() {
        // The layout must contain R.id.scanner; without it, barcodeReader closes the screen.
        return R.layout.activity_barcode_reader;
    }
}

/*
 * Scans a barcode with the camera and returns the code to the caller as the "codigo_barras" extra
 * with RESULT_OK. Camera access is requested on API 23 and up. Setup in
 * produtosCadastroScannerActivity runs either straight from onCreate or after the permission
 * answer, and it closes the screen when neither flag allows the camera. The cameraStopped flag is
 * kept across recreation and lets onResume restart a scanner that onPause stopped.
 */
package com.soldanex.orders.produtos;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.scanner.ScannerView;

public class ProdutosCadastroScannerActivity extends ProdutosBaseActivity {

    private ScannerView scanner;
    /**
     * True after onPause stops the scanner; onResume restarts the scanner only when this is set.
     */
    private boolean cameraStopped = false;
    private int CAMERA_PERMISSION = 1;
    /**
     * Both flags start true; allPermissionsGranted is overwritten by the check in onCreate,
     * permissionCamera only by a permission answer.
     */
    private boolean allPermissionsGranted = true;
    private boolean permissionCamera = true;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_produtos_scanner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_activity_produtos_cadastro_scanner);
        scanner = findViewById(R.id.scanner);

        if (savedInstanceState!=null) {
            cameraStopped = savedInstanceState.getBoolean("camera_stopped");
        }

        /*
         *************************************************************************************
         * Solicita acessar a câmera do telefone
         *************************************************************************************
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Verifica a permissao para acessar a câmera
            allPermissionsGranted = Utils.requestUserPermission(this, Manifest.permission.CAMERA, CAMERA_PERMISSION, getString(R.string.request_scanner_camera_message));
            if (!allPermissionsGranted) return;

        }

        allPermissionsGranted = true;

        produtosCadastroScannerActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Hidden before setup, which shows it again only when the camera is allowed.
        scanner.setVisibility(View.GONE);
        if (requestCode == CAMERA_PERMISSION) {
            permissionCamera = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // allPermissionsGranted is false at this point, so permissionCamera decides whether
            // the scanner starts or the screen closes.
            produtosCadastroScannerActivity();
        }

        if (!permissionCamera) {
            Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void produtosCadastroScannerActivity() {

        if (!allPermissionsGranted && !permissionCamera) {
            finish();
        }else {

            scanner.setVisibility(View.VISIBLE);

            scanner.setPlaySound(true);

            scanner.setScannerViewEventListener(new ScannerView.ScannerViewEventListener() {

                @Override
                public boolean onCodeScanned(String codigo) {

                    // Stopped at the first code so no second scan fires before the screen closes.
                    scanner.stopScanner();

                    Intent result = new Intent();

                    result.putExtra("codigo_barras", codigo);

                    // The result carries the decoded text unchanged.
                    setResult(RESULT_OK, result);

                    finish();


                    return true;
                }
            });

            // Hardware volume keys adjust the music stream while this screen is in front.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            scanner.startScanner();

        }


    }

    @Override
    protected void onPause() {

        // cameraStopped records that onResume must start the scanner again.
        if (allPermissionsGranted || permissionCamera) {
            scanner.stopScanner();
            cameraStopped = true;
        }

        super.onPause();

    }

    @Override
    protected void onResume() {

        // On a fresh start cameraStopped is false, so the first onResume leaves alone the scanner
        // that setup started.
        if ((allPermissionsGranted || permissionCamera) && cameraStopped) {
            scanner.startScanner();
            cameraStopped = false;
        }

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        // Saved so a recreated screen knows the scanner was stopped when the old one went away.
        savedInstanceState.putBoolean("camera_stopped", cameraStopped);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_produtos_cadastro_scanner, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Closes without setting a result here.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}

/*
 * Shows product images full screen in a ViewPager, opened at the image that was tapped. The image
 * list and the tapped image come from sticky EventBus events, or from saved state after
 * recreation, and the tapped image's position in the list becomes the starting page. The pager
 * stays hidden until storage read access is settled; produtosCadasdtroGalleryImageActivty then
 * either closes the screen or fills the pager with a FullScreenImageAdapter.
 */
package com.soldanex.orders.produtos;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ProdutosCadastroGalleryImageActivity extends BaseActivity {

    ArrayList<String> selectedImages;
    String selectedImage;
    int selectedPage;
    private int STORAGE_READ_PERMISSION = 1;
    private boolean allPermissionsGranted = false;
    private boolean permissionStorageRead = false;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_produtos_image_full_screen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_produtos_cadastro_gallery_image);

        if (savedInstanceState==null) {
            // getStickyEvent leaves both events posted, so they are still there if the screen
            // opens again without a new post.
            selectedImages = EventBus.getDefault().getStickyEvent(ArrayList.class);
            selectedImage = EventBus.getDefault().getStickyEvent(String.class);
        }else {
            selectedImages = (ArrayList<String>) savedInstanceState.getSerializable("selected_images");
            selectedImage = savedInstanceState.getString("selected_image");
        }

        // The page index is the count of items before the first one equal to selectedImage, e.g.
        // list [a, b, c] with c tapped gives 2; if no item matches, the count ends at the list
        // size, and a null list leaves it 0.
        selectedPage = 0;
        if (selectedImages!=null) {
            for (String item: selectedImages) {
                if (item.equals(selectedImage)) {
                    break;
                }
                selectedPage += 1;
            }
        }

        ((ViewPager) findViewById(R.id.produtos_image_fullscreen_pager)).setVisibility(View.GONE);

        /*
         *************************************************************************************
         * Solicita acessar a armazenamento do telefone
         *************************************************************************************
         */

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && Build.VERSION.SDK_INT<=Build.VERSION_CODES.S_V2) {

            // Verifica a permissao de acesso ao storage do telefone
            allPermissionsGranted = Utils.requestUserPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, STORAGE_READ_PERMISSION, getString(R.string.request_product_storage_read_message));

            // With the check pending the pager stays hidden and setup waits for
            // onRequestPermissionsResult.
            if (!allPermissionsGranted) return;

        }

        // Outside API 23 to 32 no runtime request is made here, so access is taken as given.
        allPermissionsGranted = true;

        produtosCadasdtroGalleryImageActivty();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == STORAGE_READ_PERMISSION) {
            permissionStorageRead = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // allPermissionsGranted is still false here, so the answer stored in
            // permissionStorageRead alone decides between showing the pager and closing.
            produtosCadasdtroGalleryImageActivty();
        }

        if (!permissionStorageRead) {
            Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void produtosCadasdtroGalleryImageActivty() {

        // Either flag is enough: the first is set when no request was needed or the check passed,
        // the second by the permission answer.
        if (!allPermissionsGranted && !permissionStorageRead) {
            finish();
        }else {
            ViewPager viewPager = findViewById(R.id.produtos_image_fullscreen_pager);
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setAdapter(new FullScreenImageAdapter(this, selectedImages));
            // Set after the adapter, since the page count comes from it.
            viewPager.setCurrentItem(selectedPage);// Exibe a foto selecionada
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        // Saved so a recreated screen reads from the bundle instead of the sticky events.
        savedInstanceState.putSerializable("selected_images", selectedImages);
        savedInstanceState.putSerializable("selected_image", selectedImage);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_produtos_cadastro_gallery_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Closes without setting a result for the caller.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}

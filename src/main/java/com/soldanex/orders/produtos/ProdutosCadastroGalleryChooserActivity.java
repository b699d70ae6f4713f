/*
 * Lets the user pick product photos from the device gallery, starting from an album list and
 * opening one album's images in a second fragment. The photos already attached come in as a sticky
 * EventBus list, or from saved state, and become the reference set in produtoImagensGaleria. They
 * also seed sCheckedImages, the working selection that the images fragment edits through
 * onPickImage and onUnpickImage. The save menu item appears only inside an album and only when the
 * working selection differs from the reference set. Saving returns the selection to the caller as
 * a string list extra, and back or up first leaves the album before closing the screen.
 */
package com.soldanex.orders.produtos;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.gallery.AlbumUtil;
import com.soldanex.orders.componentes.gallery.AlbumsFragment;
import com.soldanex.orders.componentes.gallery.ImagesFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ProdutosCadastroGalleryChooserActivity extends BaseActivity implements AlbumsFragment.OnClickAlbum,
        ImagesFragment.OnPickImage {

    /**
     * Bundle key under which the chosen album is handed to the images fragment.
     */
    public static final String ALBUM_KEY = "albumKey";
    public static final String PICKED_IMAGES_KEY = "pickedImagesKey";
    public static final int PICK_REQUEST = 144;
    private ImagesFragment mImagesFragment;
    /**
     * Static, so these flags are shared by every instance of this screen and keep their values
     * after it closes.
     */
    public static boolean allPermissionsGranted;
    public static boolean permissionStorageRead;
    /**
     * Paths currently marked; starts equal to the incoming images and is what gets returned on
     * save.
     */
    public ArrayList<String> sCheckedImages = new ArrayList<>();       // Auxiliar para seleção de imagens
    /**
     * Reference set of images the screen was opened with, compared against sCheckedImages to
     * decide whether save is shown; the keys only serve to tell entries apart.
     */
    public SparseArray<AlbumUtil.PhotoEntry> produtoImagensGaleria = new SparseArray<>();
    public ArrayList<String> imagensGaleria = new ArrayList<>();      // Recebe as imagens
    /**
     * Request code that ties the answer in onRequestPermissionsResult back to this request.
     */
    private int STORAGE_READ_PERMISSION = 1;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_produtos_cadastro_gallery_chooser;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_produtos_cadastro_gallery_chooser);

        if (savedInstanceState==null) {
            // removeStickyEvent both reads and clears the list, so opening this screen again
            // without a new post starts empty; after recreation the list comes from the bundle
            // instead.
            imagensGaleria = EventBus.getDefault().removeStickyEvent(ArrayList.class);
        }else {
            imagensGaleria = (ArrayList<String>) savedInstanceState.getSerializable("imagens_galeria");
        }
        // Neither source is guaranteed to hold a list, so fall back to empty and the screen starts
        // with nothing selected.
        if (imagensGaleria==null) imagensGaleria = new ArrayList<>();

        sCheckedImages.clear();

        // key both offsets each SparseArray key and indexes the entry just appended, since the
        // keys grow each step and append places them in order; with three images and base time T
        // the keys are about T, T+1, T+2 and valueAt(0..2) reads them back in order.
        int key = 0;
        for (String image: imagensGaleria) {
            produtoImagensGaleria.append((int) System.currentTimeMillis() + key, new AlbumUtil.PhotoEntry.Builder(image).build());
            sCheckedImages.add(produtoImagensGaleria.valueAt(key).path);
            key += 1;
        }
        // A selection saved before recreation replaces the one rebuilt from the incoming images,
        // so marks made before a rotation survive.
        if (savedInstanceState != null && savedInstanceState.getStringArrayList("imagens_selecionadas") != null) {
            sCheckedImages = savedInstanceState.getStringArrayList("imagens_selecionadas");
        }

        // Only on first creation; after recreation the fragment manager restores the fragments
        // itself, and adding again would stack a second album list.
        if (findViewById(R.id.fragment_container) != null && savedInstanceState == null) {

            AlbumsFragment firstFragment = new AlbumsFragment();

            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, firstFragment).commit();
        }

        /*
         ***************************************************************************************
         * Solicita o acesso as imagens no telefone
         ***************************************************************************************
         */
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && Build.VERSION.SDK_INT<=Build.VERSION_CODES.S_V2) {

            // Verifica a permissao de acesso ao storage do aparelho
            allPermissionsGranted = Utils.requestUserPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, STORAGE_READ_PERMISSION, getString(R.string.request_product_storage_read_message));

            // When the check returns false the flag stays false and setup waits for the permission
            // answer.
            if (!allPermissionsGranted) return;

        }

        // Reached when the API level is outside 23 to 32, where no runtime read request is made
        // here, or when the check above returned true.
        allPermissionsGranted = true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Granted: recreate rebuilds the screen so the album list loads with access; a denial or
        // an empty result closes the screen.
        if (requestCode == STORAGE_READ_PERMISSION) {
            permissionStorageRead = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // com a permissão concedida a tela é recriada para carregar os álbuns
            if (permissionStorageRead) recreate(); else finish();
        }

        // Runs for any request code, so it reads whatever value the static flag last held.
        if (!permissionStorageRead) {
            Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both lists are saved so onCreate can rebuild the reference set and the working selection
        // after recreation.
        outState.putSerializable("imagens_galeria", imagensGaleria);
        outState.putStringArrayList("imagens_selecionadas", sCheckedImages);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_produtos_cadastro_gallery_chooser, menu);

        // The title equals the chooser title only on the album list, so save stays hidden there;
        // inside an album the title is the album name.
        if (!getTitle().equals(getString(R.string.title_activity_produtos_cadastro_gallery_chooser))) {
            // A size difference alone means the selection changed; with equal sizes each checked
            // path is looked up in the reference set, e.g. reference [a, b] and checked [a, c]
            // have equal size but c is not found, so diff becomes true and save shows.
            boolean diff = (sCheckedImages.size() != produtoImagensGaleria.size());

            if (!diff) {
                // Labelled so the inner search can stop the outer loop at the first missing path.
                f1:

                for (String path : sCheckedImages) {
                    boolean found = false;

                    for (int i = 0; i < produtoImagensGaleria.size(); i++) {
                        if (path.equals(produtoImagensGaleria.valueAt(i).path)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        diff = true;
                        break f1;
                    }
                }
            }

            menu.findItem(R.id.action_save).setVisible(diff);

        }else {
            menu.findItem(R.id.action_save).setVisible(false);
        }

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Goes through the overridden finish, so inside an album this returns to the album list
        // instead of closing.
        if (id == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED);
            finish();

            return true;
        }

        if (id == R.id.action_save) {  // Salva selecao das fotos
            ArrayList<String> pickedImages = new ArrayList<>();

            // The reference set is replaced by the new selection before the screen closes.
            produtoImagensGaleria.clear();
            for (int i = 0; i < sCheckedImages.size(); i++) {
                pickedImages.add(sCheckedImages.get(i));
                produtoImagensGaleria.append((int) System.currentTimeMillis() + i, new AlbumUtil.PhotoEntry.Builder(sCheckedImages.get(i)).build());
            }

            sCheckedImages.clear();     // Deixa sem imagens selecionadas para nova seleção imagens

            Intent intent = new Intent().putStringArrayListExtra(PICKED_IMAGES_KEY, pickedImages);

            setResult(Activity.RESULT_OK, intent);
            // super.finish bypasses the override, which would only pop the album fragment while it
            // is visible.
            super.finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // While an album's images are on screen, finish means going back one level: pop to the
        // album list, restore the title and rebuild the menu, which hides save again.
        if (mImagesFragment != null && mImagesFragment.isVisible()) {

            getSupportFragmentManager().popBackStack();

            setTitle(R.string.title_activity_produtos_cadastro_gallery_chooser);

            invalidateOptionsMenu();

        }else {
            super.finish();
        }
    }

    @Override
    public void onClickAlbum(AlbumUtil.AlbumEntry album) {

        Bundle bundle = new Bundle();

        bundle.putSerializable(ALBUM_KEY, album);
        ArrayList<String> imagens = new ArrayList<>();
        // A separate list, so the fragment's copy and sCheckedImages are different objects.
        imagens.addAll(sCheckedImages);     // Identifica as imagens para ver qual ja esta marcada
        bundle.putStringArrayList("imagens", imagens);
        // One ImagesFragment instance is reused for every album; its arguments are replaced each
        // time.
        if (mImagesFragment == null) {
            mImagesFragment = new ImagesFragment();
        }

        mImagesFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mImagesFragment).addToBackStack(null).commit();

        // onCreateOptionsMenu uses this album-name title to tell that it is inside an album.
        setTitle(album.name);

        invalidateOptionsMenu();
    }

    // Metodos da interface ImagesFragment

    @Override
    public void onPickImage(AlbumUtil.PhotoEntry photo) {
        // Each pick or unpick rebuilds the menu so save visibility follows the selection.
        sCheckedImages.add(photo.path);
        invalidateOptionsMenu();
    }

    @Override
    public void onUnpickImage(AlbumUtil.PhotoEntry photo) {
        // List.remove drops only the first matching path.
        sCheckedImages.remove(photo.path);
        invalidateOptionsMenu();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation follows the same back-one-level rule as finish.
        finish();
        return true;
    }
}

/*
 * Shows one album's photos in a three-column grid and lets the user toggle selection by tapping.
 * The album arrives serialized in the arguments under the chooser activity's album key, and the
 * already selected paths arrive under "imagens". The list read from the arguments is edited in
 * place on each tap and drives the blue highlight. Every toggle is also reported to the host
 * activity, which must implement OnPickImage.
 */
package com.soldanex.orders.componentes.gallery;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.soldanex.orders.produtos.ProdutosCadastroGalleryChooserActivity;

import java.util.ArrayList;

/**
 * Fotos de um álbum, com seleção múltipla: marcar/desmarcar uma foto avisa a activity (OnPickImage)
 */
public class ImagesFragment extends Fragment {

    public interface OnPickImage {
        void onPickImage(AlbumUtil.PhotoEntry photo);

        void onUnpickImage(AlbumUtil.PhotoEntry photo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both arguments are required. A missing album fails at album.photos, and a missing
        // "imagens" list fails when getView checks the marks.
        AlbumUtil.AlbumEntry album = (AlbumUtil.AlbumEntry) getArguments().getSerializable(ProdutosCadastroGalleryChooserActivity.ALBUM_KEY);
        final ArrayList<String> marcadas = getArguments().getStringArrayList("imagens");

        GridView grade = new GridView(getActivity());
        grade.setNumColumns(3);
        // Resource id 0 is passed because getView builds its own ImageView and never inflates a
        // layout.
        grade.setAdapter(new ArrayAdapter<AlbumUtil.PhotoEntry>(getActivity(), 0, album.photos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imagem = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                BitmapFactory.Options opcoes = new BitmapFactory.Options();
                // Decodes at a quarter of the width and height, one sixteenth of the pixels, to
                // keep the thumbnails small.
                opcoes.inSampleSize = 4;
                imagem.setImageBitmap(BitmapFactory.decodeFile(getItem(position).path, opcoes));
                // Selection is matched by path, so a photo counts as marked when its path is in
                // the argument list.
                imagem.setBackgroundColor(marcadas.contains(getItem(position).path) ? Color.BLUE : Color.TRANSPARENT);
                return imagem;
            }
        });
        grade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlbumUtil.PhotoEntry foto = (AlbumUtil.PhotoEntry) parent.getItemAtPosition(position);
                OnPickImage listener = (OnPickImage) getActivity();
                // remove returns true only when the path was present, so this single call both
                // tests and unmarks. Otherwise the path is added and reported as picked.
                if (marcadas.remove(foto.path)) {
                    listener.onUnpickImage(foto);
                } else {
                    marcadas.add(foto.path);
                    listener.onPickImage(foto);
                }
                ((ArrayAdapter<?>) parent.getAdapter()).notifyDataSetChanged();
            }
        });
        return grade;
    }
}

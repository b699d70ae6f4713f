/*
 * Builds a plain ListView of the device's photo albums, each labelled with its name and photo
 * count. The tapped album is handed to the host activity, which must implement OnClickAlbum.
 */
package com.soldanex.orders.componentes.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Lista dos álbuns de fotos do aparelho; o toque num álbum vai para a activity (OnClickAlbum)
 */
public class AlbumsFragment extends Fragment {

    public interface OnClickAlbum {
        void onClickAlbum(AlbumUtil.AlbumEntry album);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Albums are loaded synchronously each time the view is created. Positions in this list
        // line up with the adapter rows built below, and the click handler relies on that.
        final ArrayList<AlbumUtil.AlbumEntry> albuns = AlbumUtil.carregarAlbuns(getActivity());
        ArrayList<String> nomes = new ArrayList<>();
        for (AlbumUtil.AlbumEntry album : albuns)
            nomes.add(album.name + " (" + album.photos.size() + ")");

        ListView lista = new ListView(getActivity());
        lista.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, nomes));
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((OnClickAlbum) getActivity()).onClickAlbum(albuns.get(position));
            }
        });
        return lista;
    }
}

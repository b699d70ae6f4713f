/*
 * Queries the MediaStore external images table for each image's bucket display name and file path,
 * newest first by date added, and groups the rows into albums keyed by bucket name. Albums appear
 * in the order in which their first, and so newest, photo is met. Both types are Serializable, so
 * a whole album can travel in fragment arguments, as the images grid reads it.
 */
package com.soldanex.orders.componentes.gallery;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Álbuns de fotos do aparelho (MediaStore), cada um com as suas fotos, da mais recente à mais antiga
 */
public class AlbumUtil {

    /**
     * Holds only a file path taken from the DATA column. The constructor is private, so outside
     * code creates instances through Builder.
     */
    public static class PhotoEntry implements Serializable {
        public final String path;

        private PhotoEntry(String path) {
            this.path = path;
        }

        public static class Builder {
            private final String path;

            public Builder(String path) {
                this.path = path;
            }

            public PhotoEntry build() {
                return new PhotoEntry(path);
            }
        }
    }

    public static class AlbumEntry implements Serializable {
        public final String name;
        public final ArrayList<PhotoEntry> photos = new ArrayList<>();

        AlbumEntry(String name) {
            this.name = name;
        }
    }

    public static ArrayList<AlbumEntry> carregarAlbuns(Context context) {
        // LinkedHashMap keeps insertion order, so each album stays where its newest photo was
        // first seen instead of being scrambled by hashing.
        LinkedHashMap<String, AlbumEntry> albuns = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Column 0 is the bucket name and column 1 the path, matching the projection
                    // order. A null bucket name becomes its own album keyed by null.
                    String nome = cursor.getString(0);
                    AlbumEntry album = albuns.get(nome);
                    if (album == null) {
                        album = new AlbumEntry(nome);
                        albuns.put(nome, album);
                    }
                    album.photos.add(new PhotoEntry.Builder(cursor.getString(1)).build());
                }
            } finally {
                // Closed in finally so a failing row read does not leak the cursor. A null cursor
                // simply yields an empty list.
                cursor.close();
            }
        }

        return new ArrayList<>(albuns.values());
    }
}

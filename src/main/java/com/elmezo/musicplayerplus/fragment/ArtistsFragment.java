package com.elmezo.musicplayerplus.fragment;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import com.elmezo.musicplayerplus.R;
import com.elmezo.musicplayerplus.adapter.CursorRecyclerAdapter;
import com.elmezo.musicplayerplus.mediaControl.SongLoader;
import com.elmezo.musicplayerplus.utils.CommonUtils;

/**
 * Shows every artist of the media store with its album and track counts. Tapping an artist opens
 * its songs. The list itself is the albums tab's, over this query and these rows.
 */
public class ArtistsFragment extends AlbumsFragment {

    public ArtistsFragment() {
    }

    @Override
    CursorRecyclerAdapter<RowHolder> createAdapter() {
        Cursor cursor = CommonUtils.query(getActivity(), MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS},
                null, null, MediaStore.Audio.Artists.ARTIST);
        return new ArtistsAdapter(getActivity(), cursor);
    }

    // Binds one artist row: name, the album and track counts, and the plain album image.
    class ArtistsAdapter extends RowsAdapter {
        ArtistsAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public void bindViewHolder(RowHolder holder, Cursor cursor) {
            final long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID));
            final String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
            int albums = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));
            int tracks = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));
            // The album text already ends with the separator.
            final String countText = CommonUtils.buildTrackCountText(getActivity(), albums, tracks, false)
                    + CommonUtils.buildTrackCountText(getActivity(), albums, tracks, true);
            holder.titleView.setText(artist);
            holder.artistView.setText(countText);
            holder.thumbView.setImageResource(R.drawable.ic_list_album);
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSongs(getActivity(), id, SongLoader.SongSource.Artists, artist, countText);
                }
            });
        }
    }
}

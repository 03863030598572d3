/*
 * Lists the albums of the media store and opens an album's songs when its row is tapped.
 * onCreateView builds the list and asks createAdapter for the rows; a subclass can override
 * createAdapter to list something else in the same RecyclerView. RowsAdapter and RowHolder inflate
 * and hold the row views, and each subclass adapter only binds them. The cursor opened for each
 * new view is closed in onDestroyView, so every new view queries again. Taps go through openSongs,
 * which builds the intent SingleAlbumArtistsActivity expects.
 */
package com.elmezo.musicplayerplus.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elmezo.musicplayerplus.R;
import com.elmezo.musicplayerplus.SingleAlbumArtistsActivity;
import com.elmezo.musicplayerplus.adapter.CursorRecyclerAdapter;
import com.elmezo.musicplayerplus.mediaControl.SongLoader;
import com.elmezo.musicplayerplus.util.Constants;
import com.elmezo.musicplayerplus.utils.CommonUtils;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

/**
 * Shows every album of the media store with its song count. Tapping an album opens its songs.
 */
public class AlbumsFragment extends Fragment {
    FastScrollRecyclerView recyclerView;
    /**
     * Set in onCreateView; onDestroyView uses it, so it relies on onCreateView having run.
     */
    CursorRecyclerAdapter<RowHolder> adapter;

    public AlbumsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_songs, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * The rows of this tab over a fresh media store query; a null cursor (no media store) leaves
     * the list empty.
     */
    CursorRecyclerAdapter<RowHolder> createAdapter() {
        // No selection, so every album is returned, sorted by album name.
        Cursor cursor = CommonUtils.query(getActivity(), MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                        MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.NUMBER_OF_SONGS},
                null, null, MediaStore.Audio.Albums.ALBUM);
        return new AlbumsAdapter(getActivity(), cursor);
    }

    @Override
    public void onDestroyView() {
        // Closes the cursor; the next onCreateView queries again.
        adapter.changeCursor(null);
        super.onDestroyView();
    }

    /**
     * Opens SingleAlbumArtistsActivity on an album's or artist's songs, with the extras it reads.
     */
    static void openSongs(Context context, long id, SongLoader.SongSource source, String name, String countText) {
        Intent intent = new Intent(context, SingleAlbumArtistsActivity.class);
        intent.putExtra("id", id);
        // Sent as a long, so the receiver must read it with getLongExtra.
        intent.putExtra("tagfor", (long) source.ordinal());
        intent.putExtra("albumname", name);
        intent.putExtra("title_one", countText);
        context.startActivity(intent);
    }

    /**
     * A list of list_item_songs rows over a cursor; subclasses bind them.
     */
    abstract static class RowsAdapter extends CursorRecyclerAdapter<RowHolder> {
        RowsAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing parent with attach false gives the row the parent's layout params; the
            // RecyclerView attaches the row itself.
            return new RowHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_songs, parent, false));
        }
    }

    // Binds one album row: name, artist, art and the song count.
    class AlbumsAdapter extends RowsAdapter {
        AlbumsAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public void bindViewHolder(RowHolder holder, Cursor cursor) {
            // getColumnIndexOrThrow throws when the projection lacks a column; createAdapter asks
            // for all four.
            final long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));
            final String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
            int songs = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS));
            // Built once per bind and captured by the click listener, so a tap passes on the same
            // text the row shows.
            final String countText = CommonUtils.buildTrackCountText(getActivity(), 0, songs, true);
            holder.titleView.setText(album);
            holder.artistView.setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST))
                    + " - " + countText);
            // Glide.with(this fragment) ties the load to the fragment's lifecycle; the album icon
            // shows while loading and stays when the album has no art.
            Glide.with(AlbumsFragment.this).load(Constants.albumArtUri + id)
                    .placeholder(R.drawable.ic_list_album).error(R.drawable.ic_list_album).into(holder.thumbView);
            // Each bind replaces the listener, so a recycled holder opens the album it now shows
            // rather than the one it showed before.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSongs(getActivity(), id, SongLoader.SongSource.Album, album, countText);
                }
            });
        }
    }

    /**
     * The views of one list_item_songs row; albums and artists have no overflow menu, so it is hidden.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        TextView titleView, artistView;
        Button playButton;

        RowHolder(View v) {
            super(v);
            // Runs once per inflated row, so rebinding never needs to hide the menu again.
            v.findViewById(R.id.li_ib_more).setVisibility(View.GONE);
            thumbView = v.findViewById(R.id.songThumb);
            titleView = v.findViewById(R.id.songTitle);
            artistView = v.findViewById(R.id.songArtistName);
            playButton = v.findViewById(R.id.item);
        }
    }
}

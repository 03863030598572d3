/*
 * Shows favourite songs in RecyclerView rows for FavouritesActivity and starts playback from them.
 * Each row gets a title, an artist and a circular album-art thumbnail. Tapping a row tells the
 * activity which song was picked and then drives the shared PlaybackController singleton. The
 * overflow button opens the activity's more dialog. The constructor's list is held by reference
 * and is also the queue handed to the controller.
 */
package com.elmezo.musicplayerplus.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;
import com.elmezo.musicplayerplus.FavouritesActivity;
import com.elmezo.musicplayerplus.R;
import com.elmezo.musicplayerplus.mediaControl.PlaybackController;
import com.elmezo.musicplayerplus.mediaControl.SongLoader.SongSource;
import com.elmezo.musicplayerplus.model.Song;
import com.elmezo.musicplayerplus.util.CircleTransform;

import java.util.ArrayList;

public class FavouritesAdapter extends RecyclerView.Adapter {

    private FavouritesActivity activity;
    private ArrayList<Song> songs;
    private boolean showOverflow;

    public FavouritesAdapter(FavouritesActivity activity, boolean showOverflow, ArrayList<Song> songs) {
        this.activity = activity;
        this.showOverflow = showOverflow;
        this.songs = songs;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public FavouritesViewHolder createSongHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_songs, parent, false);
        return new FavouritesViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        FavouritesViewHolder holder = (FavouritesViewHolder) viewHolder;
        bindSong(holder, position);
    }

    public void bindSong(FavouritesViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        holder.title.setText(songs.get(position).getTitle());
        holder.artistName.setText(songs.get(position).getArtist());
        String uri = "content://media/external/audio/media/" + songs.get(position).getId() + "/albumart";

        Glide.with(activity).load(uri).bitmapTransform(new Transformation[]{new CircleTransform(activity)}).placeholder(R.drawable.ic_musical_symbol).error(R.drawable.ic_musical_symbol).into(holder.thumb);

        holder.itemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The song is read from the list at click time, using the position captured at
                // bind time.
                Song song = songs.get(position);
                activity.showSong(song);

                if (song != null) {
                    // If this song is already the controller's current song but is not playing,
                    // play(song) is called. Otherwise the whole favourites list is sent as the
                    // queue along with this song. That covers both a different song being tapped
                    // and this song already playing.
                    if (PlaybackController.getInstance().isCurrentSong(song) && !PlaybackController.getInstance().isPlaying()) {
                        PlaybackController.getInstance().play(song);
                    } else {
                        // The source is passed as the ordinal of SongSource.All, so reordering
                        // that enum changes the number sent.
                        PlaybackController.getInstance().playSongs(songs, song, SongSource.All.ordinal(), -1);
                    }
                }

            }
        });

        holder.itemButton.setSelected(true);

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The song is looked up at click time and passed to the activity's dialog.
                activity.showMoreDialog(songs.get(position));
            }

        });

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createSongHolder(viewGroup, i);
    }


    /**
     * Caches the five row views from list_item_songs so bindSong can set them directly.
     */
    public static class FavouritesViewHolder extends RecyclerView.ViewHolder {
        ImageButton moreButton;
        ImageView thumb;
        TextView title;
        TextView artistName;
        Button itemButton;


        public FavouritesViewHolder(View v) {
            super(v);
            moreButton = (ImageButton) v.findViewById(R.id.li_ib_more);
            thumb = (ImageView) v.findViewById(R.id.songThumb);
            title = (TextView) v.findViewById(R.id.songTitle);
            artistName = (TextView) v.findViewById(R.id.songArtistName);
            itemButton = (Button) v.findViewById(R.id.item);
        }
    }


}

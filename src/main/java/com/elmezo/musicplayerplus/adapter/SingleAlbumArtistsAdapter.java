/*
 * Lists the songs of one album or artist for SingleAlbumArtistsActivity and starts playback from
 * them. bindSong fills each list_item_songs row with a title, an artist and a circular album-art
 * thumbnail, and sends overflow taps to the activity's more dialog. On a row tap it reports the
 * song to the activity and then drives the PlaybackController singleton. The whole list passed to
 * the constructor becomes the play queue.
 */
package com.elmezo.musicplayerplus.adapter;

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
import com.elmezo.musicplayerplus.R;
import com.elmezo.musicplayerplus.SingleAlbumArtistsActivity;
import com.elmezo.musicplayerplus.mediaControl.PlaybackController;
import com.elmezo.musicplayerplus.mediaControl.SongLoader.SongSource;
import com.elmezo.musicplayerplus.model.Song;
import com.elmezo.musicplayerplus.util.CircleTransform;

import java.util.ArrayList;

public class SingleAlbumArtistsAdapter extends RecyclerView.Adapter {

    private SingleAlbumArtistsActivity activity;
    private ArrayList<Song> songs;

    /**
     * Keeps the list by reference; it is both the rows shown and the queue sent on a row tap.
     */
    public SingleAlbumArtistsAdapter(SingleAlbumArtistsActivity activity, boolean showOverflow, ArrayList<Song> songs) {
        this.activity = activity;
        this.songs = songs;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public AlbumArtistSongViewHolder createSongHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_songs, parent, false);
        return new AlbumArtistSongViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AlbumArtistSongViewHolder holder = (AlbumArtistSongViewHolder) viewHolder;
        bindSong(holder, position);
    }

    public void bindSong(AlbumArtistSongViewHolder holder, final int position) {

        // The overflow listener captures the bind-time position and resolves the song only when
        // clicked.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showMoreDialog(songs.get(position));
            }
        });

        holder.title.setText(songs.get(position).getTitle());
        holder.artistName.setText(songs.get(position).getArtist());
        String uri = "content://media/external/audio/media/" + songs.get(position).getId() + "/albumart";

        // Glide crops the art to a circle with CircleTransform and uses the musical-symbol
        // drawable both as the placeholder and on error.
        Glide.with(activity).load(uri).bitmapTransform(new Transformation[]{new CircleTransform(activity)}).placeholder(R.drawable.ic_musical_symbol).error(R.drawable.ic_musical_symbol).into(holder.thumb);

        holder.itemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Song song = songs.get(position);
                activity.showSong(song);

                if (song != null) {
                    // If the tapped song is the controller's current song and is not playing, it
                    // is resumed with play(song). Otherwise a new queue is started.
                    if (PlaybackController.getInstance().isCurrentSong(song) && !PlaybackController.getInstance().isPlaying()) {
                        PlaybackController.getInstance().play(song);
                    } else {
                        // Tapping row 3 of 10 passes all 10 songs along with song 3, tagged with
                        // the ordinal of SongSource.All.
                        PlaybackController.getInstance().playSongs(songs, song, SongSource.All.ordinal(), -1);
                    }
                }
            }
        });

        holder.itemButton.setSelected(true);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createSongHolder(viewGroup, i);
    }

    /**
     * Holds the row views looked up once per inflated row, so binding reuses them.
     */
    public static class AlbumArtistSongViewHolder extends RecyclerView.ViewHolder {
        ImageButton moreButton;
        ImageView thumb;
        TextView title;
        TextView artistName;
        Button itemButton;


        public AlbumArtistSongViewHolder(View v) {
            super(v);
            moreButton = (ImageButton) v.findViewById(R.id.li_ib_more);
            thumb = (ImageView) v.findViewById(R.id.songThumb);
            title = (TextView) v.findViewById(R.id.songTitle);
            artistName = (TextView) v.findViewById(R.id.songArtistName);
            itemButton = (Button) v.findViewById(R.id.item);
        }

    }


}

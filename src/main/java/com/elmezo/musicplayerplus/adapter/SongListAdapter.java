/*
 * Binds a list of Song objects to RecyclerView rows that show the title, the artist and a round
 * album thumbnail, and gives the fast-scroll bar a first-letter section name for each row.
 * RecyclerView calls onCreateViewHolder, which inflates the row through createSongHolder, and then
 * onBindViewHolder, which hands each row to bindSongView. Row clicks go back to the owning
 * MainActivity for the song menu and song info, and to the PlaybackController singleton to pause
 * or start playback. The list given to the constructor is read on every count, bind and click.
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

import com.bumptech.glide.Glide;
import com.elmezo.musicplayerplus.MainActivity;
import com.elmezo.musicplayerplus.R;
import com.elmezo.musicplayerplus.util.CircleTransform;
import com.elmezo.musicplayerplus.model.Song;
import com.elmezo.musicplayerplus.mediaControl.PlaybackController;
import com.elmezo.musicplayerplus.mediaControl.SongLoader;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

public class SongListAdapter extends RecyclerView.Adapter implements FastScrollRecyclerView.SectionedAdapter {
    MainActivity activity;
    boolean interactive;
    //Use the songs arraylist to bind the data to the recyclerview
    private ArrayList<Song> songs;

    /**
     * The list is held by reference, so changes the caller makes to it only reach the rows after
     * the adapter is notified.
     */
    public SongListAdapter(MainActivity activity, boolean interactive,
                           ArrayList<Song> songs) {
        this.activity = activity;
        this.interactive = interactive;
        this.songs = songs;
    }

    //Returns the number of items in the data
    @Override
    public int getItemCount() {
        return songs.size();
    }

    //Inflates the song item layout and wraps it in a view holder
    public SongViewHolder createSongHolder(final ViewGroup parent,
                                           final int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_songs, parent, false);
        return new SongViewHolder(v);
    }

    //Populates the data into the recyclerview
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates SongViewHolder instances.
        bindSongView((com.elmezo.musicplayerplus.adapter.SongListAdapter.SongViewHolder) holder, position);
    }

    //Setup up the individual song view by setting up the song thumbnail,title name and the artist name
    public void bindSongView(SongViewHolder holder, final int position) {
        //Moreoptions menu
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound. Each bind sets new
                // listeners, so a recycled holder does not keep the handlers of an earlier row.
                activity.showSongMenu(songs.get(position));
            }
        });

        holder.moreButton.setSelected(true);

        //Song title
        holder.titleView.setText(songs.get(position).getTitle());

        //Song artist
        holder.artistView.setText(songs.get(position).getArtist());

        //Album artwork
        String thumbUri = "content://media/external/audio/media/" + songs.get(position).getId() + "/albumart";
        // The URI points at the media store album art for this song id; for example, id 42 gives
        // .../media/42/albumart. Glide crops the image to a circle and shows the musical-symbol
        // drawable while loading and when loading fails.
        Glide.with(activity).load(thumbUri).bitmapTransform(new CircleTransform(activity)).placeholder(R.drawable.ic_musical_symbol).error(R.drawable.ic_musical_symbol).into(holder.thumbView);

        // PLaySong
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Song song = songs.get(position);
                activity.showSongInfo(song);
                if (song != null) {
                    // Tapping the song that is current and not paused pauses it. Any other tap,
                    // including one on the current song while it is paused, calls playSongs with
                    // the whole adapter list, this song, the All source ordinal and -1.
                    if (PlaybackController.getInstance().isCurrentSong(song)
                            && !PlaybackController.getInstance().isPaused()) {
                        PlaybackController.getInstance().pause(song);
                    } else {
                        PlaybackController.getInstance().playSongs(
                                songs, song,
                                SongLoader.SongSource.All.ordinal(), -1);
                    }
                }
            }
        });
        holder.playButton.setSelected(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSongHolder(parent, viewType);
    }

    /**
     * Titles must not be empty, because substring(0,1) on an empty title throws
     * StringIndexOutOfBoundsException. For example, the title "Yesterday" gives the section "Y".
     */
    @Override
    public String getSectionName(int position) {
        //Return the first alphabet of the song title for the fast scroll bar
        return songs.get(position).getTitle().substring(0,1);
    }

    //Refrences to the song view elements
    public static class SongViewHolder extends RecyclerView.ViewHolder {
        ImageButton moreButton;
        ImageView thumbView;
        TextView titleView, artistView;
        Button playButton;

        /**
         * Each child view is looked up once per holder, so later binds do not repeat findViewById.
         * The ids must exist in list_item_songs, or the fields stay null.
         */
        public SongViewHolder(View v) {
            super(v);
            moreButton = (ImageButton) v.findViewById(R.id.li_ib_more);
            thumbView = (ImageView) v.findViewById(R.id.songThumb);
            titleView = (TextView) v.findViewById(R.id.songTitle);
            artistView = (TextView) v.findViewById(R.id.songArtistName);
            playButton = (Button) v.findViewById(R.id.item);
        }

    }

}

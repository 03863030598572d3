/*
 * Lists songs for SearchActivity and narrows them by a text query through Android's Filter API.
 * Two references are kept: allSongs, the full list the query is matched against, and songs, the
 * list currently shown, which getItemCount and bindSong read. getFilter builds a filter whose
 * performFiltering collects matches and whose publishResults swaps songs and refreshes the view.
 * Row clicks report the song to the activity and then drive PlaybackController, queuing only the
 * tapped song.
 */
package com.elmezo.musicplayerplus.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;
import com.elmezo.musicplayerplus.R;
import com.elmezo.musicplayerplus.SearchActivity;
import com.elmezo.musicplayerplus.mediaControl.PlaybackController;
import com.elmezo.musicplayerplus.mediaControl.SongLoader.SongSource;
import com.elmezo.musicplayerplus.model.Song;
import com.elmezo.musicplayerplus.util.CircleTransform;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter implements Filterable {

    SearchActivity activity;
    boolean showOverflow;
    private ArrayList<Song> songs;
    // the full, unfiltered list the search runs over
    private ArrayList<Song> allSongs;

    /**
     * Both fields start as the same list. Filtering assigns a new list to songs and never changes
     * allSongs.
     */
    public SearchAdapter(SearchActivity activity, boolean showOverflow, ArrayList<Song> songs) {
        this.activity = activity;
        this.showOverflow = showOverflow;
        this.songs = songs;
        this.allSongs = songs;
    }

    @Override
    public int getItemCount() {
        // Counts the currently published list, so the row count shrinks and grows with each filter
        // result.
        return songs.size();
    }

    public SearchViewHolder createSongHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_songs, parent, false);
        return new SearchViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SearchViewHolder holder = (SearchViewHolder) viewHolder;
        bindSong(holder, position);
    }

    public void bindSong(SearchViewHolder holder, final int position) {

        // The listener reads songs when clicked, so the position is looked up in whichever list
        // the last filter published.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.showMoreDialog(songs.get(position));

            }
        });

        holder.moreButton.setSelected(true);

        holder.title.setText(songs.get(position).getTitle());
        holder.artistName.setText(songs.get(position).getArtist());
        String uri = "content://media/external/audio/media/" + songs.get(position).getId() + "/albumart";

        Glide.with(activity).load(uri).bitmapTransform(new Transformation[]{new CircleTransform(activity)}).placeholder(R.drawable.ic_musical_symbol).error(R.drawable.ic_musical_symbol).into(holder.thumb);

        holder.itemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Song song = songs.get(position);
                activity.showSong(song);

                if (song != null) {
                    // A current song that is not playing is resumed with play(song); any other
                    // case starts a new one-song queue.
                    if (PlaybackController.getInstance().isCurrentSong(song) && !PlaybackController.getInstance().isPlaying()) {
                        PlaybackController.getInstance().play(song);
                    } else {
                        // The queue holds only the tapped song, not the search results; tapping
                        // the second of five matches queues one song.
                        ArrayList<Song> arrayList = new ArrayList<Song>();
                        arrayList.add(song);
                        PlaybackController.getInstance().playSongs(arrayList, song, SongSource.All.ordinal(), -1);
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

    @Override
    public Filter getFilter() {
        // A new Filter is returned on each call. Android's Filter runs performFiltering on a
        // worker thread and publishResults on the main thread, so only publishResults assigns
        // songs.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Lowercasing both the query and the fields makes matching case-insensitive; the
                // query "BEA" becomes "bea" and matches the title "Beat It".
                final CharSequence query = constraint.toString().toLowerCase();
                final FilterResults results = new FilterResults();

                // A non-empty query keeps songs whose title, artist or album contains it anywhere,
                // in the order of allSongs. An empty query restores the full list.
                if (query.toString().length() > 0) {
                    final ArrayList<Song> list = new ArrayList<Song>();


                    for (Song song : allSongs) {
                        if (song.getTitle().toLowerCase().contains(query) ||
                                song.getArtist().toLowerCase().contains(query) ||
                                song.getAlbum().toLowerCase().contains(query)) {
                            list.add(song);
                        }
                    }

                    // The matches go into a new list, so allSongs itself is never changed by
                    // filtering.
                    results.values = list;
                    results.count = list.size();
                } else {
                    // Publishes the full list object itself, so songs and allSongs become the
                    // same object again.
                    results.values = allSongs;
                    results.count = allSongs.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Both branches of performFiltering put an ArrayList<Song> in values, so this cast
                // holds. notifyDataSetChanged then redraws every row, since no per-item difference
                // is computed.
                songs = (ArrayList<Song>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Caches the five row views from list_item_songs so bindSong can set them directly.
     */
    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        ImageButton moreButton;
        ImageView thumb;
        TextView title;
        TextView artistName;
        Button itemButton;


        public SearchViewHolder(View v) {
            super(v);
            moreButton = (ImageButton) v.findViewById(R.id.li_ib_more);
            thumb = (ImageView) v.findViewById(R.id.songThumb);
            title = (TextView) v.findViewById(R.id.songTitle);
            artistName = (TextView) v.findViewById(R.id.songArtistName);
            itemButton = (Button) v.findViewById(R.id.item);
        }
    }

}

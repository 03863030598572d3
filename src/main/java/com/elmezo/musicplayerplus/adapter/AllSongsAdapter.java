/*
 * Binds a list of Song objects to RecyclerView rows built from the list_item_songs layout for
 * AllSongsActivity. onCreateViewHolder inflates a row and caches its views in AllSongsViewHolder.
 * onBindViewHolder casts the holder and hands it to bindSong, which fills in the title, the artist
 * and a circular album-art thumbnail, and wires the row's two buttons back to the activity. The
 * list given to the constructor is kept by reference, and its size drives getItemCount.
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
import com.elmezo.musicplayerplus.AllSongsActivity;
import com.elmezo.musicplayerplus.R;
import com.elmezo.musicplayerplus.model.Song;
import com.elmezo.musicplayerplus.util.CircleTransform;

import java.util.ArrayList;

public class AllSongsAdapter extends RecyclerView.Adapter {

    private AllSongsActivity activity;
    private ArrayList<Song> songs;
    private boolean showOverflow;

    /**
     * The songs list is stored as given, not copied, so the rows reflect later changes to it once
     * the adapter is notified.
     */
    public AllSongsAdapter(AllSongsActivity activity, boolean showOverflow, ArrayList<Song> songs) {
        this.activity = activity;
        this.showOverflow = showOverflow;
        this.songs = songs;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public AllSongsViewHolder createSongHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_songs, parent, false);
        return new AllSongsViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns AllSongsViewHolder
        // instances.
        AllSongsViewHolder holder = (AllSongsViewHolder) viewHolder;
        bindSong(holder, position);
    }

    public void bindSong(AllSongsViewHolder holder, final int position) {

        holder.title.setText(songs.get(position).getTitle());
        holder.artistName.setText(songs.get(position).getArtist());
        String uri = "content://media/external/audio/media/" + songs.get(position).getId() + "/albumart";

        // Glide crops the image to a circle with CircleTransform and shows the musical-symbol
        // drawable both while loading and when the URI yields no image.
        Glide.with(activity).load(uri).bitmapTransform(new Transformation[]{new CircleTransform(activity)}).placeholder(R.drawable.ic_musical_symbol).error(R.drawable.ic_musical_symbol).into(holder.thumb);

        // The listener captures the bind-time position and looks the song up when clicked, then
        // passes it to the activity's editor.
        holder.itemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Song song = songs.get(position);
                activity.openEditor(song);
            }
        });

        holder.itemButton.setSelected(true);
        // The overflow button passes the song at the captured position to the activity's song
        // menu.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                activity.showSongMenu(songs.get(position));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createSongHolder(viewGroup, i);
    }

    /**
     * Holds the row's views, looked up once when the row is inflated, so binding can set them
     * directly without searching the view tree.
     */
    public static class AllSongsViewHolder extends RecyclerView.ViewHolder {
        ImageButton moreButton;
        ImageView thumb;
        TextView title;
        TextView artistName;
        Button itemButton;


        public AllSongsViewHolder(View v) {
            super(v);
            moreButton = (ImageButton) v.findViewById(R.id.li_ib_more);
            thumb = (ImageView) v.findViewById(R.id.songThumb);
            title = (TextView) v.findViewById(R.id.songTitle);
            artistName = (TextView) v.findViewById(R.id.songArtistName);
            itemButton = (Button) v.findViewById(R.id.item);
        }
    }


}

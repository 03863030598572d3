/*
 * Shows a list of songs in RecyclerView rows for SharePointActivity. onCreateViewHolder inflates
 * list_item_songs into a SharePointViewHolder. onBindViewHolder passes that holder and its
 * position to bindSong, which fills in the title, the artist and a circular album-art thumbnail.
 * The overflow button hands the row's song to the activity's more dialog.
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
import com.elmezo.musicplayerplus.R;
import com.elmezo.musicplayerplus.SharePointActivity;
import com.elmezo.musicplayerplus.model.Song;
import com.elmezo.musicplayerplus.util.CircleTransform;

import java.util.ArrayList;

public class SharePointAdapter extends RecyclerView.Adapter {

    private SharePointActivity activity;
    private ArrayList<Song> songs;
    private boolean showOverflow;

    /**
     * Keeps the caller's list by reference; getItemCount and bindSong read it directly, so changes
     * show after the adapter is notified.
     */
    public SharePointAdapter(SharePointActivity activity, boolean showOverflow, ArrayList<Song> songs) {
        this.activity = activity;
        this.showOverflow = showOverflow;
        this.songs = songs;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public SharePointViewHolder createSongHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_songs, parent, false);
        return new SharePointViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        SharePointViewHolder holder = (SharePointViewHolder) viewHolder;
        bindSong(holder, position);
    }

    public void bindSong(SharePointViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        holder.title.setText(songs.get(position).getTitle());
        holder.artistName.setText(songs.get(position).getArtist());
        String uri = "content://media/external/audio/media/" + songs.get(position).getId() + "/albumart";

        // Glide crops the art to a circle, and the musical-symbol drawable shows while loading and
        // when no art loads.
        Glide.with(activity).load(uri).bitmapTransform(new Transformation[]{new CircleTransform(activity)}).placeholder(R.drawable.ic_musical_symbol).error(R.drawable.ic_musical_symbol).into(holder.thumb);

        holder.itemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        holder.itemButton.setSelected(true);

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The song is looked up at click time, using the position captured at bind time.
                activity.showMoreDialog(songs.get(position));
            }

        });

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createSongHolder(viewGroup, i);
    }

    /**
     * Caches the row's views once at inflation so bindSong sets them without repeated findViewById
     * calls.
     */
    public static class SharePointViewHolder extends RecyclerView.ViewHolder {
        ImageButton moreButton;
        ImageView thumb;
        TextView title;
        TextView artistName;
        Button itemButton;


        public SharePointViewHolder(View v) {
            super(v);
            moreButton = (ImageButton) v.findViewById(R.id.li_ib_more);
            thumb = (ImageView) v.findViewById(R.id.songThumb);
            title = (TextView) v.findViewById(R.id.songTitle);
            artistName = (TextView) v.findViewById(R.id.songArtistName);
            itemButton = (Button) v.findViewById(R.id.item);
        }
    }


}

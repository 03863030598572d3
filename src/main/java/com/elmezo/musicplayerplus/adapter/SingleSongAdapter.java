/*
 * Supplies song rows to an AdapterView for SingleSongActivity through the BaseAdapter contract.
 * getView builds each row from list_item_songs, fills in the title, the artist and a circular
 * album-art thumbnail, and hides the overflow button and equalizer view. On a tap it plays that
 * song through the PlaybackController singleton and closes the activity's playlistDialog when
 * present. getSong maps a position to its Song.
 */
package com.elmezo.musicplayerplus.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;
import com.elmezo.musicplayerplus.R;
import com.elmezo.musicplayerplus.SingleSongActivity;
import com.elmezo.musicplayerplus.mediaControl.PlaybackController;
import com.elmezo.musicplayerplus.model.Song;
import com.elmezo.musicplayerplus.util.CircleTransform;
import com.elmezo.musicplayerplus.ui.equalizerView.EqualizerView;

import java.util.ArrayList;

public class SingleSongAdapter extends BaseAdapter {

    private SingleSongActivity activity;
    private ArrayList<Song> songs;

    public SingleSongAdapter(SingleSongActivity activity, ArrayList<Song> songs) {
        this.activity = activity;
        this.songs = songs;
    }

    public Song getSong(int index) {
        return songs.get(index);
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer rather than the Song; callers that need the
        // song use getSong.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A fresh row and a fresh holder are built on each call; the passed-in view is not used.
        View rowView = LayoutInflater.from(activity).inflate(R.layout.list_item_songs, parent, false);
        SingleSongViewHolder holder = new SingleSongViewHolder();
        holder.moreButton = (ImageButton) rowView.findViewById(R.id.li_ib_more);
        holder.thumb = (ImageView) rowView.findViewById(R.id.songThumb);
        holder.title = (TextView) rowView.findViewById(R.id.songTitle);
        holder.artistName = (TextView) rowView.findViewById(R.id.songArtistName);
        holder.itemButton = (Button) rowView.findViewById(R.id.item);
        holder.equalizerView = (EqualizerView) rowView.findViewById(R.id.equalizer_view);

        holder.title.setText(songs.get(position).getTitle());
        holder.artistName.setText(songs.get(position).getArtist());
        String uri = "content://media/external/audio/media/" + songs.get(position).getId() + "/albumart";

        Glide.with(activity).load(uri).bitmapTransform(new Transformation[]{new CircleTransform(activity)}).placeholder(R.drawable.ic_musical_symbol).error(R.drawable.ic_musical_symbol).into(holder.thumb);

        holder.itemButton.setSelected(true);

        // The overflow button and equalizer are hidden and the bars stopped, since rows in this
        // list show neither.
        holder.moreButton.setVisibility(View.GONE);
        holder.equalizerView.setVisibility(View.GONE);
        holder.equalizerView.stopBars();

        holder.itemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PlaybackController.getInstance().play(getSong(position));
                // Both the activity and its dialog are checked for null before dismissing, so the
                // tap still plays when no dialog is open.
                if (activity != null && activity.playlistDialog != null) {
                    activity.playlistDialog.dismiss();
                }

            }
        });

        return rowView;
    }

    /**
     * Plain holder for the row views, filled in getView; unlike the RecyclerView holders, it also
     * carries the equalizer view.
     */
    public static class SingleSongViewHolder {
        ImageButton moreButton;
        ImageView thumb;
        TextView title;
        TextView artistName;
        Button itemButton;
        EqualizerView equalizerView;
    }

}

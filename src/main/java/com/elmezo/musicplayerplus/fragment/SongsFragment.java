/*
 * Shows every song in a fast-scrolling vertical list. onCreateView inflates the layout and
 * installs an adapter over the current songs list, so the list has an adapter before any data
 * arrives. It then calls loadSongs. The SongLoader callback stores the loaded list and installs a
 * new adapter built from it. Both adapter constructions cast the host to MainActivity, so
 * attaching this fragment to any other activity throws ClassCastException.
 */
package com.elmezo.musicplayerplus.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmezo.musicplayerplus.MainActivity;
import com.elmezo.musicplayerplus.R;
import com.elmezo.musicplayerplus.model.Song;
import com.elmezo.musicplayerplus.mediaControl.SongLoader;
import com.elmezo.musicplayerplus.adapter.SongListAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

public class SongsFragment extends Fragment {
    FastScrollRecyclerView recyclerView;
    SongListAdapter adapter;
    ArrayList<Song> songs = new ArrayList<>();
    public SongsFragment() {
    }


    // Loads every song and replaces the adapter once the list arrives.
    private void loadSongs(){
        SongLoader songLoader = SongLoader.getInstance();
        // The listener is registered before load is called, so a result delivered during that
        // call is not missed.
        SongLoader.setSongsListener(new SongLoader.SongsListener() {
            @Override
            public void onSongsLoaded(ArrayList<Song> loadedSongs) {
                // Keeping the loaded list in the field means a recreated view starts from these
                // songs rather than an empty list. It shows them until the new load replaces them.
                songs = loadedSongs;
                adapter = new SongListAdapter((MainActivity) getActivity(),false,loadedSongs);
                recyclerView.setAdapter(adapter);
            }
        });
        songLoader.load(getActivity(),-1L, SongLoader.SongSource.All,"");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_songs, container, false);
        recyclerView = (FastScrollRecyclerView)view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // On first creation songs is still empty, so this adapter shows nothing until
        // onSongsLoaded swaps in a filled one.
        adapter = new SongListAdapter((MainActivity) getActivity(),false,songs);
        recyclerView.setAdapter(adapter);
        loadSongs();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}

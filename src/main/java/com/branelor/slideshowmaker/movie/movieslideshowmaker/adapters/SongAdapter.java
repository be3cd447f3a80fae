/*
 * Lists songs with title, artist, duration and a play or stop icon, and highlights the song last
 * picked. Each Song holds its own playing flag, which rows only read. The listener passed in
 * decides what a tap does, and the adapter then marks that song active and refreshes the row
 * icons. The list given to the constructor is the one updateSongs clears and refills.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.audio.Song;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.utils.utilsMessages;

import java.util.ArrayList;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.ViewHolder> {

    private ArrayList<Song> items;
    /**
     * Compared by reference in bind, so only this exact Song object is highlighted, not an equal
     * copy.
     */
    private Song activeSong = null;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, Song item, int height);
    }

    public SongAdapter(Context context, ArrayList<Song> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Clears every song's playing flag and redraws so each row shows the play icon.
     */
    public void stopAllItems() {
        for (Song song : items) {
            song.setPlaying(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Only stores the song; rows show the highlight on their next bind.
     */
    public void setActiveSong(Song song) {
        activeSong = song;
    }

    /**
     * Replaces the contents in place, so the same list object stays shared with whoever built the
     * adapter.
     */
    public void updateSongs(ArrayList<Song> songs) {
        items.clear();
        items.addAll(songs);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_song, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(items.get(position), listener, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.containerView);
        }

        public void bind(Song item, OnItemClickListener listener, int position) {

            //show in the list of music, settings for license
            if(item.getType() == ListConstants.TYPE_MUSIC.DEFAULT) {
                // INVISIBLE rather than GONE keeps the info icon's space, so rows line up across
                // music types.
                container.findViewById(R.id.aboutMusic).setVisibility(View.VISIBLE);
            } else {
                container.findViewById(R.id.aboutMusic).setVisibility(View.INVISIBLE);
            }

            //change view selected / not selected song
            if (item == activeSong) {
                container.setBackgroundResource(R.drawable.border_lines_active);
            } else {
                container.setBackgroundResource(R.drawable.border_lines);
            }

            TextView songText = (TextView) container.findViewById(R.id.songText);
            TextView songDuraction = (TextView) container.findViewById(R.id.songDuraction);
            TextView songArtist = (TextView) container.findViewById(R.id.songArtist);

            songText.setText(item.getTitle());
            songDuraction.setText(item.getStringDuration());
            songArtist.setText(item.getArtist());

            final ImageView btnPlay = (ImageView) container.findViewById(R.id.playButton);

            if (item.isPlaying()) {
                btnPlay.setImageResource(R.drawable.ic_stop_black_24dp);
            } else {
                btnPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            }

            ImageView aboutMusic = (ImageView)container.findViewById(R.id.aboutMusic);
            // Shows the licence notice for the bundled music in an alert.
            aboutMusic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String string = "Cheery Monday Kevin MacLeod (incompetech.com)\n" +
                            "Licensed under Creative Commons: By Attribution 3.0 License\n" +
                            "http://creativecommons.org/licenses/by/3.0/";
                    utilsMessages.alert(container.getContext(), string);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener runs first, so the icon set below reflects any change it made
                    // to the playing flag.
                    listener.onItemClick(position, item, container.getHeight());
                    activeSong = item;

                    // Only when the song is now playing are all rows redrawn and the highlight
                    // moved; otherwise the other rows keep their look until they are rebound.
                    if (item.isPlaying()) {
                        btnPlay.setImageResource(R.drawable.ic_stop_black_24dp);
                        notifyDataSetChanged();
                    } else {
                        btnPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                    }
                }
            });

        }
    }
}

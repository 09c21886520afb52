/*
 * Shows audio items as playlist rows, binding the title, duration and image, plus a subtitle for
 * aod items. On each bind it asks the MusicPlayer singleton for the audio now playing. When that
 * audio's id matches the row's, it fills the row's progress bar from the player's duration and
 * position. The bar shows the state at binding time; later progress appears only after a rebind or
 * through the public progressBar field.
 */
package ir.velsavan.iptv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.helper.ScreenUtils;
import ir.velsavan.iptv.musicplayer.MusicPlayer;
import ir.velsavan.iptv.musicplayer.PlayableAudioObject;
import presenter.PresenterItem;

public class PlaylistAdapter extends PresenterItem<PlayableAudioObject, PlaylistAdapter.PlaylistHolder> {

    public PlaylistAdapter(Context context) {
        super(context);
        ScreenUtils.dpToPx(context, 8f);
    }

    @Override
    public PlaylistHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.playlist_row, parent, false);
        return new PlaylistHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaylistHolder holder, PlayableAudioObject audioObject) {
        super.onBindViewHolder(holder, audioObject);

        holder.titleView.setText(audioObject.getTitle());
        holder.durationView.setText(audioObject.getDurationString());
        GlideImageHelper.loadImage(context, holder.imageView, audioObject.getImageUrl());

        PlayableAudioObject currentPlaying = MusicPlayer.getInstance().getPlayingAudio();
        // Rows match by equal ids, not by object identity. A matching row gets a visible bar; for
        // example, a duration of 240 and a progress of 60 fill a quarter of it.
        if (currentPlaying != null && currentPlaying.getId().equals(audioObject.getId())) {
            holder.progressBar.setMax(MusicPlayer.getInstance().getDuration(currentPlaying));
            holder.progressBar.setProgress(MusicPlayer.getInstance().getProgress(currentPlaying));
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the bar's space, so every row has the same height whether or not it
            // is playing. This branch also clears a bar left visible on a recycled row.
            holder.progressBar.setVisibility(View.INVISIBLE);
        }

        // The subtitle is shown only for aod items; a recycled row of another type hides it.
        if (audioObject.type == PlayableAudioObject.Type.aod) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(audioObject.getSubtitle());
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }
    }

    public static class PlaylistHolder extends PresenterItem.BaseViewHolder<PlayableAudioObject> {
        TextView titleView;
        TextView subtitleView;
        ImageView imageView;
        TextView durationView;
        public ProgressBar progressBar;

        public PlaylistHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.textView);
            subtitleView = itemView.findViewById(R.id.textView2);
            imageView = itemView.findViewById(R.id.imageView);
            durationView = itemView.findViewById(R.id.textViewDuration);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

}

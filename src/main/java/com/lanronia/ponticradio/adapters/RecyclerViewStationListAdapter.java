/*
 * Shows each station's name and picture in a RecyclerView row and reports taps. Each row's
 * ViewHolder binds its views once, when it is created; onBindViewHolder then fills them for
 * position i, loading the picture with Glide using shared placeholder and disk-cache options. A
 * tap looks up the station at the holder's current adapter position and passes it both to the
 * listener and to RadioService.sendStation.
 */
package com.lanronia.ponticradio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lanronia.ponticradio.R;
import com.lanronia.ponticradio.models.RadioStation;
import com.lanronia.ponticradio.services.RadioService;

import java.util.List;

public class RecyclerViewStationListAdapter extends RecyclerView.Adapter<RecyclerViewStationListAdapter.ViewHolder> {

    Context context;
    private List<RadioStation> radioStations;

    private StationAdapterListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.station_name)
        TextView text;
        ImageView station_picture;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            station_picture=itemView.findViewById(R.id.station_pic);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is NO_POSITION (-1) while the list is changing; such a tap
                    // picks nothing.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The position is read at tap time rather than stored at bind time, so a row
                    // that has moved still maps to its current station.
                    listener.onStationSelected(radioStations.get(getAdapterPosition()));
                    RadioService.sendStation(radioStations.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Built once per adapter and set as the default options on each bind, so a row shows the
     * placeholder until its picture loads.
     */
    RequestOptions requestOptions = new RequestOptions()
            .placeholder(R.drawable.station_image_placeholder)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

    public RecyclerViewStationListAdapter(List<RadioStation> radioStationList,Context context, StationAdapterListener listener) {
        this.radioStations = radioStationList;
        this.context=context;
        this.listener = listener;

    }

    @Override
    public int getItemCount() {
        return radioStations.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.text.setText(radioStations.get(i).getName());
        // Glide is tied to the context passed in, which is the activity here, so its loads follow
        // that activity's lifecycle.
        RequestManager requestManager = Glide.with(context);
        requestManager.setDefaultRequestOptions(requestOptions);

         requestManager.load(radioStations.get(i).getStationPicture()).into(viewHolder.station_picture);
    }

    @Override
    public RecyclerViewStationListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerViewStationListAdapter.ViewHolder viewHolder;
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item, viewGroup, false);
        viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);
        return viewHolder;
    }

    /**
     * Receives the station for a tapped row; MainActivity implements it to start playback.
     */
    public interface StationAdapterListener {
        void onStationSelected(RadioStation radioStation);
    }

}

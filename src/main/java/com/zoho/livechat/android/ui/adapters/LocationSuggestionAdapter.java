/*
 * Lists location suggestions in a RecyclerView, with a header shown only above the first row. Each
 * row's title is the first non-empty address part, and its subtitle is the suggestion's label.
 * When both a reference point and a positive radius are set, rows farther away than the radius are
 * greyed out and ignore taps. Other rows forward taps to the registered listener. Changing the
 * list, radius or reference point through the update methods redraws every row.
 */
package com.zoho.livechat.android.ui.adapters;

import android.graphics.PorterDuff;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.config.DeviceConfig;
import com.zoho.livechat.android.models.LocationSuggestion;
import com.zoho.livechat.android.utils.ResourceUtil;

import java.util.ArrayList;

public class LocationSuggestionAdapter extends RecyclerView.Adapter<LocationSuggestionAdapter.LocationSuggestionViewHolder>{
    private ArrayList<LocationSuggestion> locationSuggestions;
    private LocationSuggestionClickListener suggestionClickListener;
    /**
     * Reference point for distance checks; while null, every row counts as zero distance away.
     */
    private LatLng latLng;
    /**
     * Radius in metres, since onBindViewHolder divides it by 1000 to compare against kilometres;
     * null or non-positive turns the distance limit off.
     */
    private Double radius;

    /**
     * The click listener is not part of construction and must be set with
     * setSuggestionClickListener.
     */
    public LocationSuggestionAdapter(ArrayList<LocationSuggestion> locationSuggestions, LatLng latLng, Double radius) {
        this.locationSuggestions = locationSuggestions;
        this.latLng = latLng;
        this.radius = radius;
    }

    @Override
    public LocationSuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocationSuggestionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_item_location_suggestion, parent, false));
    }

    @Override
    public void onBindViewHolder(LocationSuggestionViewHolder holder, int position) {
        LocationSuggestion locationSuggestion = locationSuggestions.get(position);

        // Visibility is set both ways because recycled holders may arrive with the header in
        // either state.
        if (position == 0) {
            holder.headerView.setVisibility(View.VISIBLE);
        } else {
            holder.headerView.setVisibility(View.GONE);
        }

        // The title is the first non-empty value of address line, city, state and country. If all
        // are empty, the title is cleared.
        if (locationSuggestion.getAddressline() != null && locationSuggestion.getAddressline().length() > 0) {
            holder.placeTitleView.setText(locationSuggestion.getAddressline());
        } else if (locationSuggestion.getCity() != null && locationSuggestion.getCity().length() > 0) {
            holder.placeTitleView.setText(locationSuggestion.getCity());
        } else if (locationSuggestion.getState() != null && locationSuggestion.getState().length() > 0) {
            holder.placeTitleView.setText(locationSuggestion.getState());
        } else if (locationSuggestion.getCountry() != null && locationSuggestion.getCountry().length() > 0) {
            holder.placeTitleView.setText(locationSuggestion.getCountry());
        } else {
            holder.placeTitleView.setText("");
        }
        String label = locationSuggestion.getLabel();
        holder.placeAddressView.setText(label);

        // The provider strings only label the Location objects. Both points start at 0,0, so with
        // no reference point the distance below is 0.
        Location locationA = new Location("point A");

        Location locationB = new Location("point B");
        if (latLng != null) {
            locationA.setLatitude(latLng.latitude);
            locationA.setLongitude(latLng.longitude);

            // Lat and lng must be numeric strings, or parseDouble throws.
            locationB.setLatitude(Double.parseDouble(locationSuggestion.getLat()));
            locationB.setLongitude(Double.parseDouble(locationSuggestion.getLng()));
        }

        // distanceTo gives metres, so this is kilometres, e.g. 7200 m becomes 7.2 km, which
        // exceeds a 5000 m radius (5 km) and disables the row.
        float distance = locationA.distanceTo(locationB)/1000;

        // Suggestions outside the allowed radius are shown disabled and are not clickable
        if (radius != null && radius > 0 && distance > radius/1000) {
            // The listener must be cleared because a recycled holder may still carry one from an
            // enabled binding.
            holder.placeLayout.setOnClickListener(null);

            holder.placeTitleView.setTextColor(ResourceUtil.getColorAttribute(holder.placeTitleView.getContext(), R.attr.siq_chat_location_title_disabled_textcolor));
            holder.placeAddressView.setTextColor(ResourceUtil.getColorAttribute(holder.placeAddressView.getContext(), R.attr.siq_chat_location_subtitle_disabled_textcolor));
            holder.placeImageView.setColorFilter(ResourceUtil.getColorAttribute(holder.placeImageView.getContext(), R.attr.siq_chat_location_disabled_iconcolor));
        } else {
            // Enabled colours are reapplied for the same recycling reason, undoing any disabled
            // tint left from a previous binding.
            holder.placeTitleView.setTextColor(ResourceUtil.getColorAttribute(holder.placeTitleView.getContext(), R.attr.siq_chat_location_title_textcolor));
            holder.placeAddressView.setTextColor(ResourceUtil.getColorAttribute(holder.placeAddressView.getContext(), R.attr.siq_chat_location_subtitle_textcolor));
            holder.placeImageView.setColorFilter(ResourceUtil.getColorAttribute(holder.placeImageView.getContext(), R.attr.siq_chat_location_iconcolor));
            holder.placeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at tap time, so a listener set after binding
                    // still receives clicks.
                    if (suggestionClickListener != null) {
                        suggestionClickListener.OnSuggestionClick(locationSuggestion);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing, so onBindViewHolder is never called against it.
        if (locationSuggestions == null) {
            return 0;
        }
        return locationSuggestions.size();
    }

    class LocationSuggestionViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout headerView;
        private TextView headerTextView;
        private LinearLayout placeLayout;
        private ImageView placeImageView;
        private RelativeLayout placeImageLayout;
        private TextView placeTitleView;
        private TextView placeAddressView;
        public LocationSuggestionViewHolder(View itemView) {
            super(itemView);
            headerView = (RelativeLayout) itemView.findViewById(R.id.siq_location_sug_header);
            headerTextView = (TextView) itemView.findViewById(R.id.siq_location_sug_header_text);
            headerTextView.setTypeface(DeviceConfig.getMediumFont());
            placeLayout = (LinearLayout) itemView.findViewById(R.id.siq_location_sug_place_layout);
            placeImageView = (ImageView) itemView.findViewById(R.id.siq_location_sug_image);
            placeImageLayout = (RelativeLayout) itemView.findViewById(R.id.siq_location_sug_image_layout);
            // The icon background tint is applied once per holder, since it does not depend on the
            // bound item.
            placeImageLayout.getBackground().setColorFilter(ResourceUtil.getColorAttribute(placeImageLayout.getContext(), R.attr.siq_chat_location_icon_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
            placeTitleView = (TextView) itemView.findViewById(R.id.siq_location_sug_place_title);
            placeTitleView.setTypeface(DeviceConfig.getRegularFont());
            placeAddressView = (TextView) itemView.findViewById(R.id.siq_location_sug_place_address);
            placeAddressView.setTypeface(DeviceConfig.getRegularFont());
        }
    }

    /**
     * Full refresh, because the header position and every row's distance state may change.
     */
    public void updateData(ArrayList<LocationSuggestion> locationSuggestions) {
        this.locationSuggestions = locationSuggestions;
        notifyDataSetChanged();
    }

    /**
     * The parameter is a primitive, so the radius cannot be reset to null here; passing 0 or less
     * turns the limit off.
     */
    public void updateRadius(double radius) {
        this.radius = radius;
        notifyDataSetChanged();
    }

    /**
     * Every row's enabled state depends on this point, hence the full refresh.
     */
    public void updateLatitudeLongitude(LatLng latLng) {
        this.latLng = latLng;
        notifyDataSetChanged();
    }

    /**
     * No refresh is needed, because bound click handlers read this field when tapped.
     */
    public void setSuggestionClickListener(LocationSuggestionClickListener suggestionClickListener) {
        this.suggestionClickListener = suggestionClickListener;
    }
    public interface LocationSuggestionClickListener {
        void OnSuggestionClick(LocationSuggestion locationSuggestion);
    }
}

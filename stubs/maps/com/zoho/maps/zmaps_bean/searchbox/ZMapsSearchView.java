// Stand-in for the map SDK's place search box: a text field that lists the backend stand-in's places matching the typed text and, on a pick, fetches that place for its callback; written from the app's callers.
package com.zoho.maps.zmaps_bean.searchbox;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.zoho.maps.standin.PlaceServer;
import com.zoho.maps.zmaps_bean.ZMapsSDK;
import com.zoho.maps.zmaps_bean.model.ZMapsApiError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ZMapsSearchView extends AppCompatAutoCompleteTextView {

    public interface ZMapsSearchViewCallBack {
        void onPlaceDetailsFetchSuccessCallBack(JSONObject jsonObject);

        void onPlaceDetailsFetchFailureCallBack(ZMapsApiError zMapsApiError);
    }

    /** Told of each text change; state is 0 when the box is empty, 1 otherwise. */
    public interface SearchTextChangeListener {
        void onSearchTextChanged(String text, int state);
    }

    private static final int SUGGESTIONS = 5;

    private ZMapsSearchViewCallBack callBack;
    private SearchTextChangeListener textChangeListener;
    private int rowLayout = android.R.layout.simple_dropdown_item_1line;
    private final List<String> placeIds = new ArrayList<>();
    private int generation;
    private boolean settingPickedText;

    public ZMapsSearchView(Context context) {
        super(context);
    }

    public ZMapsSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZMapsSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initializeSearchView(ZMapsSearchViewCallBack callBack, Context context, ZMapsSDK zMapsSDK) {
        this.callBack = callBack;
        setThreshold(1);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (textChangeListener != null) {
                    textChangeListener.onSearchTextChanged(text, text.isEmpty() ? 0 : 1);
                }
                if (!settingPickedText) {
                    suggest(text);
                }
            }
        });
        setOnItemClickListener((parent, view, position, id) -> {
            if (position < placeIds.size()) {
                fetchPlace(placeIds.get(position));
            }
        });
    }

    public void setSuggestionsRowView(int layoutResId) {
        this.rowLayout = layoutResId;
    }

    public void setSearchTextChangeListener(SearchTextChangeListener listener) {
        this.textChangeListener = listener;
    }

    public void dismissDropDownManually() {
        dismissDropDown();
    }

    /** Focuses the box and shows the keyboard with the given InputMethodManager flags. */
    public void showInput(int flags) {
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, flags);
        }
    }

    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    @Override
    protected void replaceText(CharSequence text) {
        settingPickedText = true;
        try {
            super.replaceText(text);
        } finally {
            settingPickedText = false;
        }
    }

    private void suggest(String text) {
        final int asked = ++generation;
        if (text.trim().isEmpty()) {
            placeIds.clear();
            dismissDropDown();
            return;
        }
        PlaceServer.search(text, SUGGESTIONS, new PlaceServer.Answer() {
            @Override
            public void onPlaces(JSONObject body) {
                if (asked != generation) {
                    return;
                }
                List<String> labels = new ArrayList<>();
                placeIds.clear();
                try {
                    JSONArray result = PlaceServer.toResult(body).getJSONArray("result");
                    for (int i = 0; i < result.length(); i++) {
                        labels.add(result.getJSONObject(i).getString("label"));
                        placeIds.add(result.getJSONObject(i).getString("place_id"));
                    }
                } catch (JSONException e) {
                    return;
                }
                setAdapter(new AllItemsAdapter(getContext(), rowLayout, labels));
                if (!labels.isEmpty() && getWindowToken() != null) {
                    showDropDown();
                }
            }

            @Override
            public void onError(int statusCode, String reason) {
            }
        });
    }

    private void fetchPlace(String placeId) {
        PlaceServer.byId(placeId, new PlaceServer.Answer() {
            @Override
            public void onPlaces(JSONObject body) {
                if (callBack == null) {
                    return;
                }
                try {
                    callBack.onPlaceDetailsFetchSuccessCallBack(PlaceServer.toResult(body));
                } catch (JSONException e) {
                    callBack.onPlaceDetailsFetchFailureCallBack(new ZMapsApiError(200, "Unexpected place JSON: " + e.getMessage()));
                }
            }

            @Override
            public void onError(int statusCode, String reason) {
                if (callBack != null) {
                    callBack.onPlaceDetailsFetchFailureCallBack(new ZMapsApiError(statusCode, reason));
                }
            }
        });
    }

    /** Shows every suggestion the server gave, without filtering them again on the typed text. */
    private static final class AllItemsAdapter extends ArrayAdapter<String> {
        private final List<String> items;

        AllItemsAdapter(Context context, int resource, List<String> items) {
            super(context, resource, new ArrayList<>(items));
            this.items = new ArrayList<>(items);
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults r = new FilterResults();
                    r.values = items;
                    r.count = items.size();
                    return r;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    notifyDataSetChanged();
                }
            };
        }
    }
}

/*
 * Parses the raw JSON resource with Gson into RadioStation objects, passing a TypeToken so the
 * list's element type survives erasure, and logs and swallows any read or parse error.
 */
package com.lanronia.ponticradio.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lanronia.ponticradio.R;
import com.lanronia.ponticradio.models.RadioStation;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the station list shipped in res/raw/stations.json.
 */
public class StationLoader {
    private static final String TAG = LogHelper.makeLogTag(StationLoader.class);

    /**
     * Never returns null: a list that cannot be read comes back empty.
     */
    public static List<RadioStation> retrieveStations(Context context) {
        // try-with-resources closes the reader, and with it the resource stream, on every path,
        // including the early return.
        try (Reader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.stations), StandardCharsets.UTF_8)) {
            List<RadioStation> stations = new Gson().fromJson(reader, new TypeToken<List<RadioStation>>() {
            }.getType());
            // Gson gives null for an empty resource or a bare null literal, so those cases also
            // end in the empty list.
            if (stations != null) {
                return stations;
            }
        } catch (IOException | JsonParseException e) {
            LogHelper.i(TAG, "Station list unreadable: " + e);
        }
        return new ArrayList<>();
    }
}

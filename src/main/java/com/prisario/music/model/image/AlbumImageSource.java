package com.prisario.music.model.image;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture search behind ActivityAlbumGetter: the iTunes search service, which answers with
 * JSON whose results each carry a cover address ("artworkUrl100", a 100 pixel picture).
 */
public class AlbumImageSource {

    /** The search address for "title artist" (the artist left out when unknown). */
    public String buildSearchUrl(String title, String artist) {
        String term = artist == null || artist.isEmpty() ? title : title + " " + artist;
        return "https://itunes.apple.com/search?media=music&limit=50&term=" + Uri.encode(term);
    }

    /** The distinct cover addresses of the answer, asking for 600 pixel pictures. */
    public List<String> parseResult(String json) throws JSONException {
        List<String> urls = new ArrayList<>();
        JSONArray results = new JSONObject(json).getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
            String url = results.getJSONObject(i).optString("artworkUrl100", "");
            url = url.replace("100x100", "600x600");
            if (!url.isEmpty() && !urls.contains(url)) {
                urls.add(url);
            }
        }
        return urls;
    }
}

package com.eldero.wat.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.eldero.wat.bo.Suggestion;
import com.eldero.wat.db.SuggestionDbAdapter;
import com.eldero.wat.db.SuggestionHistoryDbAdapter;
import com.eldero.wat.utils.Funcs;
import com.eldero.wat.utils.JsonFetcher;

/**
 * Content provider related to query suggestion.
 */
public class SearchSuggestionProvider extends ContentProvider {

    /** Authority of this provider. */
    public static String AUTHORITY = "com.eldero.wat.VideosProvider";

    /** Base uri of videos. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/video");

    /** Uri match code for a single video. */
    private static final int GET_VIDEO = 1;

    /** Uri match code for search suggestions. */
    private static final int SEARCH_SUGGEST = 2;

    /** The mime type of a single video. */
    public static final String VIDEO_MIME_TYPE = "vnd.android.cursor.item/vnd.wat.video";

    /** Matches incoming uris. */
    private static final UriMatcher URIMatcher = buildUriMatcher();

    /** Columns of the suggestion cursor. */
    private static final String[] SUGGEST_COLUMNS = {BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA};

    /**
     * Builds up a UriMatcher for search suggestions and single video queries.
     *
     * @return UriMatcher
     */
    private static UriMatcher buildUriMatcher() {

        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // "#" matches only numeric segments, yet parseInt below still throws on values beyond int
        // range.
        matcher.addURI(AUTHORITY, "video/#", GET_VIDEO);

        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        // The bare path has a single segment, giving a null keyword and no suggestions.
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        return matcher;
    }

    @Override
    public boolean onCreate() {

        return false;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {

        Cursor cursor;
        switch (URIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                String keyword = null;
                // A typed query arrives as a second segment after the suggest path.
                if (uri.getPathSegments().size() > 1) {
                    keyword = uri.getLastPathSegment().toLowerCase();
                }
                cursor = getSuggestions(keyword);
                break;
            case GET_VIDEO:
                final Integer id = Integer.parseInt(uri.getLastPathSegment());
                cursor = null;
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        return cursor;
    }

    @Override
    public String getType(final Uri uri) {

        String uriType;
        switch (URIMatcher.match(uri)) {
            case GET_VIDEO:
                uriType = VIDEO_MIME_TYPE;
                break;
            case SEARCH_SUGGEST:
                uriType = SearchManager.SUGGEST_MIME_TYPE;
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return uriType;
    }

    /**
     * Return cursor of suggestions from final users.
     *
     * @param pQuery The search whished.
     * @return Cursor of suggestions.
     */
    private Cursor getSuggestions(final String pQuery) {

        MatrixCursor cursor = null;

        // Null or shorter than 3 characters returns a null cursor, so no suggestions are shown.
        if ((null != pQuery) && (pQuery.length() >= 3)) {
            // Fetching suggestion only for 3 first letter.
            // After, local database only will be used.
            try {
                // Remote fetch happens only at exactly 3 characters without a recent local entry.
                // Longer queries such as "abcd" read what the fetch for "abc" cached.
                if (pQuery.length() == 3 && !Suggestion.haveRecentSuggestionsForValue(getContext(), pQuery)) {
                    // If not exist in local db, fetch initially
                    Funcs.d("Pas de recente entrée pour la suggestion : " + pQuery);

                    try {
                        // On rapatrie les suggestions, et on les met en cache.
                        final String[] suggestionsFetched = JsonFetcher.fetchSuggestions(pQuery);
                        SuggestionDbAdapter.getOpenInstance(getContext()).bulkReplace(suggestionsFetched);
                        // The prefix is recorded only after the suggestions are stored. A failed
                        // fetch leaves no history, so the next 3-character query retries.
                        SuggestionHistoryDbAdapter.getOpenInstance(getContext()).replace(pQuery);
                    } catch (final Exception e) {
                        // If error, or empty result -> nothing to do
                        Funcs.d("Can't fetch Suggestions : " + e.getMessage());
                    }
                }

                final Suggestion[] suggestions = Suggestion.fetchByValue(getContext(), pQuery);
                // An empty or null result gives a null cursor rather than an empty one.
                if ((null != suggestions) && (suggestions.length > 0)) {
                    // If there is actually at least a suggestion, populate cursor with him.
                    cursor = new MatrixCursor(SUGGEST_COLUMNS);
                    int idx = 0;
                    for (final Suggestion suggestion : suggestions) {
                        // First column is item id
                        idx++;
                        // Second column is text of suggestion
                        // Third column is the intent data, also the suggestion text.
                        cursor.addRow(new Object[] {idx, suggestion.getValue(), suggestion.getValue()});
                    }
                }

            } catch (final Exception e) {
                e.printStackTrace();
                // Any failure while reading local suggestions yields no cursor instead of
                // propagating.
                cursor = null;
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {

        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {

        throw new UnsupportedOperationException();
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {

        throw new UnsupportedOperationException();
    }
}

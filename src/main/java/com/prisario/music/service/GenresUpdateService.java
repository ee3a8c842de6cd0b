/*
 * Repairs the genre column of the app's music table for rows whose genre is one of two placeholder
 * strings. It collects those row ids into a SparseArray, then asks the platform MediaStore for
 * each id's genre name and stores it as that entry's value. It then writes all the values back in
 * one transaction and tells AudioController the queue changed. It runs on the IntentService worker
 * thread, and only for intents carrying the action that startUpdate sets. The app database is
 * opened and closed once per phase, and it is closed while MediaStore is being queried.
 */
package com.prisario.music.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;

import app.audio.AudioController;

import data.MusicDataManager;
import util.CommonUtils;

public class GenresUpdateService extends IntentService {

    public GenresUpdateService() {
        super("GenresUpdateServiceThread");
    }

    /**
     * Any failure to start the service is logged and ignored, so callers never see an exception
     * from here.
     */
    public static void startUpdate(Context context) {
        try {
            Intent intent = new Intent(context, GenresUpdateService.class);
            intent.setAction("GenresUpdate");
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without the matching action are ignored, and no database work happens for them.
        if (intent != null && "GenresUpdate".equals(intent.getAction())) {
            Cursor cursor = null;
            // Keys are musictbl _id values and values start as null. SparseArray keeps keys unique
            // and sorted, so keyAt(i) and valueAt(i) stay paired across both loops below.
            SparseArray genres = new SparseArray();
            try {
                // Both spellings are matched, so rows holding either placeholder are repaired.
                cursor = MusicDataManager.getInstance().openDatabase().rawQuery("SELECT _id FROM musictbl WHERE genres IN (?,?)", new String[]{"Unknow", "Unknown"});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        genres.put(cursor.getInt(0), null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CommonUtils.closeCursor(cursor);
                // The database is closed before the MediaStore lookups, and the update phase
                // reopens it.
                MusicDataManager.getInstance().closeDatabase();
            }
            // If no row matched, nothing is queried or written and no queue notification is sent.
            if (genres.size() != 0) {
                ContentResolver contentResolver = getContentResolver();
                String genreName;
                for (int i = 0; i < genres.size(); i++) {
                    // The musictbl _id is used directly as a MediaStore audio id on the external
                    // volume, so the genre lookup only fits when the two ids match.
                    Uri uri = MediaStore.Audio.Genres.getContentUriForAudioId("external", genres.keyAt(i));
                    cursor = null;
                    try {
                        cursor = contentResolver.query(uri, new String[]{"name"}, null, null, null);
                        // A null cursor, an empty result or a failed move all count as "no genre".
                        // Only the first row's name is used when an audio item has several genres.
                        if (cursor == null || !cursor.moveToFirst() || cursor.getCount() <= 0) {
                            genreName = null;
                        } else {
                            genreName = cursor.getString(0);
                        }
                        CommonUtils.closeQuietly(cursor, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.closeQuietly(cursor, null);
                        genreName = null;
                    } catch (Throwable t) {
                        CommonUtils.closeQuietly(cursor, null);
                        throw t;
                    }
                    // A missing, empty or literal "null" name becomes "unknown". That value
                    // matches neither placeholder in the select query, so the same row is not
                    // picked up again on the next run.
                    if (TextUtils.isEmpty(genreName) || "null".equals(genreName)) {
                        genreName = "unknown";
                    }
                    // The name replaces the null placeholder at the same index, so every key has a
                    // String value before the update loop runs.
                    genres.setValueAt(i, genreName);
                }
                SQLiteDatabase database = null;
                try {
                    database = MusicDataManager.getInstance().openDatabase();
                    // All updates go in one transaction. Only setTransactionSuccessful, reached
                    // after every row succeeds, lets them commit; any exception skips it.
                    database.beginTransaction();
                    for (int i = 0; i < genres.size(); i++) {
                        database.execSQL("UPDATE musictbl SET genres = ? WHERE _id = ?", new String[]{(String) genres.valueAt(i), String.valueOf(genres.keyAt(i))});
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    CommonUtils.endTransaction(database);
                    MusicDataManager.getInstance().closeDatabase();
                }
                // This is called even if the update transaction failed, as long as at least one
                // row had matched.
                AudioController.getInstance().notifyQueueUpdated();
            }
        }
    }
}

/*
 * Holds a camera's music playback state, parsed from a JSON status message. Both parsing
 * constructors fill the public fields through parseResult, which reads each key only when it is
 * present, so a missing key leaves its default or earlier value in place. The play status string
 * is kept alongside an int code, which isPlaying and convertPlayStatusToString use. Song entries
 * take display names from a fixed table of file names to string resources, falling back to
 * FileUtils; sound entries keep their raw names. The first JSON error ends parsing and is logged,
 * and the fields already set are kept.
 */
package com.teltavio.lollipop.json;

import android.content.Context;
import android.util.Log;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MusicStatus {
    public static final String TAG = "MusicStatus";

    public static final int PLAY_MODE_SONG = 1;
    public static final int PLAY_MODE_SOUND = 2;

    // Play status values
    public static String PLAY_STATUS_PLAY = "play";
    public static String PLAY_STATUS_STOP = "stop";
    public static String PLAY_STATUS_PAUSE = "pause";
    public static final int MUSIC_STATUS_STOP = 0;
    public static final int MUSIC_STATUS_PLAY = 1;
    public static final int MUSIC_STATUS_PAUSE = 2;

    public static String PLAY_SONG = "song";
    public static String PLAY_SOUND = "sound";
    public static String REPEAT_STATUS_ONE = "one";

    /**
     * Maps song file names, as sent in a songList entry's name, to localized title resources. The
     * static block fills it once, and after that it is only read.
     */
    private static Map<String, Integer> sSongResIdMap = new HashMap<>();

    // Keys of a song entry
    public static String KEY_SONG_NO = "no";
    public static String KEY_SONG_NAME = "name";
    public static String KEY_SONG_DURATION = "duration";
    public static String KEY_SONG_PROGRESS = "progress";

    static {
        sSongResIdMap.put("Rachmaninov_Prelude_Op_32_5_G.aac", R.string.song_name0);
        sSongResIdMap.put("Chopin_Etude_Op_10_3_cut.aac", R.string.song_name1);
        sSongResIdMap.put("Chopin_Op_57.aac", R.string.song_name2);
        sSongResIdMap.put("k622_I.aac", R.string.song_name3);
        sSongResIdMap.put("k622_II.aac", R.string.song_name4);
        sSongResIdMap.put("k622_III.aac", R.string.song_name5);
    }

    public String mCameraId;
    public long mTimeStamp;
    public String mPlayStatus;
    // Play status as int value
    public int mPlayStatusInt;
    public int mCountdownTimer;
    public int mRemainder;
    public int mVolume;
    /**
     * Repeat mode as the music panel shows it: 0 off, 1 one, 2 all.
     */
    public int mRepeatMode;

    // Play mode and target song index
    public int mPlayMode = PLAY_MODE_SONG;
    /**
     * Stays -1 until a status carries target_song_idx, and keeps the last parsed value after that.
     */
    public int mTargetSongIndex = -1;

    // Song and sound lists
    public List<SongInfo> mSongList;
    public List<SongInfo> mSoundList;

    public boolean isPlaying() {
        return (mPlayStatusInt == MUSIC_STATUS_PLAY);
    }

    // Song list entry
    public static final class SongInfo implements Comparable {
        public int mNo;
        public String mName;
        public int mDuration;
        public int mProgress;
        /**
         * parseResult never sets this, so every parsed entry starts unselected.
         */
        public boolean mSelected = false;

        @Override
        public int compareTo(Object o) {
            // Sorts entries by ascending mNo: for mNo 2 against mNo 5 it returns -3, so 2 comes
            // first. Precondition: o is a SongInfo, or the cast throws ClassCastException.
            return (this.mNo - ((SongInfo)o).mNo);
        }
    }

    public MusicStatus(String cameraId) {
        mCameraId = cameraId;
    }

    /**
     * Each block is guarded by has(), so a partial status overwrites only the fields it carries. A
     * JSONException, such as a wrong value type, stops the parse there, and later keys are not
     * read.
     */
    private void parseResult(Context context, JSONObject result) {
        try {
            // Parse time stamp
            if (result.has("timeStamp"))
                mTimeStamp = result.getLong("timeStamp");

            // Parse play status
            if (result.has("playStatus")) {
                mPlayStatus = result.getString("playStatus");
                // An unrecognised string is still stored in mPlayStatus but leaves mPlayStatusInt
                // unchanged, which is 0 (stop) on a new object.
                if (mPlayStatus.equals(PLAY_STATUS_PLAY)) {
                    mPlayStatusInt = MUSIC_STATUS_PLAY;
                }
                else if (mPlayStatus.equals(PLAY_STATUS_STOP)) {
                    mPlayStatusInt = MUSIC_STATUS_STOP;
                }
                else if (mPlayStatus.equals(PLAY_STATUS_PAUSE)) {
                    mPlayStatusInt = MUSIC_STATUS_PAUSE;
                }
            }

            // Parse countdown timer
            if (result.has("countdownTimer"))
                mCountdownTimer = result.getInt("countdownTimer");

            if (result.has("remainder"))
                mRemainder = result.getInt("remainder");

            if (result.has("volume"))
                mVolume = result.getInt("volume");

            // Parse mode & target song idx
            if (result.has("target_song_idx"))
                mTargetSongIndex = result.getInt("target_song_idx");
            if (result.has("mode")) {
                // Only the exact string "sound" selects sound mode; any other value selects song
                // mode.
                String modeStr = result.optString("mode");
                if(PLAY_SOUND.equals(modeStr)) {
                    mPlayMode = PLAY_MODE_SOUND;
                } else {
                    mPlayMode = PLAY_MODE_SONG;
                }
            }

            // Parse song list
            if (result.has("songList")) {
                // A fresh list replaces the previous one, so each status must carry the whole song
                // list, not just changes.
                mSongList = new ArrayList<>();
                JSONArray songArray = result.optJSONArray("songList");
                for(int i=0; i<songArray.length(); i++) {
                    SongInfo song = new SongInfo();
                    song.mNo = songArray.getJSONObject(i).getInt(KEY_SONG_NO);

                    String name = songArray.getJSONObject(i).getString(KEY_SONG_NAME);
                    // Known file names get their localized title; any other name goes through
                    // FileUtils.getDisplayName.
                    if (sSongResIdMap.containsKey(name)) {
                        int resId = sSongResIdMap.get(name);
                        song.mName = context.getResources().getString(resId);
                    } else {
                        song.mName = FileUtils.getDisplayName(name);
                    }
                    song.mDuration = songArray.getJSONObject(i).getInt(KEY_SONG_DURATION);
                    // A reported duration of 0 becomes 180 * 1000 = 180000; any other value,
                    // negative included, is kept as sent.
                    if (song.mDuration == 0)
                        song.mDuration = 180 * 1000;
                    song.mProgress = songArray.getJSONObject(i).getInt(KEY_SONG_PROGRESS);
                    mSongList.add(song);
                }
            }

            if (result.has("soundList")) {
                mSoundList = new ArrayList<>();
                JSONArray soundArray = result.optJSONArray("soundList");
                for(int i=0; i<soundArray.length(); i++) {
                    SongInfo sound = new SongInfo();
                    sound.mNo = soundArray.getJSONObject(i).getInt(KEY_SONG_NO);
                    sound.mName = soundArray.getJSONObject(i).getString(KEY_SONG_NAME);
                    // Sound entries carry no timing, so duration and progress are marked -1, and
                    // the name is stored as sent, with no resource lookup.
                    sound.mDuration = -1;
                    sound.mProgress = -1;
                    mSoundList.add(sound);
                }
            }
        }
        catch (JSONException e) {
            // The exception is swallowed, so the object stays usable with whatever was parsed
            // before the error.
            Log.w(TAG, "parse: ", e);
        }
    }

    /**
     * Parses a bare result object, with the camera id supplied by the caller.
     */
    public MusicStatus(Context context, String cameraId, JSONObject result) {
        mCameraId = cameraId;
        parseResult(context, result);
    }

    // Construct an object from JSONObject
    public MusicStatus(Context context, JSONObject msg) {
        try {
            // Parse param field and fill in object ID
            JSONObject param = msg.getJSONObject("params");
            // A missing cameraObjectId gives optString's default rather than an exception, whereas
            // a missing params or result object throws, gets logged and leaves the status
            // unparsed.
            mCameraId = param.optString("cameraObjectId");

            // Parse result field
            JSONObject result = msg.getJSONObject("result");
            parseResult(context, result);
        }
        catch (JSONException e) {
            Log.w(TAG, "MusicStatus: ", e);
        }
    }

    /**
     * Turns an int status code back into its wire string: MUSIC_STATUS_PAUSE (2) gives "pause".
     * Any other code returns strStatus's initial value.
     */
    public static String convertPlayStatusToString(int status) {
        String strStatus = "";

        switch (status)
        {
            case MUSIC_STATUS_PLAY:
                strStatus = "play";
                break;

            case MUSIC_STATUS_STOP:
                strStatus = "stop";
                break;

            case MUSIC_STATUS_PAUSE:
                strStatus = "pause";
                break;
        }

        return strStatus;
    }
}

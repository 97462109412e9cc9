/*
 * Represents a player's state parsed from a JSON object: play status, timer, volume, selected
 * song, playback mode, and the song and sound lists. The JSON constructor first applies the same
 * defaults as the no-argument one, then overwrites each field whose key is present. Parsing stops
 * silently at the first JSONException, so fields after the failing key keep their defaults.
 * soundResources maps known audio file names to their display string resources.
 */
package messaging;

import com.teltavio.lollipop.R;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayerState {

    /**
     * Static lookup from audio file name to string resource id; its entries are fixed when the
     * class loads.
     */
    public static HashMap soundResources;

    static {
        soundResources = new HashMap();
        soundResources.put("Rachmaninov_Prelude_Op_32_5_G.aac", R.string.music_browser_dialog_fragment_text_6);
        soundResources.put("Chopin_Etude_Op_10_3_cut.aac", R.string.music_browser_dialog_fragment_text);
        soundResources.put("Chopin_Op_57.aac", R.string.music_browser_dialog_fragment_text_2);
        soundResources.put("k622_I.aac", R.string.music_browser_dialog_fragment_text_3);
        soundResources.put("k622_II.aac", R.string.music_browser_dialog_fragment_text_4);
        soundResources.put("k622_III.aac", R.string.music_browser_dialog_fragment_text_5);
    }

    public String playStatus;
    public int playState; // 0-stop, 1-play, 2-pause
    public int countdownTimer;
    public int remainder;
    public int volume;
    public int targetSongIdx; // index for selecting of song
    public int mode = 1; // playback mode. 1 by default, 2 for sound mode.
    public ArrayList songList;
    public ArrayList soundList;

    /**
     * soundList is left null here, and mode stays 1 from its initializer.
     */
    public PlayerState() {
        this.playStatus = null;
        this.playState = 0;
        this.countdownTimer = 0;
        this.remainder = 0;
        this.volume = 0;
        this.targetSongIdx = -1;
        this.songList = null;
    }

    public PlayerState(final JSONObject object) {
        this.playStatus = null;
        this.playState = 0;
        this.countdownTimer = 0;
        this.remainder = 0;
        this.volume = 0;
        this.targetSongIdx = -1;
        this.songList = null;
        try {
            if (object.has("timeStamp")) {
                final long timestamp = object.getLong("timeStamp");
            }
            // Any status other than play, stop or pause keeps playState at 0, while playStatus
            // still holds the raw string.
            if (object.has("playStatus")) {
                this.playStatus = object.getString("playStatus");
                if (this.playStatus.equals("play")) {
                    this.playState = 1;
                } else if (this.playStatus.equals("stop")) {
                    this.playState = 0;
                } else if (this.playStatus.equals("pause")) {
                    this.playState = 2;
                }
            }
            if (object.has("countdownTimer")) {
                this.countdownTimer = object.getInt("countdownTimer");
            }
            if (object.has("remainder")) {
                this.remainder = object.getInt("remainder");
            }
            if (object.has("volume")) {
                this.volume = object.getInt("volume");
            }
            if (object.has("target_song_idx")) {
                this.targetSongIdx = object.getInt("target_song_idx");
            }
            // Only the exact value "sound" selects mode 2; any other value, an empty one included,
            // sets 1.
            if (object.has("mode")) {
                final String mode_name = object.optString("mode");
                if ("sound".equals(mode_name)) {
                    this.mode = 2;
                } else {
                    this.mode = 1;
                }
            }
            // Each entry must carry no, name, duration and progress. A missing or non-integer
            // value throws and ends all parsing, leaving songList with the items added so far and
            // soundList unset. Only the number is kept on each item.
            if (object.has("songList")) {
                this.songList = new ArrayList();
                final JSONArray songArray = object.optJSONArray("songList");
                for (int i = 0; i < songArray.length(); ++i) {
                    final SongItem item = new SongItem();
                    item.songNo = songArray.getJSONObject(i).getInt("no");
                    final String songName = songArray.getJSONObject(i).getString("name");
                    final int songDuration = songArray.getJSONObject(i).getInt("duration");
                    final int songProgress = songArray.getJSONObject(i).getInt("progress");
                    this.songList.add(item);
                }
            }
            // Sound entries need only the no key.
            if (object.has("soundList")) {
                this.soundList = new ArrayList();
                final JSONArray songArray = object.optJSONArray("soundList");
                for (int i = 0; i < songArray.length(); ++i) {
                    final SongItem item = new SongItem();
                    item.songNo = songArray.getJSONObject(i).getInt("no");
                    this.soundList.add(item);
                }
            }
        } catch (JSONException ex) {
        }
    }

    /**
     * Only state 1 counts as playing; a paused player, state 2, does not.
     */
    public final boolean isPlaying() {
        return this.playState == 1;
    }

    /**
     * A song entry ordered by songNo, so sorting a list puts lower numbers first.
     */
    public static final class SongItem implements Comparable {

        public int songNo;

        @Override
        public final int compareTo(final Object o) {
            // For songs 3 and 5 this returns -2, which places 3 before 5; equal numbers compare as
            // 0.
            final int stateDiff = this.songNo - ((SongItem) o).songNo;
            return stateDiff;
        }
    }
}

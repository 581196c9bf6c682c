/*
 * Part of the stand-in for the home-theatre player (see StandInPlayer): its music library
 * (songs, albums, folders, favourites) listed page by page, and playing a song from a list.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MusicPages {

    static final String[] SONG_FIELDS = {"song_id", "song_name", "singer"};

    public static void register(StandInPlayer p) {
        p.on("/home/musiclist.php", r -> {
            List<Map<String, String>> songs = songs(p, r.intParam("type", 0), r.param("path"));
            if (songs == null) return StandInPlayer.response(1, "unknown list type", "");
            List<Map<String, String>> shown = new ArrayList<>();
            for (Map<String, String> s : songs) shown.add(HomePages.only(s, SONG_FIELDS));
            return StandInPlayer.paged(r, shown, "simple_music", 20);
        });
        p.on("/home/albumlist.php", r -> StandInPlayer.paged(r, new ArrayList<>(p.table("album")), "simple_album", 20));
        p.on("/home/folderlist.php", r -> StandInPlayer.paged(r, new ArrayList<>(p.table("folder")), "simple_folder", 20));
        p.on("/home/playmusic.php", r -> {
            String id = r.param("song_id");
            List<Map<String, String>> songs = songs(p, r.intParam("type", 0), r.param("path"));
            if (songs == null || songs.stream().noneMatch(s -> s.get("song_id").equals(id))) {
                return StandInPlayer.response(1, "no such song in that list", "");
            }
            p.settings.put("play_song_id", id);
            p.settings.put("play_music_type", r.param("type"));
            p.settings.put("play_music_path", r.param("path"));
            return StandInPlayer.ok("");
        });
    }

    /** The songs of a list: 0 all (newest first), 1 an album (path its id), 2 favourites, 3 a folder (path). */
    static List<Map<String, String>> songs(StandInPlayer p, int type, String path) {
        String field;
        String value;
        switch (type) {
            case 0: field = null; value = null; break;
            case 1: field = "album_id"; value = path; break;
            case 2: field = "favorite"; value = "1"; break;
            case 3: field = "folder_path"; value = path; break;
            default: return null;
        }
        List<Map<String, String>> list = new ArrayList<>();
        synchronized (p.table("song")) {
            for (Map<String, String> s : p.table("song")) {
                if (field == null || (value != null && value.equals(s.get(field)))) {
                    list.add(s);
                }
            }
        }
        return list;
    }
}

package app.event;

/**
 * The user's playlists were reordered or removed; playlist lists reload.
 */
public class PlaylistsChanged {
}

package media;

/**
 * Something a music screen can be asked to play (BMusicActivity.playItem): a song or a video.
 */
public interface PlayableItem {
}

package subtitleevent;

import java.io.File;

/**
 * A subtitle download for a video ended: the saved file's path, or null when it failed.
 */
public class SubtitleDownloadResultEvent {
    /** What was asked for: a subtitle for the video at videoPath. */
    public static class Request {
        private final String videoPath;

        public Request(String videoPath) {
            this.videoPath = videoPath;
        }

        public String getVideoPath() {
            return videoPath;
        }
    }

    private final Request request;
    private final File subtitle;
    private final String subtitlePath;

    public SubtitleDownloadResultEvent(Request request, File subtitle, String subtitlePath) {
        this.request = request;
        this.subtitle = subtitle;
        this.subtitlePath = subtitlePath;
    }

    public Request getRequest() {
        return request;
    }

    /** The subtitle that was downloaded (its name is shown). */
    public File getSubtitle() {
        return subtitle;
    }

    public String getSubtitlePath() {
        return subtitlePath;
    }
}

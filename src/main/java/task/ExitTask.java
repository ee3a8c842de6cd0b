package task;

import app.sleep.PlayerManager;
import db.TaskExecutor;

/** Run when the video part is left with nothing playing: the video player is freed. */
public class ExitTask {
    public void execute() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PlayerManager.getInstance().release();
            }
        });
    }
}

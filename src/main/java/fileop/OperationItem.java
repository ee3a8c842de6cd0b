package fileop;

import java.io.File;

/**
 * One file of a file operation and the object it stands for (see getData).
 */
public class OperationItem {
    private final File file;
    private final Object data;

    public OperationItem(File file, Object data) {
        this.file = file;
        this.data = data;
    }

    public File getFile() {
        return file;
    }

    public Object getData() {
        return data;
    }
}

/*
 * Builds and fills a lazily loaded folder tree for browsing music. createRoot makes a fixed root
 * whose children are one node per mounted storage volume. loadChildren and loadSubfolders then
 * list a folder's real subdirectories from disk and add music nodes from a map keyed by folder
 * path. Preset nodes keep the children they were built with, and every folder listed by
 * listChildren is marked loaded.
 */
package app.music.folder;

import android.content.Context;

import com.prisario.music.entity.Music;
import com.lb.library.ListUtil;
import com.lb.library.storage.StorageHelper;

import free.mediaplayer.mp3.audio.music.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import util.OnFolderLoadedListener;

public abstract class FolderTree {
    /**
     * Puts folders before music, then orders by name ignoring case; for example, folders "b" and
     * "A" and music "a.mp3" sort as A, b, a.mp3.
     */
    private static final Comparator<FileNode> folderFirstOrder = new Comparator<FileNode>() {
        @Override
        public int compare(FileNode lhs, FileNode rhs) {
            if (lhs.isFolder() && !rhs.isFolder()) {
                return -1;
            } else if (!lhs.isFolder() && rhs.isFolder()) {
                return 1;
            }
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    };

    /**
     * The root's path is "/", but being preset it is never listed from disk. Volumes are named by
     * index: the first is internal storage and the second the sd_card string. Later ones are the
     * sd_card string plus i - 1, so the third ends in 1 and the fourth in 2.
     */
    public static FolderNode createRoot(Context context) {
        List<String> volumes = StorageHelper.getMountedVolumes(context);
        int size = ListUtil.size(volumes);

        FolderNode folderNode = new FolderNode(null);
        folderNode.setPath("/");
        folderNode.setPreset(true);
        folderNode.setLoaded(true);
        folderNode.setName(context.getString(R.string.music_directory));
        List<FileNode> children = new ArrayList<>(size);
        folderNode.setChildren(children);

        FolderNode m;
        for (int i = 0; i < volumes.size(); i++) {
            String volumePath = volumes.get(i);
            m = new FolderNode(folderNode);
            m.setPath(volumePath);
            if (i == 0) {
                m.setName(context.getString(R.string.internal_storage));
            } else if (i == 1) {
                m.setName(context.getString(R.string.sd_card));
            } else {
                m.setName(context.getString(R.string.sd_card) + (i - 1));
            }

            // 内部存储使用 内部存储图标 其他使用 sdcard 图标
            if (i == 0) {
                m.setIcon(R.drawable.vector_internal_storage);
            } else {
                m.setIcon(R.drawable.vector_sd_card);
            }
            children.add(m);
        }

        return folderNode;
    }

    public static void loadChildren(FolderNode folderNode, Map<String, List<Music>> folderMusic) {
        folderNode.setChildren(listChildren(folderNode, folderMusic));
    }

    /**
     * A preset folder's existing children are returned untouched, and a hidden folder yields an
     * empty list. A visible directory yields its visible subdirectories plus one MusicNode per
     * Music stored under its exact path in folderMusic, sorted with folderFirstOrder. Either way
     * the folder is marked loaded, even when the list is empty or the path is not a directory.
     */
    private static List<FileNode> listChildren(FolderNode folderNode, Map<String, List<Music>> folderMusic) {
        if (folderNode.isPreset()) {
            return folderNode.getChildren();
        }
        List<FileNode> fileNodes = new ArrayList<>();
        File file = new File(folderNode.getPath());
        if (!file.isHidden()) {
            // 读取文件列表生成子节点
            if (file.isDirectory()) {
                FileNode t;
                String[] s = file.list();
                if (s != null) {
                    File childFile;
                    for (String filePath : s) {
                        childFile = new File(file, filePath);
                        if (!childFile.isHidden() && childFile.isDirectory()) {
                            t = new FolderNode(folderNode);
                            t.setPath(childFile.getAbsolutePath());
                            t.setName(childFile.getName());
                            fileNodes.add(t);
                        }
                    }
                }
                List<Music> musics = folderMusic.get(folderNode.getPath());
                if (musics != null) {
                    MusicNode musicNode;
                    for (Music music : musics) {
                        musicNode = new MusicNode(folderNode);
                        // Music nodes use the display name as their path and its last segment as
                        // their name; FileNode.equals compares by this path.
                        musicNode.setPath(music.getDisplayName());
                        musicNode.setName(new File(music.getDisplayName()).getName());
                        musicNode.setMusic(music);
                        fileNodes.add(musicNode);
                    }
                }
            }
            // 对结果进行排序
            Collections.sort(fileNodes, folderFirstOrder);
        }

        folderNode.setLoaded(true);
        return fileNodes;
    }

    /**
     * Lists each direct subfolder one level down. The listener is called once per subfolder with
     * the parent folder, not the subfolder, and the parent's children must already be set.
     */
    public static void loadSubfolders(FolderNode folderNode, Map<String, List<Music>> folderMusic, OnFolderLoadedListener onFolderLoadedListener) {
        List<FileNode> fileNodes = folderNode.getChildren();
        for (FileNode fileNode : fileNodes) {
            if (fileNode.isFolder()) {
                FolderNode subFolder = (FolderNode) fileNode;
                subFolder.setChildren(listChildren(subFolder, folderMusic));
                onFolderLoadedListener.onFolderLoaded(folderNode);
            }
        }
    }

}

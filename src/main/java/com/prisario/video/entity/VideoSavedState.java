/*
 * create() copies four ints from PlayerManager, and the parcel methods carry them as they are,
 * with no checks. writeToParcel and createFromParcel must keep the same order, listSize, index,
 * position, playMode, because the values are read back by position into the constructor's
 * parameters. All fields are final, so a state never changes after it is built.
 */
package com.prisario.video.entity;

import android.os.Parcel;
import android.os.Parcelable;

import app.sleep.PlayerManager;

/**
 * What the player screen keeps when the system destroys it: the size of the queue, the playing
 * index, the position and the play mode. The queue itself is read back as the set -9.
 */
public class VideoSavedState implements Parcelable {
    private final int listSize;
    private final int index;
    private final int position;
    private final int playMode;

    private VideoSavedState(int listSize, int index, int position, int playMode) {
        this.listSize = listSize;
        this.index = index;
        this.position = position;
        this.playMode = playMode;
    }

    /** The player's state now. */
    public static VideoSavedState create() {
        PlayerManager player = PlayerManager.getInstance();
        return new VideoSavedState(player.getItemCount(), player.getIndex(), player.getCurrentPosition(), player.getPlayMode());
    }

    public int getListSize() {
        return listSize;
    }

    public int getIndex() {
        return index;
    }

    public int getPosition() {
        return position;
    }

    public int getPlayMode() {
        return playMode;
    }

    @Override
    public String toString() {
        return "VideoSavedState{size=" + listSize + ", index=" + index + ", position=" + position + ", mode=" + playMode + "}";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order matches the constructor's parameters used in createFromParcel; reordering one
        // side alone silently swaps values, for example index turning up as position.
        dest.writeInt(listSize);
        dest.writeInt(index);
        dest.writeInt(position);
        dest.writeInt(playMode);
    }

    public static final Creator<VideoSavedState> CREATOR = new Creator<VideoSavedState>() {
        @Override
        public VideoSavedState createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four reads fill listSize, index,
            // position and playMode in the order they were written.
            return new VideoSavedState(in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public VideoSavedState[] newArray(int size) {
            // Parcelable needs this for arrays; its elements start as null.
            return new VideoSavedState[size];
        }
    };
}

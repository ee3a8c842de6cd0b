/*
 * Holds one equalizer preset: type, name, sort order, position, enabled flag and an array of band
 * levels, and can be copied or sent through a Parcel. Type 1 counts as user defined and shows a
 * fixed string resource instead of its name. Equality and hash use only type, position and the
 * enabled flag.
 */
package com.prisario.music.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import free.mediaplayer.mp3.audio.music.R;

/**
 * 均衡器效果。
 */
public class Effect implements Parcelable {

    private int presetType;                               //预置类型：内置均衡音效或者是用户自定义。
    private String presetName;                            //预置效果名称。
    private int sortOrder;                                //排序顺序。

    //频段级别数组
    private final int[] bandLevels;
    private int position;                                //均衡器位置。
    private boolean enabled;                             //是否使用

    public Effect() {
        // Ten slots when built here; the Parcel constructor instead takes the length that was
        // written.
        bandLevels = new int[10];
    }

    public Effect copy() {
        Effect out = new Effect();
        out.copyFrom(this);
        return out;
    }

    public int getBandLevel(int index) {
        // Indexes of 10 or more read as 0, e.g. getBandLevel(12) returns 0.
        return index < 10 ? bandLevels[index] : 0;
    }

    public int[] getBandLevels() {
        // Returns the live array, so writes into it change this effect.
        return bandLevels;
    }

    public String getDisplayName(Context context) {
        // For type 1 the resource string wins even when presetName is set; otherwise a null name
        // becomes "".
        if (presetType == 1) {
            return context.getString(R.string.equalizer_effect_user_defined);
        } else {
            return presetName != null ? presetName : "";
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Effect effect = (Effect) o;

        // Name, sort order and band levels are ignored, so presets differing only there are equal.
        if (presetType != effect.presetType) return false;
        if (position != effect.position) return false;
        return enabled == effect.enabled;
    }

    @Override
    public int hashCode() {
        // Example: type 1, position 3, enabled gives 1, then 34, then 1055.
        int result = presetType;
        result = 31 * result + position;
        result = 31 * result + (enabled ? 1 : 0);
        return result;
    }

    /** The names the video equalizer uses for getPresetName, getPresetType and getBandLevel. */
    public String getName() {
        return getPresetName();
    }

    public int getType() {
        return presetType;
    }

    public int getBandValue(int index) {
        return getBandLevel(index);
    }

    public int getPresetType() {
        return presetType;
    }

    public String getPresetName() {
        return presetName != null ? presetName : "";
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getPosition() {
        return position;
    }

    public boolean isUserDefined() {
        return presetType == 1;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setBandLevel(int index, int level) {
        // An index at or past the array length is ignored.
        if (index < bandLevels.length)
            bandLevels[index] = level;
    }

    public void setBandLevels(int[] levels) {
        // Copies element by element, so the caller's array is not kept; entries past the own
        // length are dropped and missing ones keep old values.
        for (int i = 0; i < levels.length; i++) {
            setBandLevel(i, levels[i]);
        }
    }

    public void copyFrom(Effect from) {
        setPresetType(from.getPresetType());
        // Goes through getPresetName, so a null name arrives here as "".
        setPresetName(from.getPresetName());
        setSortOrder(from.getSortOrder());
        setBandLevels(from.getBandLevels());
        setEnabled(from.isEnabled());
        setPosition(from.getPosition());
    }

    public void setPresetType(int presetType) {
        this.presetType = presetType;
    }

    public void setPresetName(String presetName) {
        this.presetName = presetName;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor below.
        dest.writeInt(this.presetType);
        dest.writeString(this.presetName);
        dest.writeInt(this.sortOrder);
        dest.writeIntArray(this.bandLevels);
        dest.writeInt(this.position);
        dest.writeByte((byte) (this.enabled ? 1 : 0));
    }

    protected Effect(Parcel in) {
        this.presetType = in.readInt();
        this.presetName = in.readString();
        this.sortOrder = in.readInt();
        this.bandLevels = in.createIntArray();
        this.position = in.readInt();
        this.enabled = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Effect> CREATOR = new Parcelable.Creator<Effect>() {
        public Effect createFromParcel(Parcel source) {
            return new Effect(source);
        }

        public Effect[] newArray(int size) {
            return new Effect[size];
        }
    };
}

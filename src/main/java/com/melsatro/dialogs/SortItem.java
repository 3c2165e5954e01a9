/*
 * One sort criterion: its type, the text shown, whether it is selected and its direction. It is
 * parceled so it can travel inside SortSelected. clone makes a field-by-field copy, which
 * SortSelected.copyFrom uses to give each dialog its own items.
 */
package com.melsatro.dialogs;

import android.os.Parcel;
import android.os.Parcelable;

public class SortItem implements Parcelable {
    SortDialog.SortItemType id;
    String text;
    boolean selected;
    boolean sortAsc;

    public SortItem() {

    }

    /**
     * New criteria start unselected and ascending.
     */
    public SortItem(SortDialog.SortItemType id, String text) {
        this.id = id;
        this.text = text;
        this.selected = false;
        this.sortAsc = true;
    }

    public SortDialog.SortItemType getId() {
        return this.id;
    }

    public boolean getSelected() {
        return this.selected;
    }

    public boolean isSortAsc() {
        return sortAsc;
    }

    @Override
    protected Object clone() {
        SortItem si = new SortItem();
        si.id = this.id;
        si.text = this.text;
        si.selected = this.selected;
        si.sortAsc = this.sortAsc;
        return si;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is stored by its ordinal, or -1 for null, and the Parcel constructor maps it
        // back through values(), so the SortItemType order must match between writing and reading.
        dest.writeInt(this.id == null ? -1 : this.id.ordinal());
        dest.writeString(this.text);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.sortAsc ? (byte) 1 : (byte) 0);
    }

    protected SortItem(Parcel in) {
        int tmpId = in.readInt();
        this.id = tmpId == -1 ? null : SortDialog.SortItemType.values()[tmpId];
        this.text = in.readString();
        this.selected = in.readByte() != 0;
        this.sortAsc = in.readByte() != 0;
    }

    public static final Parcelable.Creator<SortItem> CREATOR = new Parcelable.Creator<SortItem>() {
        @Override
        public SortItem createFromParcel(Parcel source) {
            return new SortItem(source);
        }

        @Override
        public SortItem[] newArray(int size) {
            return new SortItem[size];
        }
    };
}

/*
 * Models one selectable filter entry, with an id, display text, a selected flag and an isAllItem
 * marker, plus an ImageButton held only in memory. clone and the Parcel path copy the same four
 * data fields and both leave the button out, so copies and parcel-restored items start without one
 * and need a button again through setTransientButton.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageButton;

public class FilterItem implements Parcelable
{
    private String id;

    private boolean isAllItem;

    private String text;

    private boolean selected;

    /**
     * A live view reference that never enters the parcel or the clone.
     */
    private ImageButton _transientButton;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean getIsAllItem() {
        return isAllItem;
    }

    public void setIsAllItem(boolean isAllItem) {
        this.isAllItem = isAllItem;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ImageButton getTransientButton(){
        return _transientButton;
    }

    public void setTransientButton(ImageButton value){
        _transientButton=value;
    }

    /**
     * Builds a fresh FilterItem instead of calling super.clone, so no Cloneable check applies; the
     * four copied fields are all strings or primitives, which makes the copy independent of the
     * original.
     */
    @Override
    public Object clone(){
        FilterItem newItem = new FilterItem();

        newItem.id=this.id;
        newItem.isAllItem=this.isAllItem;
        newItem.text=this.text;
        newItem.selected=this.selected;

        return newItem;
    }

    public FilterItem() {
    }

    protected FilterItem(Parcel in) {
        id = in.readString();
        isAllItem = in.readByte() != 0;
        text = in.readString();
        selected = in.readByte() != 0;
    }

    public static final Creator<FilterItem> CREATOR = new Creator<FilterItem>() {
        @Override
        public FilterItem createFromParcel(Parcel in) {
            return new FilterItem(in);
        }

        @Override
        public FilterItem[] newArray(int size) {
            return new FilterItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeByte((byte) (isAllItem ? 1 : 0));
        dest.writeString(text);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

}

/*
 * Holds a set of trip filter choices (quality and company item lists, a full and a selected price
 * range, an hour window and two flags) and carries them between screens as a Parcelable. copyFrom
 * makes an independent copy by cloning each FilterItem, so changing items in the copy leaves the
 * source lists untouched. writeToParcel and the Parcel constructor must handle the fields in the
 * same order, and CREATOR rebuilds instances through that constructor.
 */
package com.melsatro.dialogs;

import android.os.Parcel;
import android.os.Parcelable;

import com.melsatro.entities.FilterItem;

import java.util.ArrayList;
import java.util.List;

public class FilterSelected implements Parcelable {
    /**
     * Raw lists that the getters return as List<FilterItem>; on a new instance both stay null
     * until copyFrom or unparceling fills them.
     */
    List _qualities;
    List _companies;

    /**
     * The full price bounds are kept apart from the _selected* bounds the user picked; a new
     * instance leaves all four price fields at 0.
     */
    int _priceMinValue;
    int _priceMaxValue;
    int _selectedMinPrice;
    int _selectedMaxPrice;
    int _selectedMinHour;
    int _selectedMaxHour;

    boolean _selectedOffered;
    boolean _selectedEticket;

    /**
     * A fresh filter has the hour window 0 to 24, prices at 0, both flags false and null lists.
     */
    public FilterSelected() {
        this._selectedMinHour = 0;
        this._selectedMaxHour = 24;
    }

    public List<FilterItem> getQualities() {
        return _qualities;
    }

    public List<FilterItem> getCompanies() {
        return _companies;
    }

    public int getSelectedMinPrice() {
        return _selectedMinPrice;
    }

    public int getSelectedMaxPrice() {
        return _selectedMaxPrice;
    }

    public int getSelectedMinHour() {
        return _selectedMinHour;
    }

    public int getSelectedMaxHour() {
        return _selectedMaxHour;
    }

    public boolean isSelectedOffered() {
        return _selectedOffered;
    }

    public void setSelectedOffered(boolean selectedOffered) {
        this._selectedOffered = selectedOffered;
    }

    public boolean isSelectedEticket() {
        return _selectedEticket;
    }

    public void setSelectedEticket(boolean selectedEticket) {
        this._selectedEticket = selectedEticket;
    }

    /**
     * A null source leaves this object unchanged. Otherwise the scalars are copied and both lists
     * are replaced by new lists of cloned items, so both source lists must be non-null.
     */
    public void copyFrom(FilterSelected filterSelected) {
        if (filterSelected == null) {
            return;
        }
        this._priceMaxValue = filterSelected._priceMaxValue;
        this._priceMinValue = filterSelected._priceMinValue;
        this._selectedMaxHour = filterSelected._selectedMaxHour;
        this._selectedMinHour = filterSelected._selectedMinHour;
        this._selectedMinPrice = filterSelected._selectedMinPrice;
        this._selectedMaxPrice = filterSelected._selectedMaxPrice;
        this._selectedOffered = filterSelected._selectedOffered;
        this._selectedEticket = filterSelected._selectedEticket;

        this._companies = new ArrayList();
        for (FilterItem itemCmp : (List<FilterItem>)filterSelected._companies) {
            this._companies.add((FilterItem)itemCmp.clone());
        }

        this._qualities = new ArrayList();
        for (FilterItem itemQua : (List<FilterItem>)filterSelected._qualities) {
            this._qualities.add((FilterItem)itemQua.clone());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Lists go first, then the ints, then the flags; the Parcel constructor reads in this
        // order, so moving one write shifts every later value.
        dest.writeList(this._qualities);
        dest.writeList(this._companies);

        dest.writeInt(this._priceMinValue);
        dest.writeInt(this._priceMaxValue);

        dest.writeInt(this._selectedMinPrice);
        dest.writeInt(this._selectedMaxPrice);

        dest.writeInt(this._selectedMinHour);
        dest.writeInt(this._selectedMaxHour);

        // Booleans travel as bytes 1 or 0, and the constructor reads any non-zero byte as true.
        dest.writeByte(this._selectedOffered ? (byte) 1 : (byte) 0);
        dest.writeByte(this._selectedEticket ? (byte) 1 : (byte) 0);
    }

    protected FilterSelected(Parcel in) {
        this._qualities = new ArrayList();
        // FilterItem's class loader lets readList rebuild the elements as FilterItem objects.
        in.readList(this._qualities, FilterItem.class.getClassLoader());
        this._companies = new ArrayList();
        in.readList(this._companies, FilterItem.class.getClassLoader());

        this._priceMinValue = in.readInt();
        this._priceMaxValue = in.readInt();

        this._selectedMinPrice = in.readInt();
        this._selectedMaxPrice = in.readInt();

        this._selectedMinHour = in.readInt();
        this._selectedMaxHour = in.readInt();

        this._selectedOffered = (in.readByte() != 0) ;
        this._selectedEticket = (in.readByte() != 0) ;

    }

    public static final Creator<FilterSelected> CREATOR = new Creator<FilterSelected>() {
        @Override
        public FilterSelected createFromParcel(Parcel in) {
            return new FilterSelected(in);
        }

        @Override
        public FilterSelected[] newArray(int size) {
            return new FilterSelected[size];
        }
    };

}

/*
 * Holds the ordered list of SortItems that SortDialog shows and returns. copyFrom appends clones
 * of another instance's items. initialize adds six defaults only when the list is still empty, so
 * calling copyFrom first keeps a caller's existing choices instead of the defaults. The list is
 * parceled with writeList and read back with SortItem's class loader.
 */
package com.melsatro.dialogs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SortSelected implements Parcelable {
    List _sortList;

    public SortSelected() {
        this._sortList = new ArrayList();
    }

    /**
     * Returns this so calls can be chained. A non-empty list is left as it is, and the defaults
     * start unselected and ascending.
     */
    public SortSelected initialize() {
        if (this._sortList.size() == 0) {
            SortItem it = new SortItem(SortDialog.SortItemType.HorarioSalida, "Horario de salida");
            this._sortList.add(it);
            it = new SortItem(SortDialog.SortItemType.Precio, "Precio");
            this._sortList.add(it);
            it = new SortItem(SortDialog.SortItemType.Oferta, "Promoci\u00f3n");
            this._sortList.add(it);
            it = new SortItem(SortDialog.SortItemType.Duracion, "Duraci\u00f3n");
            this._sortList.add(it);
            it = new SortItem(SortDialog.SortItemType.HorarioLlegada, "Horario de llegada");
            this._sortList.add(it);
            it = new SortItem(SortDialog.SortItemType.Comodidad, "Comodidad");
            this._sortList.add(it);
        }

        return this;
    }

    /**
     * Appends to the current list rather than replacing it; a null source adds nothing.
     */
    public void copyFrom(SortSelected filterSelected) {
        if (filterSelected == null) {
            return;
        }

        // Each item is cloned, so toggling selected on the copy leaves the source's items
        // unchanged.
        for (SortItem item : (List<SortItem>)filterSelected._sortList) {
            this._sortList.add((SortItem)item.clone());
        }
    }

    public List<SortItem> getSortList() {
        return _sortList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this._sortList);
    }

    protected SortSelected(Parcel in) {
        this._sortList = new ArrayList();
        in.readList(this._sortList, SortItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<SortSelected> CREATOR = new Parcelable.Creator<SortSelected>() {
        @Override
        public SortSelected createFromParcel(Parcel source) {
            return new SortSelected(source);
        }

        @Override
        public SortSelected[] newArray(int size) {
            return new SortSelected[size];
        }
    };
}

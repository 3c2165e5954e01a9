/*
 * Lets the user choose which sort criteria to apply through a dialog of checkable rows.
 * newInstance prepares the dialog's own SortSelected, and onCreate inflates one row per SortItem
 * in it. Each row's button flips that item's selected flag in place. Apply passes the edited copy
 * to the listener and dismisses; Cancel only dismisses, leaving the caller's SortSelected as it
 * was.
 */
package com.melsatro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.melsatro.R;

import java.util.List;

public class SortDialog extends Dialog {
    /**
     * SortItem parcels the ordinal of these constants, so reordering or inserting one changes what
     * saved items read back as.
     */
    public enum SortItemType {
        HorarioSalida,
        Precio,
        Oferta,
        Duracion,
        HorarioLlegada,
        Comodidad,
    }

    public interface SortDialogListener {
        void filterApply(SortSelected filter);
    }

    private List _servicios;

    private SortDialogListener _handler;

    private Activity _baseActivity;
    private LinearLayout _list;
    private SortSelected _filter;
    private SortSelected _oldFilter;


    /**
     * filter is cloned into this dialog's own SortSelected, so toggles leave the caller's items
     * untouched until Apply. initialize adds the defaults only when the copy is empty, that is
     * when filter is null or has no items.
     */
    public static SortDialog newInstance(Activity baseActivity, List servicios, SortSelected filter, SortDialogListener handler) throws CloneNotSupportedException {
        SortDialog dialog = new SortDialog(baseActivity);
        dialog._handler = handler;
        dialog._servicios = servicios;
        dialog._oldFilter = filter;
        dialog._filter.copyFrom(filter);
        dialog._filter.initialize();

        return dialog;
    }

    public SortDialog(Activity context) {
        super(context);
        this._baseActivity = context;
        // Created here so that newInstance can copy into it right after construction.
        this._filter = new SortSelected();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sort);

        _list = findViewById(R.id.sort_list);

        final Button cancelButton = findViewById(R.id.sort_cancel);
        final Button saveButton = findViewById(R.id.sort_apply);
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        saveButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // The listener receives the dialog's own copy, with every toggle made since the
                // dialog opened, not the object passed to newInstance.
                _handler.filterApply(_filter);
                dismiss();
            }
        });

        // Rows follow the order of _sortList, so a fresh filter shows the six defaults in the
        // order initialize adds them.
        loadAdapter(_list, R.layout.dialog_sort_item, _filter._sortList);

    }

    private void loadAdapter(LinearLayout list, int itemLayout, List sortList) {
        for (SortItem s : (List<SortItem>)sortList) {
            LayoutInflater inflater = getLayoutInflater();
            View item = inflater.inflate(R.layout.dialog_sort_item, null);
            TextView textTv = item.findViewById(R.id.sort_item_name);
            ImageButton imageBtn = item.findViewById(R.id.sort_item_image);
            // The SortItem is stored as the button's tag, so the shared click logic can find its
            // item from the view alone.
            imageBtn.setTag(s);
            if (s.selected) {
                imageBtn.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.check_on, null));
            } else {
                imageBtn.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.check_off, null));
            }
            textTv.setText(s.text);
            imageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SortItem it = (SortItem) v.getTag();
                    ImageButton imageBtn = (ImageButton)v;
                    // The icon and the item's flag flip together, so the picture matches the data;
                    // for an item that is off, one tap shows check_on and sets selected to true.
                    if (it.selected) {
                        imageBtn.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.check_off, null));
                        it.selected = false;
                    } else {
                        imageBtn.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.check_on, null));
                        it.selected = true;
                    }
                }
            });
            list.addView(item);
        }
    }

}

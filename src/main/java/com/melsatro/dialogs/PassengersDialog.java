/*
 * Shows a list of passengers in a dialog through a PassengersAdapter. The list comes from
 * newInstance, is saved under the key "passengers" in onSaveInstanceState and is read back in
 * onCreate when the system recreates the fragment. onCreateView inflates the layout, fills the
 * ListView and sizes it to its rows.
 */
package com.melsatro.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.melsatro.R;
import com.melsatro.adapters.PassengersAdapter;
import com.melsatro.utils.UIUtils;

import java.util.ArrayList;

public class PassengersDialog  extends DialogFragment {
    private Dialog _dialog;

    ListView _passengersList;
    private ArrayList _passengers;

    public static PassengersDialog newInstance(ArrayList passengers) throws CloneNotSupportedException {
        PassengersDialog dialog = new PassengersDialog();
        dialog._passengers = passengers;
        return dialog;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The list is restored before super.onCreate, so it is in place before onCreateView runs;
        // a fresh dialog keeps the list given to newInstance.
        if (savedInstanceState != null && savedInstanceState.containsKey("passengers")) {
            _passengers =savedInstanceState.getParcelableArrayList("passengers");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // The elements are written as Parcelables, so they must implement Parcelable for the list
        // to be saved and restored.
        savedInstanceState.putParcelableArrayList("passengers",_passengers);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_passengers, container, false);
        _dialog = getDialog();

        _dialog.setTitle(R.string.passengers_title);

        _passengersList = rootView.findViewById(R.id.passengers_list);
        populatePassengersList();

        return rootView;
    }

    private void populatePassengersList() {
        PassengersAdapter adapter = new PassengersAdapter(getActivity(), _passengers);
        _passengersList.setAdapter(adapter);
        UIUtils.setListViewHeightBasedOnChildren(_passengersList);
    }


}

/*
 * Shows the outcome of a trip request as two plain text lists, one filled from the result's
 * winners and one from its quests, plus a close button. One shared instance receives each result
 * through setResult. setResult fills the lists at once when the fragment is attached and otherwise
 * leaves that to onViewCreated.
 */
package com.lanleza.androidmobility.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanleza.androidmobility.activities.MainActivity;
import com.lanleza.androidmobility.databinding.IncomingTripResultBinding;
import com.jetbrains.handson.mpp.mobile.mqtt.TripResult;

public class IncomingTripResultFragment extends Fragment {

    private static IncomingTripResultFragment _instance = null;

    private TripResult result = null;

    public static IncomingTripResultFragment getInstance(){
        if (_instance == null){
            _instance = new IncomingTripResultFragment();
        }
        return _instance;
    }

    public TripResult getResult(){
        return result;
    }

    public void setResult(TripResult result){
        this.result = result;
        if (isAdded()){
            updateResult();
        }
    }

    private IncomingTripResultBinding bind = null;
    private int timerCount = 0;
    final private Handler timerHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        bind = IncomingTripResultBinding.inflate(getLayoutInflater());
        return bind.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateResult();
    }

    /**
     * result must be set before the view is created, because both adapters read from it. Each call
     * builds new adapters from the current arrays.
     */
    private void updateResult() {
        // The close button asks MainActivity to hide this fragment, so the hosting activity must
        // be a MainActivity.
        bind.buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).hideFragment(IncomingTripResultFragment.this);
            }
        });
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, result.getWinners());
        bind.winnesList.setAdapter(adapter);

        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, result.getQuests());
        bind.questsList.setAdapter(adapter);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // This adjusts the font size for the attaching context at attach time, which comes before
        // onCreateView inflates the layout.
        MainActivity.adjustFontSize(context);
    }
}

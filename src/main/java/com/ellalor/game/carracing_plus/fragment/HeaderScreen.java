/*
 * Shows a two-button header that switches between a high score page and a last visit page. A click
 * highlights the chosen button and sends GetRequest a request that carries the device's phone ID.
 * It then sets the host activity's page index from the parsed position, pushes fragment 0 or 1,
 * and refreshes the previous and next backgrounds for that index.
 */
package com.ellalor.game.carracing_plus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.data.GetRequest;

public class HeaderScreen extends BaseFragment implements View.OnClickListener {
    private View mScreen;
    private Button highscore, lastvisit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mScreen = inflater.inflate(R.layout.layout_header, container,
                false);
        initControl(mScreen);
        return mScreen;
    }

    /**
     * Called from onCreateView with the inflated header view. The header starts with the high
     * score button selected.
     */
    public void initControl(View v) {
        highscore = (Button) v.findViewById(R.id.highscore);
        lastvisit = (Button) v.findViewById(R.id.lastvisit);
        setSelected(1);
        highscore.setOnClickListener(this);
        lastvisit.setOnClickListener(this);
    }

    /**
     * An id of 1 selects highscore and 2 selects lastvisit. Any other value leaves both buttons
     * cleared by resetSelected.
     */
    public void setSelected(int id) {
        resetSelected();
        switch (id) {
        case 1:
            highscore.setSelected(true);
            highscore.setTextColor(getResources().getColor(R.color.white));
            break;
        case 2:
            lastvisit.setSelected(true);
            lastvisit.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Clears both buttons to unselected with black text, so only one button is highlighted after
     * setSelected.
     */
    public void resetSelected() {
        highscore.setSelected(false);
        highscore.setTextColor(getResources().getColor(R.color.black));
        lastvisit.setSelected(false);
        lastvisit.setTextColor(getResources().getColor(R.color.black));

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.highscore:
            setSelected(1);
            GetRequest.positiononPage("https://pages.example/inpage", "high",
                    "Authorization", GetRequest.ReadPhoneID(mActivity));
            // The position is read only after the positiononPage request, and Integer.parseInt
            // throws NumberFormatException if it is not a decimal integer. The page index is set
            // first because the background updates read it back through getPageIndex.
            mActivity.setPageIndex(Integer.parseInt(GetRequest
                    .parseJSONPosition()));
            mActivity.pushFragments(0);
            mActivity.setBackgroundPrevious(mActivity.getPageIndex());
            mActivity.setBackgroundNext(mActivity.getPageIndex());
            break;
        case R.id.lastvisit:
            setSelected(2);
            // Same sequence as the high score case, but with "last" and fragment 1.
            GetRequest.positiononPage("https://pages.example/inpage", "last",
                    "Authorization", GetRequest.ReadPhoneID(mActivity));
            mActivity.setPageIndex(Integer.parseInt(GetRequest
                    .parseJSONPosition()));
            mActivity.pushFragments(1);
            mActivity.setBackgroundPrevious(mActivity.getPageIndex());
            mActivity.setBackgroundNext(mActivity.getPageIndex());
            break;
        }
    }
}

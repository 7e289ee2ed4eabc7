package com.belvolia.mental;

import android.support.v4.app.Fragment;

import com.belvolia.mental.util.TopBarHelper;

public class BaseFragment extends Fragment {
    private TopBarHelper mTopBarHelper;

    /**
     * Looks up R.id.view_bar in this fragment's view, so the first call must come from
     * onViewCreated or later. The helper lives as long as that view.
     */
    protected TopBarHelper getTopBarHelper() {
        if (mTopBarHelper == null)
            mTopBarHelper = new TopBarHelper(getActivity(), getView().findViewById(R.id.view_bar));
        return mTopBarHelper;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mTopBarHelper = null;
    }

    public void showToast(String message) {
        ((BaseActivity) getActivity()).showToast(message);
    }
}

package com.cyvalio.sdk.v2.fragment;

import androidx.fragment.app.Fragment;

/**
 * A fragment on FragmentStack, told when it is popped and when it is on top again.
 */
public class BackHandlingFragment extends Fragment {
    public void beforePop() {
    }

    /** False keeps the fragment on the stack. */
    public boolean canPop() {
        return true;
    }

    public void onResumeFromStack() {
    }
}

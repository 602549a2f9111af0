/*
 * Keeps a separate list of fragments and a FragmentManager for each activity, in static maps keyed
 * by activity and shared by one lazily created instance. getInstance records the activity it is
 * given as the current one, and every other method then works on that activity's list and manager,
 * so getInstance must come first. pushFragment hides every listed fragment and then adds the new
 * one to the container. popFragment lets the top fragment veto the pop, reveals the one below it,
 * and finishes the activity when one entry or none is left.
 */
package com.cyvalio.sdk.core.fragment;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.cyvalio.sdk.common.utils.ResourceUtils;
import com.cyvalio.sdk.v2.fragment.BackHandlingFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentStack {

    /**
     * Resolved to an id against the current activity on every push, through
     * ResourceUtils.getResId.
     */
    public final String containerIdName = "R.id.mqaw_fragment_container";

    /**fragment管理器集合*/
    private  static HashMap<Activity, FragmentManager> fragmentManagers;

    /**默认指定Activity中的FragmmentStack*/
    private static FragmentStack instance;

    /**当前Activity*/
    private static Activity currentActivity;

    /**不同的activity有不同的Fragment栈*/
    private static HashMap<Activity, ArrayList<Fragment>> fragmentStacks;

    /**
     * Runs once, because getInstance keeps the instance; the null checks stop an existing map from
     * being replaced.
     */
    private FragmentStack() {
        if(fragmentManagers==null){
            fragmentManagers = new HashMap<>();
        }

        if (fragmentStacks == null) {
            fragmentStacks = new HashMap<>();
        }

    }

    /**
     * Calling this again with an already known activity keeps its existing list and manager and
     * only makes it current again.
     */
    public static FragmentStack getInstance(FragmentActivity activity) {
        currentActivity = activity;
        if (instance == null) {
            instance = new FragmentStack();
        }

        if (!fragmentStacks.containsKey(activity)) {
            fragmentStacks.put(activity, new ArrayList<Fragment>());
        }

        if(!fragmentManagers.containsKey(activity)){
            FragmentManager fm = activity.getSupportFragmentManager();
            fragmentManagers.put(activity,fm);
        }


        return instance;
    }

    public void hideFragment(Fragment currentFragment) {
        fragmentManagers
                .get(currentActivity).beginTransaction().hide(currentFragment).commitAllowingStateLoss();
    }

    /**
     * 释放当前Activity的fragment栈和fragment管理器
     */
    public void release(){
        // After this, methods that look up currentActivity find no entry until getInstance is
        // called again.
        fragmentStacks.remove(currentActivity);
        fragmentManagers.remove(currentActivity);
        currentActivity = null;
    }

    public void showFragment(Fragment currentFragment) {
        fragmentManagers
                .get(currentActivity).beginTransaction().show(currentFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Returns null when the current activity's list is empty.
     */
    private Fragment getTopFragment() {
        Fragment topFragment = null;

        int topIndex = fragmentStacks.get(currentActivity).size() - 1; // 当前fragment栈的最上层下标
        if (topIndex >= 0) {
            topFragment = fragmentStacks.get(currentActivity).get(topIndex);
        }

        return topFragment;
    }

    public void removeFragment(Fragment currentFragment) {
        // Updates only the list; the FragmentManager transaction is done separately by the caller.
        fragmentStacks.get(currentActivity).remove(currentFragment);
    }

    public void pushFragment(Fragment currentFragment) {
        // Hides all earlier entries first, so the newly added fragment is the only visible one.
        for (Fragment fragment : fragmentStacks.get(currentActivity)) {
            hideFragment(fragment);
        }

        fragmentStacks.get(currentActivity).add(currentFragment);
        fragmentManagers.get(currentActivity).beginTransaction().add(ResourceUtils.getResId(currentActivity, containerIdName), currentFragment).commitAllowingStateLoss();
    }

    public void popFragment() {
        // 弹出栈顶界面
        popFragment(null);
    }

    public void popFragment(Class<?> targetClass) {
        // The cast requires every fragment on the list to be a BackHandlingFragment.
        BackHandlingFragment topFragment = (BackHandlingFragment) getTopFragment();

        if (topFragment != null) {
            topFragment.beforePop();
            // A veto leaves the list and the screen unchanged and stops any further popping.
            if (!topFragment.canPop()) {
                return;
            }
        }

        // With two or more entries, the top is removed and the one below is shown and notified.
        // With one entry or none, the activity finishes instead, the list is left as is and
        // popping stops.
        if (fragmentStacks.get(currentActivity).size() >= 2) {
            // Removing from the list first makes getTopFragment return the entry beneath.
            removeFragment(topFragment);

            fragmentManagers.get(currentActivity).beginTransaction().remove(topFragment).commitAllowingStateLoss();

            Fragment currentFragment = getTopFragment();
            showFragment(currentFragment);
            ((BackHandlingFragment) currentFragment).onResumeFromStack();
        } else {
            currentActivity.finish();
            return;
        }

        // 弹出的不是指定界面时继续出栈
        if (targetClass != null && !targetClass.getName().equals(topFragment.getClass().getName())) {
            // Example: with [A, B, C] and target B, C is popped and does not match, so this
            // repeats; B is then popped, A is shown, and popping stops.
            popFragment(targetClass);
        }
    }

}

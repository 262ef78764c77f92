/*
 * Base fragment that shares one action bar layout and its views with subclasses. onCreate stores
 * the host activity, onCreateView inflates the action bar layout, and onViewCreated passes that
 * view to bindViews, which fills the protected view fields. Subclasses then call the show helpers
 * to switch between mutually exclusive views. The helpers use fields that are only set after
 * bindViews, so they must not run before onViewCreated.
 */
package com.brilazo.stockpal.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.stockpal.R;
import com.brilazo.stockpal.picture.PictureDrawables;

public abstract class BaseFragment extends Fragment {
    /**
     * Because this uses BaseFragment.class and not getClass(), every subclass gets the same tag,
     * "BaseFragment".
     */
    protected final String tag = BaseFragment.class.getSimpleName();
    /**
     * Set in onCreate and null before it. showActionButton passes it as the context, and a null
     * context makes the picture load do nothing.
     */
    protected Activity activity;

    protected View homeView;
    protected ImageView homeIcon;
    protected TextView homeText;
    protected TextView homeSubText;
    protected View searchLayout;
    protected EditText searchEdit;
    protected ImageView searchIcon;
    protected TextView centerText;
    protected ImageView centerIcon;
    protected View actionButton;
    protected TextView settingText;
    protected ImageView actionButtonIcon;
    protected View emptyView;
    protected ImageView emptyIcon;
    protected TextView emptyText;
    protected View loadingView;

    /**
     * Runs from onViewCreated on the inflated layout. If an id is missing, findViewById gives
     * null. That fails at the first use of the field, and for the search layout that is the next
     * step. A view of another type fails its cast with a ClassCastException.
     */
    protected void bindViews(View fragmentView) {
        homeView = fragmentView.findViewById(R.id.v_home);
        homeIcon = (ImageView) fragmentView.findViewById(R.id.iv_home);
        homeText = (TextView) fragmentView.findViewById(R.id.tv_home);
        homeSubText = (TextView) fragmentView.findViewById(R.id.tv_home2);
        centerText = (TextView) fragmentView.findViewById(R.id.center_tv);
        centerIcon = (ImageView) fragmentView.findViewById(R.id.center_iv);
        searchLayout = fragmentView.findViewById(R.id.search_lin);
        searchEdit = (EditText) fragmentView.findViewById(R.id.edittext_search);
        searchIcon = (ImageView) fragmentView.findViewById(R.id.edittext_image);

        // The search bar is hidden by default, so a subclass that wants search must make it
        // visible again.
        searchLayout.setVisibility(View.GONE);

        actionButton = fragmentView.findViewById(R.id.actionbar_btn);
        settingText = (TextView) fragmentView.findViewById(R.id.actionbar_setting);
        actionButtonIcon = (ImageView) fragmentView.findViewById(R.id.actionbar_btn_icon);

        emptyView = fragmentView.findViewById(R.id.empty_view);
        emptyIcon = (ImageView) fragmentView.findViewById(R.id.iv_empty);
        emptyText = (TextView) fragmentView.findViewById(R.id.tv_empty);
        loadingView = fragmentView.findViewById(R.id.loading_view);
    }


    /**
     * No null check, so a view whose id is missing from the layout throws here.
     */
    protected void setViewVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }

    /**
     * The center text and center icon take turns in one slot: showing the text hides the icon.
     */
    protected void showCenterText(String text) {
        setViewVisibility(centerText, View.VISIBLE);
        setViewVisibility(centerIcon, View.GONE);
        centerText.setText(text);
    }

    /**
     * Hides the home view and the main home text, so only the sub-text shows in the home area.
     */
    protected void showHomeSubText(String text) {
        setViewVisibility(homeView, View.GONE);
        setViewVisibility(homeText, View.GONE);
        setViewVisibility(homeSubText, View.VISIBLE);
        homeSubText.setText(text);
    }

    /**
     * The counterpart of showHomeSubText: the main text shows and the sub-text is hidden.
     */
    protected void showHomeText(String text) {
        setViewVisibility(homeView, View.GONE);
        setViewVisibility(homeText, View.VISIBLE);
        setViewVisibility(homeSubText, View.GONE);
        homeText.setText(text);
    }

    /**
     * Swaps the setting text for the icon. The drawable resource is loaded with black as the
     * colour to search for and the given colour as its replacement, as a size-by-size square. For
     * example, size 48 loads the icon at 48 by 48. A resId of 0 clears the icon.
     */
    protected void showActionButton(int size, int color, int resId) {
        setViewVisibility(actionButton, View.VISIBLE);
        setViewVisibility(settingText, View.GONE);
        setViewVisibility(actionButtonIcon, View.VISIBLE);
        PictureDrawables.loadPicture(activity, actionButtonIcon, resId, Color.BLACK, color, size, size);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the layout params on the root of the XML are not
        // applied. A subclass that overrides this must still return a view with the ids that
        // bindViews looks up.
        return inflater.inflate(R.layout.actionbar, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View fragmentView, Bundle savedInstanceState) {
        super.onViewCreated(fragmentView, savedInstanceState);
        // Runs after the superclass step, so a subclass that calls super.onViewCreated first can
        // use the bound fields right away.
        bindViews(fragmentView);
    }
}

/*
 * getFragment stores the image's resource id in the arguments Bundle, which the system keeps when
 * it re-creates the fragment. onCreateView inflates guide_item and sets that image.
 */
package com.zalrevio.mobilecheckroom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page of the guide: a single image.
 */
public class GuideFragment extends Fragment {

    private static final String RES_ID = "resId";

    public static GuideFragment getFragment(int resId) {
        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putInt(RES_ID, resId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of guide_item must be an ImageView for this cast. attachToRoot is false because
        // the fragment manager adds the view itself.
        ImageView imageView = (ImageView) inflater.inflate(R.layout.guide_item, container, false);
        imageView.setImageResource(getArguments().getInt(RES_ID));
        return imageView;
    }
}

/*
 * One page of the onboarding pager. newInstance puts the image resource and a show-buttons flag in
 * the arguments. onCreateView reads them back to set the image and to show or hide the button row.
 * The two buttons forward clicks to the hosting activity, which onAttach requires to implement the
 * listener.
 */
package com.belvofen.fulcrum.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.belvofen.fulcrum.R;

/**
 * One onboarding slide: a full-screen image, and on the last slide the buttons to sign up or log in.
 */
public class OnboardingFragment
        extends Fragment {

    private static final String ARG_IMAGE = "OnboardingFragment.ARG_IMAGE";
    private static final String ARG_SHOW_BUTTONS = "OnboardingFragment.ARG_SHOW_BUTTONS";

    private OnboardingFragmentListener mListener;

    public interface OnboardingFragmentListener {

        void onSignupButtonClick();

        void onLoginButtonClick();
    }

    public static OnboardingFragment newInstance(int imageResId, boolean showButtons) {
        OnboardingFragment fragment = new OnboardingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE, imageResId);
        args.putBoolean(ARG_SHOW_BUTTONS, showButtons);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host is checked when attaching, so a wrong host fails at once instead of at the
        // first button click.
        if (context instanceof OnboardingFragmentListener) {
            mListener = (OnboardingFragmentListener)context;
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement " + OnboardingFragmentListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_onboarding,
                                     container,
                                     false);

        // requireArguments throws when no arguments were set, as with a fragment made by the bare
        // constructor instead of newInstance.
        Bundle args = requireArguments();

        ImageView image = view.findViewById(R.id.onboarding_image);
        image.setImageResource(args.getInt(ARG_IMAGE));

        View buttons = view.findViewById(R.id.onboarding_buttons);
        // GONE removes the row from layout, not just from view.
        buttons.setVisibility(args.getBoolean(ARG_SHOW_BUTTONS) ? View.VISIBLE : View.GONE);

        // The listeners are set even when the row is hidden. A gone view receives no clicks, so
        // only a slide made with showButtons can fire them.
        view.findViewById(R.id.sign_up_btn).setOnClickListener(v -> {
            mListener.onSignupButtonClick();
        });

        view.findViewById(R.id.login_btn).setOnClickListener(v -> {
            mListener.onLoginButtonClick();
        });

        return view;
    }
}

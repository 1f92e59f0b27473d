// Stand-in for AppIntro's slide activity (the served appintro is built on the pre-AndroidX support library).
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the slides added with {@link #addSlide} in a swipeable ViewPager, with a progress button at the lower
 * right that shows the next slide and finishes the activity on the last one.
 */
public abstract class AppIntro2 extends AppCompatActivity {
    // A fixed id, so the slides restored with the activity find their pager again.
    private static final int PAGER_ID = 0x00a12002;

    private final List<Fragment> mSlides = new ArrayList<>();
    private ViewPager mPager;
    private ImageButton mProgressButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPager = new ViewPager(this);
        mPager.setId(PAGER_ID);
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return mSlides.get(position);
            }

            @Override
            public int getCount() {
                return mSlides.size();
            }
        });

        mProgressButton = new ImageButton(this);
        mProgressButton.setImageResource(android.R.drawable.ic_media_next);
        // On the last slide this stub finishes the activity itself; AppIntro instead calls
        // onDonePressed, which the subclass overrides to decide what happens.
        mProgressButton.setOnClickListener(v -> {
            int next = mPager.getCurrentItem() + 1;
            if (next < mSlides.size())
                mPager.setCurrentItem(next);
            else
                finish();
        });

        FrameLayout root = new FrameLayout(this);
        root.addView(mPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(mProgressButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        setContentView(root);
    }

    public void addSlide(@NonNull Fragment fragment) {
        mSlides.add(fragment);
        mPager.getAdapter().notifyDataSetChanged();
    }

    public void setProgressButtonEnabled(boolean enabled) {
        mProgressButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}

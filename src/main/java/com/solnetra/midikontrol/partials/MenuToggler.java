/*
 * Provides a toggle button that slides the activity's menuScrollView in and out and hides or
 * restores the system bars to match. Each click reads TheApplication.menuShown, starts the slide
 * in the matching direction and flips the flag at once, before the animation ends. Hiding slides
 * the menu left by its own width, then makes it GONE and hides the bars. Showing makes it VISIBLE,
 * slides it back to 0 and then shows the bars. The context must be the MainActivity that holds the
 * menu.
 */
package com.solnetra.midikontrol.partials;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solnetra.midikontrol.MainActivity;
import com.solnetra.midikontrol.R;
import com.solnetra.midikontrol.TheApplication;

public class MenuToggler extends LinearLayout {
    View menuView;
    Button toggleButton;
    Context context;
    int menuWidth;

    public MenuToggler(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    @SuppressWarnings({"unused", "unused"})
    public MenuToggler(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.menu_toggler, this);
        menuView = findViewById(R.id.menuToggler);
        toggleButton = menuView.findViewById(R.id.togglerButton);
        toggleButton.setOnClickListener(this::onToggleClick);
    }

    public void onToggleClick(View view) {
        final MainActivity main = (MainActivity) context;
        final ScrollView menu = main.findViewById(R.id.menuScrollView);
        // TheApplication.menuShown is inverted at the end of every click.
        boolean shown = ((TheApplication) main.getApplication()).menuShown;
        if (shown) {
            AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    menu.setVisibility(GONE);
                    setNavVisibility(false);
                }
            };
            // The width is read just before hiding, while the menu is still laid out, so
            // translationX(-menuWidth) moves it fully to the left of its resting place.
            menuWidth = menu.getWidth();
            menu.animate()
                    .translationX(-menuWidth)
                    .setListener(listenerAdapter);
        } else {
            // The menu becomes visible before it slides back to 0, so the slide shows; the bars
            // come back only after it finishes.
            AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setNavVisibility(true);
                }
            };
            menu.setVisibility(VISIBLE);
            menu.animate()
                    .translationX(0)
                    .setListener(listenerAdapter);
        }
        ((TheApplication) main.getApplication()).menuShown = !shown;
    }

    void setNavVisibility(boolean shown) {
        // When hidden, the flags are low profile, fullscreen and hide navigation plus the three
        // layout flags. When shown, only the layout flags remain, so the content stays laid out
        // behind the bars and does not move when they return.
        final int newVis = !shown
                ? View.SYSTEM_UI_FLAG_LOW_PROFILE |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        // Set on this view; the system applies the flags to the window the view is attached to.
        setSystemUiVisibility(newVis);
    }
}

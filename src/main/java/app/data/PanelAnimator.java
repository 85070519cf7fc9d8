/*
 * Animates two sliding areas of an activity. setupPanel loads the pull-up and pull-down animations
 * once, starts layer_panel hidden with the down icon, and makes btn_panel toggle it: an INVISIBLE
 * panel is shown and any other state is hidden. The button icon flips when each animation ends.
 * hidePanelIfVisible separately slides layer_manager away. setupPanel must run before btn_panel is
 * tapped, because the click handler uses the stored animations.
 */
package app.data;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import gmin.app.reservations.dds.free.R;

public class PanelAnimator {

    /**
     * These are created in setupPanel and reused on every toggle.
     */
    private Animation showAnimation, hideAnimation;

    private void hidePanel(Activity context){
        final Activity a = context;
        // A fresh local animation shadows the field of the same name, so hiding layer_manager
        // never touches the panel's animations.
        Animation hideAnimation = AnimationUtils.loadAnimation(a.getApplicationContext(), R.anim.pull_down2);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting GONE only when the animation ends keeps the view visible while it slides
                // out.
                a.findViewById(R.id.layer_manager).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        a.findViewById(R.id.layer_manager).startAnimation(hideAnimation);
    }
    public void hidePanelIfVisible(Activity a){
        if (a.findViewById(R.id.layer_manager).getVisibility() == View.VISIBLE){
            hidePanel(a);
        }
    }
    public void setupPanel(final Activity a){

        showAnimation = AnimationUtils.loadAnimation(a.getApplicationContext(), R.anim.pull_up);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The panel stays INVISIBLE until the show animation starts, then becomes visible
                // so the slide is drawn.
                a.findViewById(R.id.layer_panel).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((ImageButton) a.findViewById(R.id.btn_panel)).setImageResource(ThemeUtils.getThemeResourceId(a, R.attr.custom_icn_ICMenuUp));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        hideAnimation = AnimationUtils.loadAnimation(a.getApplicationContext(), R.anim.pull_down);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Returning to INVISIBLE is the state the click handler checks, so the next tap
                // picks the show animation.
                a.findViewById(R.id.layer_panel).setVisibility(View.INVISIBLE);
                ((ImageButton) a.findViewById(R.id.btn_panel)).setImageResource(ThemeUtils.getThemeResourceId(a,R.attr.custom_icn_ICMenuDown));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ((ImageButton) a.findViewById(R.id.btn_panel)).setImageResource(ThemeUtils.getThemeResourceId(a, R.attr.custom_icn_ICMenuDown));
        a.findViewById(R.id.layer_panel).setVisibility(View.INVISIBLE);

        a.findViewById(R.id.btn_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if  (a.findViewById(R.id.layer_panel).getVisibility() == View.INVISIBLE)
                    a.findViewById(R.id.layer_panel).startAnimation(showAnimation);
                else
                    a.findViewById(R.id.layer_panel).startAnimation(hideAnimation);
            }
        });
    }
}

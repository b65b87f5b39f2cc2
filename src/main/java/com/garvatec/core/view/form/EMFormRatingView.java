/*
 * Shows a RATING element as a star bar whose stars map onto the element's choices, and stores the
 * chosen choice as the element's value. doShow reuses the text layout, reveals its rating bar, and
 * places the controller's label and next button around it. The rating is worked out from where a
 * touch is lifted, not from the bar's own change events.
 */
package com.garvatec.core.view.form;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.view.EMView;

/**
 * The Rating Form View used to display the Rating from the server.
 */
public class EMFormRatingView extends EMView {

    private EMFormViewController controller;
    private EMTFormElement element;

    /**
     * Constructor.
     * @param activity the activity class.
     * @param controller the EMFormController.
     * @param element the EMTFormElement.
     */
    public EMFormRatingView(EMCoreActivity activity, EMFormViewController controller, EMTFormElement element) {
        super(activity, null);
        this.controller = controller;
        this.element = element;
    }

    /**
     * @return the menu action.
     */
    @Override
    protected String getMenuAction() {
        return "MENU_ACTION_BACK";
    }

    @Override
    public void doShow() {
        activity.setContentView(R.layout.form_text_layout);
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.form_element_layout);
        controller.setupLabel(layout, element);
        setupRating(layout);
        controller.setupNextButton(layout);
    }

    /**
     * Set up the rating view.
     * @param aLayout the ViewGroup.
     */
    public void setupRating(ViewGroup aLayout) {
        final RatingBar ratingBar = (RatingBar) aLayout.findViewById(R.id.form_rate);
        ratingBar.setVisibility(View.VISIBLE);
        // The bar allows one star per choice, so with four choices it runs up to 4.
        ratingBar.setMax(controller.getForm().elements.get(controller.getPosition()).choices.size());
        // Returning true consumes every touch, so the bar never updates itself. The pressed state
        // is set on down and cleared on up by hand.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    RatingBar ratingBar = (RatingBar) v.findViewById(R.id.form_rate);
                    float touchPositionX = event.getX();
                    float width = ratingBar.getWidth();
                    // The touch x is scaled to five stars. At x 150 on a 300-wide bar, starsf is
                    // 2.5, which truncates to 2, so stars is 3.
                    float starsf = (touchPositionX / width) * 5.0f;
                    int stars = (int) starsf + 1;
                    ratingBar.setRating(stars);
                    v.setPressed(false);
                    if (ratingBar != null) {
                        // The star number becomes a choice index clamped into 0..max-1. With three
                        // choices, a lift at the right edge gives stars 6, so the index is capped
                        // at 2 and choices.get(2) is stored.
                        int index = stars - 1;
                        int max = controller.getForm().elements.get(controller.getPosition()).choices.size();
                        if (index >= max) {
                            index = max - 1;
                        }
                        // A touch left of the bar counts as the first star.
                        if (index < 0) {
                            index = 0;
                        }
                        controller.getForm().elements.get(controller.getPosition()).value = controller.getForm().elements.get(controller.getPosition()).choices.get(index);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setPressed(true);
                }
                return true;
            }
        });
    }

}

// Stand-in for AndroidRate dialog (com.stepstone.apprating:app-rating, not served by Maven Central); own code written from the app's callers.
package com.stepstone.apprating.listener;

/** Answers of {@link com.stepstone.apprating.AppRatingDialog}; the host activity implements it. */
public interface RatingDialogListener {

    /** The submit button: the chosen number of stars (1..5) and the comment text. */
    void onPositiveButtonClicked(int rating, String comment);

    void onNegativeButtonClicked();

    void onNeutralButtonClicked();
}

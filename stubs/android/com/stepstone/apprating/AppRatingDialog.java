// Stand-in for AndroidRate dialog (com.stepstone.apprating:app-rating, not served by Maven Central); own code written from the app's callers.
package com.stepstone.apprating;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.stepstone.apprating.listener.RatingDialogListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with a title, a description, five stars, a note naming the chosen star count and an
 * optional comment box. Its buttons answer the host activity, which implements
 * {@link RatingDialogListener}. Kept as a DialogFragment so it survives the host's recreation.
 */
public class AppRatingDialog extends DialogFragment {

    private static final String TAG = "AppRatingDialog";
    private static final int STARS = 5;

    private static final String POSITIVE = "positive", NEGATIVE = "negative", NEUTRAL = "neutral";
    private static final String TITLE = "title", DESCRIPTION = "description", HINT = "hint";
    private static final String DEFAULT_COMMENT = "default_comment", NOTES = "notes";
    private static final String DEFAULT_RATING = "default_rating", COMMENT_ENABLED = "comment_enabled";
    private static final String STAR_COLOR = "star_color", NOTE_COLOR = "note_color";
    private static final String TITLE_COLOR = "title_color", DESCRIPTION_COLOR = "description_color";
    private static final String HINT_COLOR = "hint_color", COMMENT_COLOR = "comment_color";
    private static final String COMMENT_BACKGROUND = "comment_background";
    private static final String CANCELABLE = "cancelable", CANCELED_ON_TOUCH_OUTSIDE = "canceled_outside";
    private static final String STATE_RATING = "state_rating", STATE_COMMENT = "state_comment";

    private FragmentActivity host;
    private RatingBar ratingBar;
    private EditText commentView;

    /** Collects the dialog's texts, colours (colour resource ids) and behaviour. */
    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder() {
            args.putInt(DEFAULT_RATING, 1);
            args.putBoolean(CANCELABLE, true);
            args.putBoolean(CANCELED_ON_TOUCH_OUTSIDE, true);
        }

        public Builder setPositiveButtonText(String text) {
            args.putString(POSITIVE, text);
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            args.putString(NEGATIVE, text);
            return this;
        }

        public Builder setNeutralButtonText(String text) {
            args.putString(NEUTRAL, text);
            return this;
        }

        /** One note per star count, first for one star. */
        public Builder setNoteDescriptions(List<String> notes) {
            args.putStringArrayList(NOTES, new ArrayList<String>(notes));
            return this;
        }

        public Builder setDefaultRating(int rating) {
            args.putInt(DEFAULT_RATING, rating);
            return this;
        }

        public Builder setTitle(String title) {
            args.putString(TITLE, title);
            return this;
        }

        public Builder setDescription(String description) {
            args.putString(DESCRIPTION, description);
            return this;
        }

        public Builder setCommentInputEnabled(boolean enabled) {
            args.putBoolean(COMMENT_ENABLED, enabled);
            return this;
        }

        /** Text the comment box starts with. */
        public Builder setDefaultComment(String comment) {
            args.putString(DEFAULT_COMMENT, comment);
            return this;
        }

        public Builder setHint(String hint) {
            args.putString(HINT, hint);
            return this;
        }

        public Builder setStarColor(int colorRes) {
            args.putInt(STAR_COLOR, colorRes);
            return this;
        }

        public Builder setNoteDescriptionTextColor(int colorRes) {
            args.putInt(NOTE_COLOR, colorRes);
            return this;
        }

        public Builder setTitleTextColor(int colorRes) {
            args.putInt(TITLE_COLOR, colorRes);
            return this;
        }

        public Builder setDescriptionTextColor(int colorRes) {
            args.putInt(DESCRIPTION_COLOR, colorRes);
            return this;
        }

        public Builder setHintTextColor(int colorRes) {
            args.putInt(HINT_COLOR, colorRes);
            return this;
        }

        public Builder setCommentTextColor(int colorRes) {
            args.putInt(COMMENT_COLOR, colorRes);
            return this;
        }

        public Builder setCommentBackgroundColor(int colorRes) {
            args.putInt(COMMENT_BACKGROUND, colorRes);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            args.putBoolean(CANCELABLE, cancelable);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            args.putBoolean(CANCELED_ON_TOUCH_OUTSIDE, cancel);
            return this;
        }

        /** The dialog for {@code activity}, which must implement RatingDialogListener. */
        public AppRatingDialog create(FragmentActivity activity) {
            AppRatingDialog dialog = new AppRatingDialog();
            dialog.setArguments(new Bundle(args));
            dialog.host = activity;
            return dialog;
        }
    }

    /** Shows the dialog over the activity given to {@link Builder#create(FragmentActivity)}. */
    public void show() {
        show(host.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(getArguments().getBoolean(CANCELABLE, true));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        Context context = getActivity();
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, 0);

        TextView title = new TextView(context);
        title.setText(args.getString(TITLE));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(title, args.getInt(TITLE_COLOR));
        content.addView(title);

        TextView description = new TextView(context);
        description.setText(args.getString(DESCRIPTION));
        description.setPadding(0, (int) (8 * density), 0, 0);
        setTextColor(description, args.getInt(DESCRIPTION_COLOR));
        content.addView(description);

        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(STARS);
        ratingBar.setStepSize(1f);
        tintStars(ratingBar, args.getInt(STAR_COLOR));
        LinearLayout.LayoutParams starsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        starsParams.gravity = Gravity.CENTER_HORIZONTAL;
        starsParams.topMargin = (int) (12 * density);
        content.addView(ratingBar, starsParams);

        final TextView note = new TextView(context);
        note.setGravity(Gravity.CENTER_HORIZONTAL);
        setTextColor(note, args.getInt(NOTE_COLOR));
        content.addView(note, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // At least one star is always chosen.
                if (rating < 1f) {
                    bar.setRating(1f);
                    return;
                }
                showNote(note, args.getStringArrayList(NOTES), (int) rating);
            }
        });
        int rating = args.getInt(DEFAULT_RATING, 1);
        if (savedInstanceState != null) rating = savedInstanceState.getInt(STATE_RATING, rating);
        rating = Math.max(1, Math.min(STARS, rating));
        ratingBar.setRating(rating);
        showNote(note, args.getStringArrayList(NOTES), rating);

        if (args.getBoolean(COMMENT_ENABLED)) {
            commentView = new EditText(context);
            commentView.setGravity(Gravity.TOP | Gravity.START);
            commentView.setMinLines(3);
            commentView.setHint(args.getString(HINT));
            if (args.getInt(HINT_COLOR) != 0) {
                commentView.setHintTextColor(ContextCompat.getColor(context, args.getInt(HINT_COLOR)));
            }
            setTextColor(commentView, args.getInt(COMMENT_COLOR));
            if (args.getInt(COMMENT_BACKGROUND) != 0) {
                commentView.setBackgroundColor(ContextCompat.getColor(context, args.getInt(COMMENT_BACKGROUND)));
            }
            int inner = (int) (8 * density);
            commentView.setPadding(inner, inner, inner, inner);
            commentView.setText(savedInstanceState != null
                    ? savedInstanceState.getString(STATE_COMMENT) : args.getString(DEFAULT_COMMENT));
            LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            commentParams.topMargin = (int) (12 * density);
            content.addView(commentView, commentParams);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(content);
        if (args.getString(POSITIVE) != null) {
            builder.setPositiveButton(args.getString(POSITIVE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RatingDialogListener listener = listener();
                    if (listener != null) {
                        String comment = commentView == null ? "" : commentView.getText().toString();
                        listener.onPositiveButtonClicked((int) ratingBar.getRating(), comment);
                    }
                }
            });
        }
        if (args.getString(NEGATIVE) != null) {
            builder.setNegativeButton(args.getString(NEGATIVE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RatingDialogListener listener = listener();
                    if (listener != null) listener.onNegativeButtonClicked();
                }
            });
        }
        if (args.getString(NEUTRAL) != null) {
            builder.setNeutralButton(args.getString(NEUTRAL), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RatingDialogListener listener = listener();
                    if (listener != null) listener.onNeutralButtonClicked();
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(args.getBoolean(CANCELED_ON_TOUCH_OUTSIDE, true));
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (ratingBar != null) outState.putInt(STATE_RATING, (int) ratingBar.getRating());
        if (commentView != null) outState.putString(STATE_COMMENT, commentView.getText().toString());
    }

    private RatingDialogListener listener() {
        return getActivity() instanceof RatingDialogListener ? (RatingDialogListener) getActivity() : null;
    }

    private static void showNote(TextView note, List<String> notes, int rating) {
        note.setText(notes != null && rating >= 1 && rating <= notes.size() ? notes.get(rating - 1) : "");
    }

    private void setTextColor(TextView view, int colorRes) {
        if (colorRes != 0) view.setTextColor(ContextCompat.getColor(view.getContext(), colorRes));
    }

    private static void tintStars(RatingBar bar, int colorRes) {
        if (colorRes == 0) return;
        int color = ContextCompat.getColor(bar.getContext(), colorRes);
        if (Build.VERSION.SDK_INT >= 21) {
            bar.setProgressTintList(ColorStateList.valueOf(color));
        } else {
            Drawable stars = bar.getProgressDrawable();
            if (stars instanceof LayerDrawable) {
                Drawable progress = ((LayerDrawable) stars).findDrawableByLayerId(android.R.id.progress);
                if (progress != null) progress.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}

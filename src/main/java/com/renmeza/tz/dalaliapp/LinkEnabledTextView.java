/*
 * Text view that scans its text with six regular expressions and turns each match into a clickable
 * span. Each span reports the matched text and a tag for the pattern that found it.
 * gatherLinksForText builds a SpannableString, gatherLinks collects Hyperlink records pattern by
 * pattern, and the spans are then set and the text displayed. A click does something only after
 * setOnTextLinkClickListener has been given a listener, and taps reach the spans only if a link
 * movement method is set on the view.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkEnabledTextView extends AppCompatTextView {


    SpannableString linkableText;
    Pattern ToiletNamePattern = Pattern.compile("Choo cha ndani");
    /**
     * Matches any run of digits with an optional leading plus, so "+255 712" yields "+255" and
     * "712", and digits inside a URL also get a number span that overlaps the link span.
     */
    Pattern numberNamePattern = Pattern.compile("(\\+?\\d+)");
    Pattern screenNamePattern = Pattern.compile("(@[a-zA-Z0-9_]+)");
    Pattern hashTagsPattern = Pattern.compile("(#[a-zA-Z0-9_-]+)");
    /**
     * The span covers the whole match including ">>", because gatherLinks uses m.start() and
     * m.end() rather than group 1; the "@" and "#" patterns keep their prefixes the same way.
     */
    Pattern locationPattern = Pattern.compile(">>([a-zA-Z0-9_-]+)");
    Pattern hyperLinksPattern = Pattern.compile("([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)])");
    private ArrayList<Hyperlink> listOfLinks = new ArrayList<Hyperlink>();
    TextLinkClickListener mListener;

    public LinkEnabledTextView(final Context context) {
        super(context);
    }

    public LinkEnabledTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }


    public void gatherLinksForText(String text) {
        linkableText = new SpannableString(text);
        // links of a previous text do not apply to the new one
        listOfLinks.clear();

        gatherLinks(listOfLinks, linkableText, numberNamePattern, "screen_number");
        gatherLinks(listOfLinks, linkableText, screenNamePattern, "screen_name");
        gatherLinks(listOfLinks, linkableText, hashTagsPattern, "hash_tag");
        gatherLinks(listOfLinks, linkableText, hyperLinksPattern, "link");
        gatherLinks(listOfLinks, linkableText, locationPattern, "location_tag");
        gatherLinks(listOfLinks, linkableText, ToiletNamePattern, "Choo cha ndani");


        // Spans are set only after all six passes have run, and each pattern's matches appear in
        // the list in pattern order.
        for (int i = 0; i < listOfLinks.size(); i++) {
            Hyperlink linkSpec = listOfLinks.get(i);
            Log.v("listOfLinks :: " + linkSpec.textSpan,"listOfLinks :: " + linkSpec.textSpan);
            linkableText.setSpan(linkSpec.span, linkSpec.start, linkSpec.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        setText(linkableText);

    }

    public void setOnTextLinkClickListener(TextLinkClickListener newListener) {
        mListener = newListener;
    }

    private final void gatherLinks(ArrayList<Hyperlink> links, Spannable s, Pattern pattern, String schemeName) {
        // Matcher matching the pattern
        Matcher m = pattern.matcher(s);

        while (m.find()) {
            int start = m.start();
            int end = m.end();

            Hyperlink spec = new Hyperlink();

            spec.textSpan = s.subSequence(start, end);
            // schemeName travels into the span as sign and comes back to the listener, so callers
            // can tell which pattern a clicked span came from.
            spec.span = new InternalURLSpan(spec.textSpan.toString(), schemeName);
            spec.start = start;
            spec.end = end;

            links.add(spec);
        }
    }

    /**
     * Records one match: its text, the span built for it, and its start and end offsets in the
     * SpannableString.
     */
    class Hyperlink {
        CharSequence textSpan;
        InternalURLSpan span;
        int start;
        int end;
    }

    public class InternalURLSpan extends ClickableSpan {

        private String clickedSpan;
        private String sign;
        
        public InternalURLSpan(String clickedString, String sign) {
            clickedSpan = clickedString;
            this.sign = sign;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws every span in the theme's link color without the default underline.
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Clicks that arrive before a listener has been set are ignored.
            if( mListener != null ) {
                mListener.onTextLinkClick(widget, clickedSpan, sign);
            }
        }
    }
}

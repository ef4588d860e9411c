/*
 * Builds a fixed set of feedback kinds, each pairing an enum code with a localized label read from
 * string resources in the constructor. Callers get the labels in insertion order and map a chosen
 * label back to its code. The lookup therefore depends on labels loaded from the same resources.
 */
package eu.dorrario.feedback;

import android.content.Context;

import eu.dorrario.R;

import java.util.ArrayList;
import java.util.List;

public class FeedbackKindList {

    private List<FeedbackKind> mFeedbackKinds = new ArrayList<>();

    public FeedbackKindList (Context context) {
        // The order of these calls (suggestion, question, error, praise) sets the order of the
        // label list, which differs from the enum's declaration order.
        mFeedbackKinds.add(new FeedbackKind(FeedbackKindCode.suggestion, context.getString(R.string.feedbackSuggestion)));
        mFeedbackKinds.add(new FeedbackKind(FeedbackKindCode.question,   context.getString(R.string.feedbackQuestion)));
        mFeedbackKinds.add(new FeedbackKind(FeedbackKindCode.error,      context.getString(R.string.feedbackError)));
        mFeedbackKinds.add(new FeedbackKind(FeedbackKindCode.praise,     context.getString(R.string.feedbackPraise)));
    }

    public List<String> getFeedbackKindLabellList() {
        List<String> result = new ArrayList<>();

        for(FeedbackKind feedbackKind : mFeedbackKinds) {
            result.add(feedbackKind.getFeedbackLabell());
        }

        return result;
    }

    /**
     * Linear search with exact, case-sensitive equality, where the first match wins. Returns null
     * when no label matches, including for a null argument.
     */
    public FeedbackKindCode getFeedbackKindByLabel(String feedbackLabel) {
        for(FeedbackKind feedbackKind : mFeedbackKinds) {
            if (feedbackKind.getFeedbackLabell().equals(feedbackLabel)) {
                return feedbackKind.getFeedbackKind();
            }
        }
        return null;
    }

    public class FeedbackKind {
        private FeedbackKindCode mFeedbackKind;
        private String mFeedbackLabel;

        public FeedbackKind(FeedbackKindCode kind, String label) {
            mFeedbackKind = kind;
            mFeedbackLabel = label;
        }

        public String getFeedbackLabell() {
            return mFeedbackLabel;
        }

        public FeedbackKindCode getFeedbackKind() {
            return mFeedbackKind;
        }

    }

    public enum  FeedbackKindCode {suggestion, error, question, praise};

}

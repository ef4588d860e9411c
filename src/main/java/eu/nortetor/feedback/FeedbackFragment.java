package eu.nortetor.feedback;

import eu.nortetor.library.TransFragment;

/**
 * Names the feedback screen for MainMenuFragment's visibility checks. Feedback itself is shown by
 * the message center of TransApptentive, so this fragment adds nothing to TransFragment.
 */
public class FeedbackFragment extends TransFragment {
}

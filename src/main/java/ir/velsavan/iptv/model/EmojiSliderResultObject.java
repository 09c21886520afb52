/*
 * One slider answer plus its display text, which makeData fills.
 */
package ir.velsavan.iptv.model;

/**
 * One answer to a story's emoji slider: who answered and where they left the slider (0 to 1).
 */
public class EmojiSliderResultObject {
    public MelvavioProfileObject profile;
    public float answer_float;
    public transient String answerPercentText;

    /** Prepares the shown texts of the answer and of its page for the given account. */
    public void makeData(int account) {
        // Clamps the answer to 0–1 before scaling: 0.456 shows "46%", 1.3 shows "100%" and -0.2
        // shows "0%".
        answerPercentText = Math.round(Math.max(0f, Math.min(1f, answer_float)) * 100) + "%";
        // A missing profile is skipped instead of causing a failure.
        if (profile != null) {
            profile.makeData(account);
        }
    }
}

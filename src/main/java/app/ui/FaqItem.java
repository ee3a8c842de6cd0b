/*
 * Holds one FAQ entry: string resource ids for the question, one or two answers, optional bold
 * keywords, a mode value, and mutable expanded and highlight flags for the list that shows it.
 */
package app.ui;

public class FaqItem {
    private final int itemId;
    private final int questionRes;
    private final int answerRes;
    /**
     * Zero means the entry has no second answer; FaqTextFormatter returns null in that case.
     */
    private final int secondAnswerRes;
    /**
     * May be null; getBoldRes hands out this same array, so changes a caller makes to it show up
     * here too.
     */
    private final int[] boldRes;
    private boolean expanded;
    private int highlight;
    /**
     * Set only through the constructors; the four-argument form leaves it at 0.
     */
    private final int mode;

    public FaqItem(int itemId, int questionRes, int answerRes, int[] boldRes) {
        this(itemId, questionRes, answerRes, 0, 0, boldRes);
    }

    public int getMode() {
        return this.mode;
    }

    public int getSecondAnswerRes() {
        return this.secondAnswerRes;
    }

    public int getAnswerRes() {
        return this.answerRes;
    }

    public int[] getBoldRes() {
        return this.boldRes;
    }

    public int getHighlight() {
        return this.highlight;
    }

    public int getItemId() {
        return this.itemId;
    }

    public int getQuestionRes() {
        return this.questionRes;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setHighlight(int highlight) {
        this.highlight = highlight;
    }

    public FaqItem(int itemId, int questionRes, int answerRes, int secondAnswerRes, int mode) {
        this(itemId, questionRes, answerRes, secondAnswerRes, mode, null);
    }

    public FaqItem(int itemId, int questionRes, int answerRes, int secondAnswerRes, int mode, int[] boldRes) {
        // Explicitly starts at 0; only setHighlight changes it later.
        this.highlight = 0;
        this.itemId = itemId;
        this.questionRes = questionRes;
        this.answerRes = answerRes;
        this.secondAnswerRes = secondAnswerRes;
        this.mode = mode;
        this.boldRes = boldRes;
    }
}

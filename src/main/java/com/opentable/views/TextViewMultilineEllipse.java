/*
 * Shows a text cut to a set number of lines, ending with an ellipsis and a "more" label, and can
 * expand it to the whole text. The full text is kept apart from what is displayed. The fitting
 * flag lets internal setText calls change the display without overwriting that copy. onMeasure
 * does the cutting after the normal measure whenever the view is collapsed. expand and collapse
 * swap the displayed text and ask for a new layout.
 */
package com.opentable.views;

import android.content.Context;
import android.text.Layout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text that, collapsed, shows at most its max lines, cut and followed by the "more" label; expanded
 * it shows the whole text followed by the ellipsis label (the way back).
 */
public class TextViewMultilineEllipse extends AppCompatTextView {

    /**
     * The whole text as the caller last set it; the displayed text may be a cut copy of it.
     */
    private CharSequence fullText = "";
    private String ellipsis = "";
    private String ellipsisMore = "";
    /**
     * MAX_VALUE means no limit, so onMeasure never cuts until setMaxLines is called.
     */
    private int collapsedLines = Integer.MAX_VALUE;
    private boolean expanded;
    /**
     * True only while this class sets display text itself, so setText leaves fullText alone.
     */
    private boolean fitting;

    public TextViewMultilineEllipse(Context context) {
        super(context);
    }

    public void setEllipsis(String ellipsis) {
        this.ellipsis = ellipsis;
    }

    public void setEllipsisMore(String ellipsisMore) {
        this.ellipsisMore = ellipsisMore;
    }

    @Override
    public void setMaxLines(int maxLines) {
        // TextView itself is never given the limit; onMeasure applies it by cutting the text
        // instead.
        collapsedLines = maxLines;
        requestLayout();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!fitting) {
            fullText = text == null ? "" : text;
        }
        super.setText(text, type);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
        // Appends the label with a space only when one is set, for example "Great pasta" with
        // "less" becomes "Great pasta less".
        show(ellipsis.isEmpty() ? fullText : fullText + " " + ellipsis);
    }

    public void collapse() {
        expanded = false;
        // Shows the whole text again; the next onMeasure cuts it back to the limit.
        show(fullText);
    }

    private void show(CharSequence text) {
        fitting = true;
        super.setText(text, BufferType.NORMAL);
        fitting = false;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        // Nothing is cut when expanded, before a layout exists, or when the text already fits the
        // limit.
        if (expanded || layout == null || layout.getLineCount() <= collapsedLines) {
            return;
        }
        String suffix = "\u2026 " + ellipsisMore;
        // The cut ends where the last allowed line ends, moved back by the suffix length so the
        // suffix fits. For example, a third line ending at 120 with suffix "… more" (6 characters)
        // gives 114. Max keeps the cut from going below 0.
        int end = Math.max(0, layout.getLineEnd(collapsedLines - 1) - suffix.length());
        fitting = true;
        super.setText(getText().subSequence(0, end) + suffix, BufferType.NORMAL);
        fitting = false;
        // Measures again so the size matches the shortened text.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

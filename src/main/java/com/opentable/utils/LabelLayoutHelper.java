/*
 * Formats a bold label with a colon ahead of an HTML value and puts it into a TextView, hiding the
 * view when both value lines come out empty.
 */
package com.opentable.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.opentable.R;

public class LabelLayoutHelper
{
	private Context context;
	
	public LabelLayoutHelper(Context ctx)
	{
		context = ctx;
	}
	
	public Spanned getAttributeLabel(int labelResourceId, String htmlText)
	{
		// The colon string, argument 3, sits inside the bold tag right after the label, while the
		// value follows outside the tag.
		return Html.fromHtml(String.format("<b>%1$s%3$s</b>%2$s", context.getString(labelResourceId),htmlText, context.getString(R.string.label_colon)));
	}

	public void setAttributeLabel(TextView textView, int labelResourceId, String textLine) {
		setAttributeLabel(textView, labelResourceId, textLine, "");
	}

	public void setAttributeLabel(TextView textView, int labelResourceId, String textLine, String textLine2) {
		String textHtml = getAttributeHtml(textLine, textLine2);

		if (textHtml.length() > 0)
		{
			textView.setText(getAttributeLabel(labelResourceId, textHtml));
			textView.setVisibility(View.VISIBLE);
			textView.setSingleLine(false);
		}
		else
		{
			textView.setVisibility(View.GONE);
		}
	}

	public String getAttributeHtml(String textLine1, String textLine2) {
		String textHtml = "";
		if (Strings.notEmpty(textLine1))
			textHtml += textLine1;
		if (Strings.notEmpty(textLine2))
		{
			// Lines are joined with <br> unless the second line already starts with <br; for
			// example, "A" and "B" give "A<br>B".
			if (textHtml.length() > 0 && !textLine2.startsWith("<br"))
				textHtml += "<br>" + textLine2;
			else
				textHtml += textLine2;
		}

		return textHtml;
	}
}

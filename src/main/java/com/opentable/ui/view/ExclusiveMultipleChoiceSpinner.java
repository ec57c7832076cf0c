package com.opentable.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down that shows the chosen items and, when tapped, lets several be chosen. In MULTI mode
 * item 0 ("any"/"all") excludes the others: choosing it clears them, choosing another clears it, and
 * choosing nothing chooses it. MULTI_NO_EXCLUSIVE is a plain multiple choice, and RADIO a single
 * choice, made with one tap.
 */
public class ExclusiveMultipleChoiceSpinner extends AppCompatTextView {

	public enum Mode {
		MULTI,
		MULTI_NO_EXCLUSIVE,
		RADIO
	}

	public interface MultiSpinnerListener {
		void onItemsSelected(int[] selected);
	}

	private List<String> items = new ArrayList<>();
	private boolean[] checked = new boolean[0];
	private String title;
	private MultiSpinnerListener listener;
	private Mode mode = Mode.MULTI;
	private ImageView iconView;

	public ExclusiveMultipleChoiceSpinner(Context context) {
		this(context, null);
	}

	public ExclusiveMultipleChoiceSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(v -> showChoices());
	}

	/** The icon beside the drop-down, shown and hidden with it. */
	public void setIconView(ImageView iconView) {
		this.iconView = iconView;
		iconView.setVisibility(getVisibility());
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (iconView != null) {
			iconView.setVisibility(visibility);
		}
	}

	public void setItems(List<String> items, String title, MultiSpinnerListener listener, int[] selected, Mode mode) {
		this.items = new ArrayList<>(items);
		this.title = title;
		this.listener = listener;
		this.mode = mode;
		setSelected(selected);
	}

	/** Checks the items at these indexes (out-of-range ones are skipped) and shows them. */
	public void setSelected(int[] selected) {
		checked = new boolean[items.size()];
		if (selected != null) {
			for (int index : selected) {
				if (index >= 0 && index < checked.length) {
					checked[index] = true;
				}
			}
		}
		showSummary();
	}

	private void showChoices() {
		if (mode == Mode.RADIO) {
			int current = selectedIndexes().length > 0 ? selectedIndexes()[0] : -1;
			new AlertDialog.Builder(getContext())
					.setTitle(title)
					.setSingleChoiceItems(items.toArray(new String[0]), current, (d, which) -> {
						d.dismiss();
						boolean[] choice = new boolean[items.size()];
						choice[which] = true;
						onChosen(choice);
					})
					.show();
			return;
		}
		final boolean[] choice = checked.clone();
		AlertDialog dialog = new AlertDialog.Builder(getContext())
				.setTitle(title)
				.setMultiChoiceItems(items.toArray(new String[0]), choice, (d, which, isChecked) -> {
					choice[which] = isChecked;
					if (mode == Mode.MULTI) {
						ListView list = ((AlertDialog) d).getListView();
						if (which == 0 && isChecked) {
							for (int i = 1; i < choice.length; i++) {
								choice[i] = false;
								list.setItemChecked(i, false);
							}
						} else if (which != 0 && isChecked && choice.length > 0) {
							choice[0] = false;
							list.setItemChecked(0, false);
						}
					}
				})
				.setPositiveButton(android.R.string.ok, (d, which) -> onChosen(choice))
				.setNegativeButton(android.R.string.cancel, null)
				.create();
		dialog.show();
	}

	private void onChosen(boolean[] choice) {
		checked = choice;
		if (mode == Mode.MULTI && checked.length > 0 && selectedIndexes().length == 0) {
			checked[0] = true;
		}
		showSummary();
		if (listener != null) {
			listener.onItemsSelected(selectedIndexes());
		}
	}

	private int[] selectedIndexes() {
		int count = 0;
		for (boolean c : checked) {
			count += c ? 1 : 0;
		}
		int[] out = new int[count];
		int n = 0;
		for (int i = 0; i < checked.length; i++) {
			if (checked[i]) {
				out[n++] = i;
			}
		}
		return out;
	}

	private void showSummary() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < checked.length; i++) {
			if (checked[i]) {
				text.append(text.length() > 0 ? ", " : "").append(items.get(i));
			}
		}
		setText(text.length() > 0 ? text : title);
	}
}

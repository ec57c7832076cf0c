package com.opentable.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Snapshot copy of a list keeping only the elements the predicate accepts; later changes to either
 * list are not reflected in the other.
 */
public class FilteredList<T> extends ArrayList<T>
{
	private static final long serialVersionUID = -7020457192349556006L;

	public static interface Predicate<T> {
		public boolean apply(T type);
	}
	
	protected List<T> originalList;
	
	public FilteredList(List<T> list, Predicate<T> predicate)
	{
		super(list);
		
		// cache a reference to the original list
		this.originalList = list;
		
		// remove the elements that don't satisfy the predicate
		for (int i = size() - 1; i >= 0; i--) {
			T item = this.get(i);
			if (!predicate.apply(item))
				this.remove(i);
		}
	}
}

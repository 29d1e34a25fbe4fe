package net.fennorex.notesandfolders.main

import kotlin.Pair
import kotlin.comparisons.compareValues

class PairFirstComparator<T> : Comparator<T>
{
	/**
	 * Both items must be Pair instances; only first is compared.
	 */
	override fun compare(o1 : T, o2 : T) : Int
	{
		return compareValues(
				(o1 as Pair<Int, *>).first,
				(o2 as Pair<Int, *>).first)
	}
}

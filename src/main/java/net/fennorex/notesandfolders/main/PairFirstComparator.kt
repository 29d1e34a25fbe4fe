/*
 * Orders pairs by their Int first value alone, ignoring the second.
 */
package net.fennorex.notesandfolders.main

class PairFirstComparator : Comparator<Pair<Int, *>>
{
	/**
	 * Only first is compared.
	 */
	override fun compare(o1 : Pair<Int, *>, o2 : Pair<Int, *>) : Int
	{
		return compareValues(o1.first, o2.first)
	}
}

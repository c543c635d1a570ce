/*
 * Static music and utility helpers. They convert note names to MIDI note numbers and back, hold
 * parallel lookup tables (SCALE_NAMES with SCALE_DEGREES, CHORD_SYMBOLS with CHORD_INTERVALS,
 * matched by index), build ranges and permutations of ints, and convert between lists and arrays.
 * Int lists are stored in the activity's private preferences as one comma-separated string:
 * saveIntList writes it and loadIntList reads it back.
 */
package com.solnetra.midikontrol;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class MusicUtil {

	/**
	 * Index 0 is "Pitch Bend" and index n is "CC#n" for n from 1 to 127, so there are 128 entries.
	 */
	public static String [] CC_NAMES = {
		"Pitch Bend", "CC#1", "CC#2", "CC#3", "CC#4", "CC#5", "CC#6", "CC#7", "CC#8", "CC#9",	"CC#10",
		"CC#11", "CC#12", "CC#13", "CC#14", "CC#15", "CC#16", "CC#17", "CC#18", "CC#19", "CC#20",
		"CC#21", "CC#22", "CC#23", "CC#24", "CC#25", "CC#26", "CC#27", "CC#28", "CC#29", "CC#30",
		"CC#31", "CC#32", "CC#33", "CC#34", "CC#35", "CC#36", "CC#37", "CC#38", "CC#39", "CC#40",
		"CC#41", "CC#42", "CC#43", "CC#44", "CC#45", "CC#46", "CC#47", "CC#48", "CC#49", "CC#50",
		"CC#51", "CC#52", "CC#53", "CC#54", "CC#55", "CC#56", "CC#57", "CC#58", "CC#59", "CC#60",
		"CC#61", "CC#62", "CC#63", "CC#64", "CC#65", "CC#66", "CC#67", "CC#68", "CC#69", "CC#70",
		"CC#71", "CC#72", "CC#73", "CC#74", "CC#75", "CC#76", "CC#77", "CC#78", "CC#79", "CC#80",
		"CC#81", "CC#82", "CC#83", "CC#84", "CC#85", "CC#86", "CC#87", "CC#88", "CC#89", "CC#90",
		"CC#91", "CC#92", "CC#93", "CC#94", "CC#95", "CC#96", "CC#97", "CC#98", "CC#99", "CC#100",
		"CC#101", "CC#102", "CC#103", "CC#104", "CC#105", "CC#106", "CC#107", "CC#108", "CC#109", "CC#110",
		"CC#111", "CC#112", "CC#113", "CC#114", "CC#115", "CC#116", "CC#117", "CC#118", "CC#119", "CC#120",
		"CC#121", "CC#122", "CC#123", "CC#124", "CC#125", "CC#126", "CC#127"
	};

	public static final String [] NATURAL_NOTES =
		new String [] { "C", "D", "E", "F", "G", "A", "B" };

	/**
	 * Spellings mix sharps and flats; lookups match these exact strings, so "Db" or "A#" are not
	 * found.
	 */
	public static final String [] CHROMATIC_NAMES = new String [] { "C", "C#", "D", "Eb", "E", "F", "F#", "G", "G#", "A", "Bb", "B" };

	public static final String [] CHORD_TYPES =
		new String [] {"Triad", "Seventh", "Ninth", "Sus2", "Sus4"};

	public static final String [] SCALE_NAMES =
		new String [] {"Major", "Minor", "Dorian", "Phrygian", "Lydian", "Mixolydian", "Locrian"};

	// semitone offsets from the root, one list per entry of SCALE_NAMES
	public static final List<List<Integer>> SCALE_DEGREES = listOf(
		listOf(0,2,4,5,7,9,11),	// major
		listOf(0,2,3,5,7,8,10),	// minor
		listOf(0,2,3,5,7,9,10),	// dorian
		listOf(0,1,3,5,7,8,10),	// phrygian
		listOf(0,2,4,6,7,9,11),	// lydian
		listOf(0,2,4,5,7,9,10),	// mixolydian
		listOf(0,1,3,5,6,8,10));	// locrian

	public static final String [] CHORD_SYMBOLS = new String [] {
		"Maj", "min", "dim", "Maj7", "min7", "7", "min7(b5)",	// intervals: 4|7, 3|7, 3|6, 4|7|11, 3|7|10, 4|7|10, 3|6|10
		"Maj9", "min9", "9", "min7(b9)", "min7(b5b9)",	// intervals: 4|7|11|14, 3|7|10|14, 4|7|10|14, 3|7|10|13, 3|6|10|13
		"sus2", "sus(b2)", "sus(b2b5)",	// intervals: 2|7, 1|7, 1|6
		"sus4", "sus4(b5)",	"sus#4"};	// intervals: 5|7, 5|6, 6|7

	public static final List<List<Integer>> CHORD_INTERVALS = listOf(
		listOf(0,4,7),		// Major
		listOf(0,3,7),		// minor
		listOf(0,3,6),		// dim
		listOf(0,4,7,11),	// Maj7
		listOf(0,3,7,10),	// min7
		listOf(0,4,7,10),	// 7
		listOf(0,3,6,10),	// min7(b5)
		listOf(0,4,7,11,14),// Maj9
		listOf(0,3,7,10,14),// min9
		listOf(0,4,7,10,14),// 9
		listOf(0,3,7,10,13),// min7(b9)
		listOf(0,3,6,10,13),// min7(b5b9)
		listOf(0,2,7),		// sus2
		listOf(0,1,7),		// sus(b2)
		listOf(0,1,6),		// sus(b2b5)
		listOf(0,5,7),		// sus4
		listOf(0,5,6),		// sus4(b5)
		listOf(0,6,7)		// sus#4
	);

	/**
	 * Returns the pitch class 0 to 11 of the exact spelling, or -1 when the name is absent or
	 * null.
	 */
	public static int indexOfNote( String name )
	{
		for( int i = 0; i < CHROMATIC_NAMES.length; i++ )
		{
			if( CHROMATIC_NAMES[i].equals(name) ) return i;
		}
		return -1;
	}

	public static int midiNote( String name, int octave )
	{
		// Octave -2 starts at note 0, so "C",3 gives 5*12+0 = 60. An unrecognised name contributes
		// -1 to the sum.
		return (2 + octave) * 12  +  indexOfNote(name);
	}

	public static <T> int indexOfItem( T [] elements, T item ) {
		return Arrays.asList( elements ).indexOf( item );
	}

	public static String noteName( int midi ) {
		// Inverse of midiNote for midi >= 0: 61 gives octave 3 and index 1, so "C#3". A negative
		// input yields a negative array index, which throws.
		int oct = (midi / 12) - 2;
		int note = midi % 12;
		return CHROMATIC_NAMES[note] + oct;
	}

	public static ArrayList<Integer> loadIntList( String prefName, FragmentActivity activity )
	{
		SharedPreferences prefs = activity.getPreferences( Context.MODE_PRIVATE );
		// A missing key yields the empty string, which produces an empty list.
		String separated = prefs.getString( prefName, "" );
		// StringTokenizer skips empty tokens, so the trailing comma written by saveIntList adds no
		// element. A non-numeric token makes parseInt throw NumberFormatException.
		StringTokenizer tokenizer = new StringTokenizer( separated, "," );
		ArrayList<Integer> ints = new ArrayList<Integer>();
		while( tokenizer.hasMoreTokens() ) {
			String token = tokenizer.nextToken();
			ints.add( new Integer( Integer.parseInt(token) ) );
		}
		return ints;
	}

	public static List<Integer> rangeList( int start, int stop )
	{
		// Both ends are inclusive: (1,3) gives [1,2,3]. If stop is below start-1, the negative
		// capacity throws.
		List<Integer> ints = new ArrayList<Integer>( stop - start + 1 );
		for( int i = start; i <= stop; i++ ) ints.add( i );
		return ints;
	}

	/**
	 * Swaps each candidate into slot k, recurses, then swaps back, so elements is restored on
	 * return. Each full arrangement is copied via toList. [0,1,2] appends
	 * [0,1,2],[0,2,1],[1,0,2],[1,2,0],[2,1,0],[2,0,1]; an empty array appends one empty list.
	 */
	public static List<List<Integer>> permutations( List<List<Integer>> permutations, int [] elements, int k )
	{
		if( k == elements.length )
		{
			permutations.add( toList(elements) );
		}
		else
		{
			for( int i = k; i < elements.length; i++ )
			{
				int temp = elements[k]; elements[k] = elements[i]; elements[i] = temp;
				permutations( permutations, elements, k+1 );
				temp = elements[k]; elements[k] = elements[i]; elements[i] = temp;
			}
		}
		return permutations;
	}

	private static List<Integer> toList( int [] ints ) {
		// A fresh copy is needed because the recursion keeps swapping the same array.
		List<Integer> list = new ArrayList<Integer>();
		for( int i = 0; i < ints.length; i++ ) list.add( new Integer( ints[i] ) );
		return list;
	}
	
	public static <T> List<T> listOf( T... items ) {
		List<T> list = new ArrayList<T>();
		for( T t : items ) {
			list.add( t );
		}
		return list;
	}

	public static void saveIntList( String prefName, FragmentActivity activity, List<Integer> list ) {
		String separated = "";
		// Every value is followed by a comma, e.g. [3,5] becomes "3,5,".
		for( Integer i : list ) separated += i + ",";

		SharedPreferences prefs = activity.getPreferences( Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString( prefName, separated );
		// commit writes synchronously before returning.
		editor.commit();
	}

    public static int [] toIntArray( List<Integer> integers )
    {
        int [] out = new int [integers.size()];
        int i = 0;
        // A null element throws NullPointerException on unboxing.
        for( Integer integer : integers ) out[i++] = integer.intValue();
        return out;
    }

	public static int [] rangeArray( int start, int stop )
	{
		// Unlike rangeList, stop is exclusive: (0,3) gives [0,1,2]. A stop below start makes the
		// array size negative and throws.
		int range = stop-start;
		int [] out = new int [range];
		for( int i = 0; i < range; i++ ) out[i] = start + i;
		return out;
	}
}

/*
 * Maps between six selection colour indexes (0 to 5) and their hex colour strings, with the first
 * colour as the fallback in both directions. UNDERLINE and INITIAL are extra style keywords kept
 * beside the colours.
 */
package com.school.reader.bean;

public class SelectionColor
{
	public static final int	COLOR_0_CC0000	= 0;
	public static final int	COLOR_1_FF6600	= 1;
	public static final int	COLOR_2_308000	= 2;
	public static final int	COLOR_3_009264	= 3;
	public static final int	COLOR_4_0066CC	= 4;
	public static final int	COLOR_5_9000CC	= 5;
	public static String	COLOR_CC0000	= "#CC0000";
	public static String	COLOR_FF6600	= "#FF6600";
	public static String	COLOR_308000	= "#308000";
	public static String	COLOR_009264	= "#009264";
	public static String	COLOR_0066CC	= "#0066CC";
	public static String	COLOR_9000CC	= "#9000CC";
	public static String    UNDERLINE= "underline";
	public static String    INITIAL= "initial";
	/**
	 * DEFAULT is copied from COLOR_CC0000 at class load, so reassigning COLOR_CC0000 later does
	 * not change it.
	 */
	public static String DEFAULT=COLOR_CC0000;
	/**
	 * Unknown indexes, e.g. -1 or 6, fall through every branch and get #CC0000, the same as index
	 * 0.
	 */
	public static String getColorByIndex(int index){
		if (index == SelectionColor.COLOR_0_CC0000)
			return SelectionColor.COLOR_CC0000;
		else if (index == SelectionColor.COLOR_1_FF6600)
			return SelectionColor.COLOR_FF6600;
		else if (index == SelectionColor.COLOR_2_308000)
			return SelectionColor.COLOR_308000;
		else if (index == SelectionColor.COLOR_3_009264)
			return SelectionColor.COLOR_009264;
		else if (index == SelectionColor.COLOR_4_0066CC)
			return SelectionColor.COLOR_0066CC;
		else if (index == SelectionColor.COLOR_5_9000CC)
			return SelectionColor.COLOR_9000CC;			
		
		return SelectionColor.COLOR_CC0000;
	}
	
	/**
	 * Compares case-insensitively, so "#cc0000" maps to 0. Any unmatched string also returns 0,
	 * and a null color throws because equalsIgnoreCase is called on it.
	 */
	public static int getIndexByColor(String color){
		if (color.equalsIgnoreCase(SelectionColor.COLOR_CC0000))
			return SelectionColor.COLOR_0_CC0000;
		else if (color.equalsIgnoreCase( SelectionColor.COLOR_FF6600))
			return SelectionColor.COLOR_1_FF6600;
		else if (color.equalsIgnoreCase(SelectionColor.COLOR_308000))
			return SelectionColor.COLOR_2_308000;
		else if (color.equalsIgnoreCase(SelectionColor.COLOR_009264 ))
			return SelectionColor.COLOR_3_009264;
		else if (color.equalsIgnoreCase( SelectionColor.COLOR_0066CC))
			return SelectionColor.COLOR_4_0066CC;
		else if (color.equalsIgnoreCase( SelectionColor.COLOR_9000CC))
			return SelectionColor.COLOR_5_9000CC;			
		
		return SelectionColor.COLOR_0_CC0000;
	}
}

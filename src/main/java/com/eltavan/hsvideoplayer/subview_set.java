/*
 * Holds five public mutable fields with no logic; unset fields stay zero or null.
 */
package com.eltavan.hsvideoplayer;

import com.subtitleparser.SubID;

class subview_set{
	public int totalnum;
	public int curid;
	public int font;
	public int color;
	public SubID sub_id;
}

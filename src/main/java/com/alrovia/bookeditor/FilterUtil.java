/*
 * Supplies a fixed catalogue of filter entries, each a display label paired with an integer code,
 * built once on first request and then kept in a static field. Codes fall into bands: 0 alone,
 * then 100–113, 200–218 and 300–334, and finally 402, 430, 431 and 426. Every call hands back the
 * same list instance, so a change one caller makes to it is seen by all later callers.
 */
package com.alrovia.bookeditor;

import java.util.ArrayList;
import java.util.List;

public class FilterUtil {

	/**
	 * Null until the first getFilterList call; after that it holds the one list every call
	 * returns.
	 */
	private static List<FilterType> filterTypes;

	/**
	 * Returns the cached list and fills it on the first call only; list order is the insertion
	 * order below, not the numeric order of the codes.
	 */
	public static List<FilterType> getFilterList() {
		// The null check is the only guard, so once the list is filled, later calls skip the whole
		// block and return it unchanged.
		if (filterTypes == null) {
			filterTypes = new ArrayList<FilterType>();
			// Each entry is made by chaining set(label, code) on a new FilterType and adding what
			// that call returns; code 0 is the first entry in the list.
			FilterType ft1 = new FilterType().set("原图", 0);
			filterTypes.add(ft1);
			// Codes 100 through 113 form one consecutive band of fourteen entries.
			FilterType ft2 = new FilterType().set("淡雅", 100);
			filterTypes.add(ft2);
			FilterType ft3 = new FilterType().set("复古", 101);
			filterTypes.add(ft3);
			FilterType ft4 = new FilterType().set("哥特风", 102);
			filterTypes.add(ft4);
			FilterType ft5 = new FilterType().set("古铜色", 103);
			filterTypes.add(ft5);
			FilterType ft6 = new FilterType().set("湖水", 104);
			filterTypes.add(ft6);
			FilterType ft7 = new FilterType().set("深蓝泪雨", 105);
			filterTypes.add(ft7);
			FilterType ft8 = new FilterType().set("电影", 106);
			filterTypes.add(ft8);
			FilterType ft9 = new FilterType().set("枫叶", 107);
			filterTypes.add(ft9);
			FilterType ft10 = new FilterType().set("冷焰", 108);
			filterTypes.add(ft10);
			FilterType ft11 = new FilterType().set("暖秋", 109);
			filterTypes.add(ft11);
			FilterType ft12 = new FilterType().set("青色", 110);
			filterTypes.add(ft12);
			FilterType ft13 = new FilterType().set("热情", 111);
			filterTypes.add(ft13);
			FilterType ft14 = new FilterType().set("时尚", 112);
			filterTypes.add(ft14);
			FilterType ft15 = new FilterType().set("经典", 113);
			filterTypes.add(ft15);
			// Codes 200 through 218 form the next band of nineteen entries, some with Latin-letter
			// labels.
			FilterType ft16 = new FilterType().set("EKTAR", 200);
			filterTypes.add(ft16);
			FilterType ft17 = new FilterType().set("金色", 201);
			filterTypes.add(ft17);
			FilterType ft18 = new FilterType().set("VISTA", 202);
			filterTypes.add(ft18);
			FilterType ft19 = new FilterType().set("XTRA", 203);
			filterTypes.add(ft19);
			FilterType ft20 = new FilterType().set("银色", 204);
			filterTypes.add(ft20);
			FilterType ft21 = new FilterType().set("胶片", 205);
			filterTypes.add(ft21);
			FilterType ft22 = new FilterType().set("丽日", 206);
			filterTypes.add(ft22);
			FilterType ft23 = new FilterType().set("碧野", 207);
			filterTypes.add(ft23);
			FilterType ft24 = new FilterType().set("迷情", 208);
			filterTypes.add(ft24);
			FilterType ft25 = new FilterType().set("拿铁", 209);
			filterTypes.add(ft25);
			FilterType ft26 = new FilterType().set("日系", 210);
			filterTypes.add(ft26);
			FilterType ft27 = new FilterType().set("沙漏", 211);
			filterTypes.add(ft27);
			FilterType ft28 = new FilterType().set("午茶", 212);
			filterTypes.add(ft28);
			FilterType ft29 = new FilterType().set("羊皮卷", 213);
			filterTypes.add(ft29);
			FilterType ft30 = new FilterType().set("野餐", 214);
			filterTypes.add(ft30);
			FilterType ft31 = new FilterType().set("暗调", 215);
			filterTypes.add(ft31);
			FilterType ft32 = new FilterType().set("冲印", 216);
			filterTypes.add(ft32);
			FilterType ft33 = new FilterType().set("怀旧", 217);
			filterTypes.add(ft33);
			FilterType ft34 = new FilterType().set("连环画", 218);
			filterTypes.add(ft34);
			// The 300 band runs from 300 to 334. Labels repeat across bands: the label at 210
			// appears again at 311, and the one at 100 again at 325, so a label alone does not
			// pick out one entry.
			FilterType ft35 = new FilterType().set("暖暖", 300);
			filterTypes.add(ft35);
			FilterType ft36 = new FilterType().set("清晰", 301);
			filterTypes.add(ft36);
			FilterType ft37 = new FilterType().set("白皙", 302);
			filterTypes.add(ft37);
			FilterType ft38 = new FilterType().set("冷艳", 303);
			filterTypes.add(ft38);
			FilterType ft39 = new FilterType().set("冰灵", 304);
			filterTypes.add(ft39);
			FilterType ft40 = new FilterType().set("典雅", 305);
			filterTypes.add(ft40);
			FilterType ft41 = new FilterType().set("蓝调", 306);
			filterTypes.add(ft41);
			FilterType ft42 = new FilterType().set("萝莉", 307);
			filterTypes.add(ft42);
			FilterType ft43 = new FilterType().set("洛可可", 308);
			filterTypes.add(ft43);
			FilterType ft44 = new FilterType().set("暖黄", 309);
			filterTypes.add(ft44);
			FilterType ft45 = new FilterType().set("清纯", 310);
			filterTypes.add(ft45);
			FilterType ft46 = new FilterType().set("日系", 311);
			filterTypes.add(ft46);
			FilterType ft47 = new FilterType().set("柔光", 312);
			filterTypes.add(ft47);
			FilterType ft48 = new FilterType().set("甜美", 313);
			filterTypes.add(ft48);
			FilterType ft49 = new FilterType().set("唯美", 314);
			filterTypes.add(ft49);
			FilterType ft50 = new FilterType().set("丽人", 315);
			filterTypes.add(ft50);
			FilterType ft51 = new FilterType().set("果冻", 316);
			filterTypes.add(ft51);
			FilterType ft52 = new FilterType().set("花颜", 317);
			filterTypes.add(ft52);
			FilterType ft53 = new FilterType().set("裸妆", 318);
			filterTypes.add(ft53);
			FilterType ft54 = new FilterType().set("嫩红", 319);
			filterTypes.add(ft54);
			FilterType ft55 = new FilterType().set("艺术", 320);
			filterTypes.add(ft55);
			FilterType ft56 = new FilterType().set("美肤", 321);
			filterTypes.add(ft56);
			FilterType ft57 = new FilterType().set("红润", 322);
			filterTypes.add(ft57);
			FilterType ft58 = new FilterType().set("靓美", 323);
			filterTypes.add(ft58);
			FilterType ft59 = new FilterType().set("紫韵", 324);
			filterTypes.add(ft59);
			// Code 325 is given here and again to a later entry, as is 326, so a search by code
			// that stops at the first match finds these earlier entries.
			FilterType ft60 = new FilterType().set("淡雅", 325);
			filterTypes.add(ft60);
			FilterType ft61 = new FilterType().set("清新", 326);
			filterTypes.add(ft61);
			FilterType ft62 = new FilterType().set("柔美", 327);
			filterTypes.add(ft62);
			FilterType ft63 = new FilterType().set("温暖", 328);
			filterTypes.add(ft63);
			FilterType ft64 = new FilterType().set("暖暖", 329);
			filterTypes.add(ft64);
			FilterType ft65 = new FilterType().set("甜美", 330);
			filterTypes.add(ft65);
			FilterType ft66 = new FilterType().set("阿宝色", 331);
			filterTypes.add(ft66);
			FilterType ft67 = new FilterType().set("浪漫", 332);
			filterTypes.add(ft67);
			FilterType ft68 = new FilterType().set("清透", 333);
			filterTypes.add(ft68);
			FilterType ft69 = new FilterType().set("臻白", 334);
			filterTypes.add(ft69);
			// These two reuse codes 325 and 326 from the band above, so the list holds 75 entries
			// but only 73 distinct codes.
			FilterType ft70 = new FilterType().set("自然", 325);
			filterTypes.add(ft70);
			FilterType ft71 = new FilterType().set("梦幻", 326);
			filterTypes.add(ft71);
			// After the 300 band the codes jump to the 400s. The final three are added as 430, 431
			// and then 426, so 426 ends the list.
			FilterType ft72 = new FilterType().set("水墨", 402);
			filterTypes.add(ft72);
			FilterType ft76 = new FilterType().set("美味", 430);
			filterTypes.add(ft76);
			FilterType ft77 = new FilterType().set("霓虹", 431);
			filterTypes.add(ft77);
			FilterType ft75 = new FilterType().set("天际", 426);
			filterTypes.add(ft75);
		}
		// Hands back the shared static reference itself rather than a new list.
		return filterTypes;

	}
}

/*
 * Builds two lookup tables from body-part names to drawable resource IDs the first time each is
 * requested, and hands the same tables back on every later call. The tables live in static fields,
 * so whichever instance calls a getter first fills them for all instances. The two getters are the
 * only code here that creates them.
 */
package com.allanor.nettrmp.android.common;

import com.allanor.nettrmp.android.R;

import java.util.HashMap;

//实体人的身体部位转盘与身体部位名的对应关系

public class HashMapData {
	/**
	 * Keys are the single letters A to Q, 17 entries; any other key looks up null.
	 */
	public static HashMap<String,Integer> hm;
	/**
	 * Uses the same letters with a "_right" suffix, for example "C_right", each mapped to the
	 * matching right-side drawable.
	 */
	public static HashMap<String,Integer> hm_right;

	public HashMap<String,Integer> getHm(){
		// The null check keeps the map from being rebuilt on repeated calls; getHm_right follows
		// the same pattern.
		if(hm==null){
			hm = new HashMap<String, Integer>();
			hm.put("A", R.drawable.a_self);  //身体部位名字: 对应的 转动图片
			hm.put("B", R.drawable.b_self);
			hm.put("C", R.drawable.c_self);
			hm.put("D", R.drawable.d_self);
			hm.put("E", R.drawable.e_self);
			hm.put("F", R.drawable.f_self);
			hm.put("G", R.drawable.g_self);
			hm.put("H", R.drawable.h_self);
			hm.put("I", R.drawable.i_self);
			hm.put("J", R.drawable.j_self);
			hm.put("K", R.drawable.k_self);
			hm.put("L", R.drawable.l_self);
			hm.put("M", R.drawable.m_self);
			hm.put("N", R.drawable.n_self);
			hm.put("O", R.drawable.o_self);
			hm.put("P", R.drawable.p_self);
			hm.put("Q", R.drawable.q_self);
		}
		
		return hm;
	}
	
	public HashMap<String,Integer> getHm_right(){
		if(hm_right==null){
			hm_right = new HashMap<String, Integer>();
			hm_right.put("A_right", R.drawable.a_right_self);
			hm_right.put("B_right", R.drawable.b_right_self);
			hm_right.put("C_right", R.drawable.c_right_self);
			hm_right.put("D_right", R.drawable.d_right_self);
			hm_right.put("E_right", R.drawable.e_right_self);
			hm_right.put("F_right", R.drawable.f_right_self);
			hm_right.put("G_right", R.drawable.g_right_self);
			hm_right.put("H_right", R.drawable.h_right_self);
			hm_right.put("I_right", R.drawable.i_right_self);
			hm_right.put("J_right", R.drawable.j_right_self);
			hm_right.put("K_right", R.drawable.k_right_self);
			hm_right.put("L_right", R.drawable.l_right_self);
			hm_right.put("M_right", R.drawable.m_right_self);
			hm_right.put("N_right", R.drawable.n_right_self);
			hm_right.put("O_right", R.drawable.o_right_self);
			hm_right.put("P_right", R.drawable.p_right_self);
			hm_right.put("Q_right", R.drawable.q_right_self);
		}
		return hm_right;
	}
}

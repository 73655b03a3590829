/*
 * Lists the three filter choices, with NONE meaning no filter.
 */
package cn.galvitro.lib.values;

public enum Filter {
	HDR,
	MULTI_SHOT_NOISE_REDUCTION,
	NONE
}

/*
 * Serializable coupon record with public fields: owner, type, whether it can be used and the
 * reason, start and end times, and the amounts xianJin, man, jian and zheKou. choose is a flag
 * kept alongside these.
 */
package com.alrovia.bean;

import java.io.Serializable;

/**
 * 优惠券
 */
public class CouponBean implements Serializable {
	private static final long serialVersionUID = 2124572038871837608L;

	public String id;
	public String userId;
	public String type;
	public boolean canUse;
	public String reason;
	public long startTime;
	public long endTime;
	public double xianJin;
	public double man;
	public double jian;
	public double zheKou;

	public boolean choose;
}

/*
 * Serializable record of one gift. AnimationNormal downloads Img and reads TimeLen as display
 * seconds. The remaining fields hold price, sender details, and send and selection flags.
 */
package com.alrovia.gift;

import java.io.Serializable;

public class GiftEntity implements Serializable{
	public String AnimateType;//静态图、动画
	public int CategoryId;
	public int Id;
	public String Img;
	public int IsCanConfigAnimate;
	public String Name;
	public int OrderId;
	public double Price;
	public String Quantifier;
	public String ThumbImg;
	public int TimeLen;
	
	public String UserHead;//发送者头像
	public String UserID;//发送者ID
	public String UserName;//发送人姓名
	public boolean sendSuccess = false;
	
	public boolean isSelect;
}

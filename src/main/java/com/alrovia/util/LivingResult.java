package com.alrovia.util;

import java.io.Serializable;

/**直播课程接口返回json对象
 */
public class LivingResult implements Serializable {

  public int Result;

  public String desc; // 描述信息

  /**
   * LivingUtils reads 2 as ended and asks its listener to close ten seconds after the first
   * response.
   */
  public int Status; // 直播状态, 2 为结束
  public String CourseUrl;//视频地址
  public String livingUrl;
  public String livingName;
  public String livingStartTime;

  public int isRight;
  public int age;//年龄
  public String genderSex;//性别
  public String headUrl;//头像
  public String telPhone;//手机号
  
  public long liveCourseId; //直播课程id
  public long vhallLiveId; //微吼直播活动id
  
}

/*
 * Holds one multimedia region on a page: a type code from the constants below, a position
 * rectangle, and source paths and URLs. MuPDFPageAdapter reads the type, position and source
 * fields to build image, GIF, audio and video views, placing each one from left, top, left plus
 * width and top plus height. The package-private constructor resets the core fields to the same
 * defaults as their initializers.
 */
package com.artifex.mupdfdemo;

import java.util.ArrayList;

public class MultiMediaItem 
{
	static public final int   MM_TYPE_NULL      =0;
	static public final int   MM_TYPE_VIDEO      =1;
	static public final int   MM_TYPE_IMAGE      =2;
	static public final int   MM_TYPE_ANIMATION  =3;
	static public final int   MM_TYPE_SWF        =4;
	static public final int   MM_TYPE_AUDIO      =5;
	static public final int   MM_TYPE_GALLRY     =6;
	static public final int   MM_TYPE_BOOK3D     =7;
	static public final int   MM_TYPE_MODEL3D    =8;
	static public final int   MM_TYPE_LINK       =9;
	
	public  int     mMultiMediaType=0;
	public  float    mflLeft=0;
	public  float    mflWidth=0;
	public  float    mflHeight=0;
	public  float    mflTop=0;
	public  int    mPageIndex=0;
	public  String   mMaterialSn=null;
	public  String   mImageUrl=null;
	public  String   mMMLocalPath=null;
	public  String   mMMIconPath=null;//video cover image
	public  String   mMMUrl=null;
	public boolean   mIsUrlOfSourceType=false;
	
	public String     mFrontImageUrl=null;
	public String     mBackImageUrl=null;
	public String     mLeftImageUrl=null;
	
	public ArrayList<String>     mGalleryImageUrls=null;
	public ArrayList<String>     mGalleryImageLinksUrls=null;
	
	public String     mModelImageUrl=null;
	public String     mModelObjectUrl=null;
	public String     mModelMtlUrl=null;
	public String     mModelMaterialUrl=null;
	
	
	MultiMediaItem()
	{
		mMultiMediaType=MM_TYPE_NULL;
		mflLeft=0;
		mflWidth=0;
		mflHeight=0;
		mflTop=0;
		mPageIndex=0;
		mMaterialSn=null;
		mImageUrl=null;
		mMMLocalPath=null;
		mMMIconPath=null;
		mMMUrl=null;
		mIsUrlOfSourceType=false;
	}
}

/*
 * Opens the detail view for one question the user reported as wrong, which arrives as a serialized
 * CollectBean extra. onCreate reads the question and chapter ids from it. It queries the local
 * answer_card table once for the distinct typeNameTow groups and then once per group for their
 * cards, fills the inherited card lists, and requests the first question. It also builds a
 * live-broadcast overlay driven by LivingUtils callbacks: a status of 2 adds the overlay and loads
 * a head image, while a null result, a close callback or a tap on the close icon removes it.
 */
package com.alrovia.tk;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.tk.bean.CardBean;
import com.alrovia.tk.bean.CollectBean;
import com.alrovia.tk.util.Constants;
import com.alrovia.util.LivingResult;
import com.alrovia.util.LivingUtils;
import com.alrovia.util.Logger;

import java.util.ArrayList;

/**
 * 报错-详情
 *
 */
public class FeedBackDetailActivity extends BaseDoActivity
{
	@SuppressWarnings("unused")
	private final String tag = "FeedBackDetailActivity";
	/**
	 * Root layout of activity_tiku_do, which the live overlay is added to and removed from.
	 */
	private RelativeLayout mMainlayout = null;
	public RelativeLayout livingLayout;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	public ImageView livingImage;
	public ImageView closeImage;
	/**
	 * Tracks whether the overlay is attached; it is set when the overlay is added and cleared when
	 * it is removed.
	 */
	public boolean mLivingPicVisible;
	/**
	 * Cleared on the first add and not set back anywhere in this class, so switchModeLiving
	 * attaches the overlay at most once per activity instance.
	 */
	public boolean livingFirstFlag = true;
	private com.nostra13.universalimageloader.core.DisplayImageOptions options2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiku_do);
		mMainlayout = (RelativeLayout) findViewById(R.id.main_relativelayout);
		
		Intent intent = getIntent();
		initView();
		// The extra "data_error_question" must hold a CollectBean, because its getters are called
		// right away.
		CollectBean collBean = (CollectBean) intent.getSerializableExtra("data_error_question");
		tiku_id = collBean.getQuestionID();
		chapterID = collBean.getChapterID();
		// Group names are loaded first because the card loop below queries one group at a time, in
		// this order.
		typeNames = getTypeNameTowList(collBean);
		// If either count is not an integer, the exception is printed and the field keeps its
		// previous value; a failure on the first parse also skips the second.
		try
		{
			paperAnserNum = Integer.parseInt(collBean.getPaperAnserNum());
			allowVideoNum = Integer.parseInt(collBean.getAllowVideoNum());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Any value other than "1" counts as not bought.
		isBuy = Constants.onLineIsBuy.equals("1") ? true : false;
		// Each group's cards go onto the flat cloneList and also stay as their own list in
		// allUnits, so cloneList follows the group order; e.g. groups [A, B] with 2 and 3 cards
		// give a 5-item cloneList and allUnits lists of sizes 2 and 3.
		for (int i = 0; i < typeNames.size(); i++)
		{
			ArrayList<CardBean> list = getCardBeanList(collBean, typeNames.get(i));
			cloneList.addAll(list);
			allUnits.add(list);
		}

		// With no cards at all, no question is selected or requested.
		if (cloneList.size() >= 1)
		{
			cb = cloneList.get(0);
			requestQuestion();
		}
		
		initLivingPicture();
		// The capture icon shows while loading, for an empty URL and on failure; images are cached
		// on disk but not in memory.
		options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.living_capture_icon)
				.showImageForEmptyUri(R.drawable.living_capture_icon).showImageOnFail(R.drawable.living_capture_icon)
				.cacheInMemory(false).cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		
		// The notify listener is attached only when no LivingUtils exists yet, and the helper gets
		// this question id and mode "3".
		if(livingUtils == null)
		{
			livingUtils = new LivingUtils(this, tiku_id, "3");
			LivingUtils.ILivingNotify iln = new LivingUtils.ILivingNotify()
			{
				@Override
				public void statusChanged(LivingResult lr)
				{
					// A null result returns to normal mode, and status 2 shows the overlay and
					// loads lr.headUrl into it; any other status leaves the screen unchanged.
					if(lr == null)
					{
						switchModeNormal();
					}
					else if(lr.Status == 2)
					{
						switchModeLiving();
						mImageLoader.displayImage(lr.headUrl, livingImage, options2);
					}
				}
				
				@Override
				public void statusClose() 
				{
					switchModeNormal();
				}
			};
			livingUtils.setiLivingNotify(iln);
		}
	}
	
	// 直播图片
	private void initLivingPicture()
	{
		// The overlay is inflated without a parent, so it stays off screen until switchModeLiving
		// adds it.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		livingLayout = (RelativeLayout) inflater.inflate(R.layout.living_picture, null);
		livingImage = (ImageView) livingLayout.findViewById(R.id.living_image);
		mLivingPicVisible = false;
		livingImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The broadcast opens only when callLiving returns true for this question.
				if (livingUtils != null && livingUtils.callLiving(tiku_id, "3"))
				{
					livingUtils.OpenLiving();
				}
			}
		});

		closeImage = (ImageView) livingLayout.findViewById(R.id.close_image);
		closeImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchModeNormal();
			}
		});
	}
	
	// 切换为直播模式
	private void switchModeLiving()
	{
		try
		{
			// Any exception thrown while adding the overlay is ignored.
			if (livingFirstFlag)
			{
				mMainlayout.addView(livingLayout, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
				mLivingPicVisible = true;
				livingFirstFlag = false;
			}
		}
		catch (Exception e)
		{
		}
	}

	// 切换为普通模式
	private void switchModeNormal()
	{
		try
		{
			// Both views must exist; removing a view that is not attached changes nothing, so this
			// can run any number of times.
			if (livingLayout != null && mMainlayout != null)
			{
				mMainlayout.removeView(livingLayout);
				mLivingPicVisible = false;
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Returns the distinct typeNameTow values for the question and chapter, in the order they
	 * first appear; e.g. rows A, B, A give [A, B].
	 */
	private ArrayList<String> getTypeNameTowList(CollectBean collBean)
	{
		ArrayList<String> list = new ArrayList<String>();
		String sql = "select typeNameTow from answer_card where tiku_id =? and chapterID=?";
		String[] selectionArgs = { collBean.getQuestionID(), collBean.getChapterID() };
		Cursor cursor = onLineDBHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				String typeNameTow = cursor.getString(cursor.getColumnIndex("typeNameTow"));
				if (!list.contains(typeNameTow))
				{
					Logger.d("", typeNameTow);
					list.add(typeNameTow);
				}
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Builds one CardBean for each answer_card row that matches the question, chapter and group,
	 * copying each column by name; typeNum and questionNum are read as ints and the rest as
	 * strings.
	 */
	private ArrayList<CardBean> getCardBeanList(CollectBean collBean, String typeNameTow)
	{
		ArrayList<CardBean> list = new ArrayList<CardBean>();
		String sql = "select * from answer_card where tiku_id =? and chapterID=? and typeNameTow=?";
		String[] selectionArgs = { collBean.getQuestionID(), collBean.getChapterID(), typeNameTow };
		Cursor cursor = onLineDBHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				CardBean cardBean = new CardBean();
				cardBean.setTikuID(cursor.getString(cursor.getColumnIndex("tiku_id")));
				cardBean.setChapterTag(cursor.getString(cursor.getColumnIndex("chapterTag")));
				cardBean.setChapterType(cursor.getString(cursor.getColumnIndex("chapterType")));
				cardBean.setChapterTypeName(cursor.getString(cursor.getColumnIndex("chapterTypeName")));
				cardBean.setChapterId(cursor.getString(cursor.getColumnIndex("chapterID")));
				cardBean.setChapterName(cursor.getString(cursor.getColumnIndex("chapterName")));
				cardBean.setHasParent(cursor.getString(cursor.getColumnIndex("hasParent")));
				cardBean.setqID(cursor.getString(cursor.getColumnIndex("qID")));
				cardBean.setTypeName(cursor.getString(cursor.getColumnIndex("typeName")));
				cardBean.setTypeNameTow(cursor.getString(cursor.getColumnIndex("typeNameTow")));
				cardBean.setState(cursor.getString(cursor.getColumnIndex("state")));
				cardBean.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
				cardBean.setIsCollect(cursor.getString(cursor.getColumnIndex("isCollect")));
				cardBean.setTypeNum(cursor.getInt(cursor.getColumnIndex("typeNum")));
				cardBean.setQuestionNum(cursor.getInt(cursor.getColumnIndex("questionNum")));
				cardBean.setIsRight(cursor.getString(cursor.getColumnIndex("isRight")));
				cardBean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
				cardBean.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
				cardBean.setPoint(cursor.getString(cursor.getColumnIndex("point")));
				list.add(cardBean);
			}
			cursor.close();
		}
		return list;
	}
}

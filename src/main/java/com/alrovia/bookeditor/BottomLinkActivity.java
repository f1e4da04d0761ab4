/*
 * Bottom sheet that offers up to three choices and reports the tapped one as a "linkType" extra in
 * a RESULT_OK intent. The "type" extra only changes labels and visibility: link mode labels the
 * two items for inserting and importing a web link, image/video mode relabels them for choosing a
 * local photo or video and also shows the capture item, and edit-image mode labels them for
 * swapping and beautifying. Each tap sets the result and then calls Exist, which clears the dim
 * background and finishes with a slide animation.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.permisson.BasePermissionActivity;

/**
 * ClassName:BottomLinkActivity
 * PackageName:com.alrovia.bookeditor
 * Function: 底部插入链接
 */
public class BottomLinkActivity extends BasePermissionActivity{
	
	/**
	 * These values serve twice, as the incoming "type" mode and as the returned "linkType", which
	 * identifies the tapped item: first item 0, second item 1, capture item 2. The caller must
	 * read linkType together with the mode it sent.
	 */
	public static final int						TYPE_INSERT_LINK = 0;
	public static final int						TYPE_INSERT_IMAGE_VIDEO = 1;
	public static final int						TYPE_EDIT_IMAGE = 2;
	
	private Activity							mContext;
	private RelativeLayout						root_View;
	private BookEntity							bean;
	private TextView							tv_bottom_insert_link;
	private TextView							tv_bottom_insert_url;
	private View								tv_bottom_take_media;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bottom_insertlink);
		mContext 		 = this;
		bean 			 = (BookEntity) getIntent().getSerializableExtra("bookBean");
		boolean mediaTooMuch = getIntent().getBooleanExtra("mediaTooMuch", false);
		root_View 		 = (RelativeLayout) findViewById(R.id.root_View);
		// Dimming is delayed 500 ms, so the sheet first appears over a transparent backdrop.
		root_View.postDelayed(new Runnable() {
			@Override
			public void run() {
				root_View.setBackgroundColor(mContext.getResources().getColor(R.color.half_transparent));
			}
		}, 500);
		root_View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		View tv_media_too_much = findViewById(R.id.tv_media_too_much);
		// The warning is shown only when the caller passes mediaTooMuch as true; otherwise it
		// keeps its layout visibility.
		if(mediaTooMuch){
			tv_media_too_much.setVisibility(View.VISIBLE);
		}
		tv_bottom_take_media = findViewById(R.id.tv_bottom_take_media);
		tv_bottom_take_media.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("linkType", TYPE_EDIT_IMAGE);
				mContext.setResult(RESULT_OK, intent);
				Exist();
			}
		});
		tv_bottom_insert_link = (TextView)findViewById(R.id.tv_bottom_insert_link);
		tv_bottom_insert_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("linkType", TYPE_INSERT_LINK);
				mContext.setResult(RESULT_OK, intent);
				Exist();
			}
		});
		tv_bottom_insert_url = (TextView)findViewById(R.id.tv_bottom_insert_url);
		tv_bottom_insert_url.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("linkType", TYPE_INSERT_IMAGE_VIDEO);
				mContext.setResult(RESULT_OK, intent);
				Exist();
			}
		});
		// The mode defaults to link; an unknown value leaves both items with their layout text and
		// visibility.
		int type = getIntent().getIntExtra("type", TYPE_INSERT_LINK);
		if(type == TYPE_INSERT_IMAGE_VIDEO){
			tv_bottom_insert_link.setVisibility(View.VISIBLE);
			tv_bottom_insert_link.setText("从本地选择照片");
			tv_bottom_insert_url.setVisibility(View.VISIBLE);
			tv_bottom_insert_url.setText("从本地选择视频");
			// Only image/video mode makes the capture item visible.
			tv_bottom_take_media.setVisibility(View.VISIBLE);
		}else if(type == TYPE_INSERT_LINK){
			tv_bottom_insert_link.setVisibility(View.VISIBLE);
			tv_bottom_insert_link.setText("插入网址链接");
			tv_bottom_insert_url.setVisibility(View.VISIBLE);
			tv_bottom_insert_url.setText("导入网址链接内容");
		}else if(type == TYPE_EDIT_IMAGE){
			tv_bottom_insert_link.setVisibility(View.VISIBLE);
			tv_bottom_insert_link.setText("换图");
			tv_bottom_insert_url.setVisibility(View.VISIBLE);
			tv_bottom_insert_url.setText("美图");
		}
	}
	
	@Override
	public void onBackPressed() {
		Exist();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK for request code 74 is passed straight back to this sheet's caller, with its
		// data.
		if(requestCode == 74 && resultCode == RESULT_OK){
			mContext.setResult(RESULT_OK, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	/**
	 * The background is cleared first, and finish runs in a posted runnable, so the transparent
	 * color is applied before the sheet slides out.
	 */
	private void Exist(){
		root_View.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		root_View.post(new Runnable() {
			@Override
			public void run() {
				finish();
				mContext.overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
			}
		});
	}
}

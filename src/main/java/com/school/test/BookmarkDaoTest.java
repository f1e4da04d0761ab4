/*
 * Manual screen that fills the "default" bookmark store with test rows and reads them back.
 * Tapping the insert button writes 1000 bookmarks for book id "bookid", taking the chapter index,
 * word id and label text from the loop counter. Tapping the query button fetches every bookmark of
 * that book through the same engine accessor and prints one toString line per bookmark.
 */
package com.school.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.school.reader.engine.BookmarkEngine;
import com.school.reader.vo.BookmarkVO;
import com.alrovia.R;

import java.util.ArrayList;

/**
 * @description Bookmark数据库操作测试
 */
public class BookmarkDaoTest extends Activity implements View.OnClickListener{
	private Button insert_pagination,query_pagination;
	private TextView query_result;
	private static int count = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pagination_dao_test);
		insert_pagination = (Button) findViewById(R.id.insert_paginationAcc);
		query_pagination =  (Button) findViewById(R.id.query_paginationAcc);
		query_result = (TextView) findViewById(R.id.query_result);
		insert_pagination.setOnClickListener(this);
		query_pagination.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == insert_pagination){
			// Each iteration i gives a bookmark whose chapter index and word id are both i; for
			// example, i = 7 gives chapter 7, word 7 and text "书签7". A second tap calls insert
			// again with the same 1000 values.
			for(int i=0;i<1000;i++){
				BookmarkVO bkvo = new BookmarkVO();
				bkvo.setBookid("bookid");
				bkvo.setIndexOfChapter(i);
				bkvo.setText("书签"+i);
				bkvo.setWordID(i);
				BookmarkEngine.getInstance(getApplicationContext(), "default").insertBookmark(bkvo);
			}
		
		} else if(v == query_pagination){
			ArrayList<BookmarkVO> bkvos = new ArrayList<BookmarkVO>();
			bkvos = BookmarkEngine.getInstance(getApplicationContext(), "default").fetchAllBookmarks("bookid");
			query_result.setText("");
			StringBuffer sb = new StringBuffer();
			// All lines are collected in one buffer, so the text view is set once rather than once
			// per bookmark.
			for(BookmarkVO bkvo : bkvos){
				sb.append(bkvo.toString()+"\n");
			}
			query_result.setText(sb.toString());
		}
	}
	
}

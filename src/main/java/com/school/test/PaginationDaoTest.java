/*
 * Manual screen for three kinds of pagination records stored through PaginationEngine's "default"
 * instance: accurate, cursory and content. Each insert button writes ten records of its kind for
 * book "book", calling adjust with a fresh default RenderSettings before inserting. The matching
 * query button fetches all records of that kind for "book" and lists their toString output in one
 * shared result view. The layout is the same one the bookmark test inflates, so its
 * accurate-pagination button ids and result view are reused here.
 */
package com.school.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.school.reader.bean.PaginationAccurate;
import com.school.reader.bean.PaginationContent;
import com.school.reader.bean.PaginationCursory;
import com.school.reader.engine.PaginationEngine;
import com.school.reader.settings.RenderSettings;
import com.alrovia.R;

import java.util.ArrayList;

/**
 * @description 分页布局引擎测试
 */
public class PaginationDaoTest extends Activity implements View.OnClickListener{
	private Button insert_paginationAcc,query_paginationAcc;
	private Button insert_paginationCur,query_paginationCur;
	private Button insert_paginationContent,query_paginationContent;
	private TextView query_resultAcc;
	private static int count = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pagination_dao_test);
		insert_paginationAcc = (Button) findViewById(R.id.insert_paginationAcc);
		query_paginationAcc =  (Button) findViewById(R.id.query_paginationAcc);
		// All three query branches write into this single view, so each query replaces the listing
		// of the previous one.
		query_resultAcc = (TextView) findViewById(R.id.query_result);
		insert_paginationAcc.setOnClickListener(this);
		query_paginationAcc.setOnClickListener(this);
		
		insert_paginationCur = (Button) findViewById(R.id.insert_paginationCur);
		query_paginationCur =  (Button) findViewById(R.id.query_paginationCur);
		insert_paginationCur.setOnClickListener(this);
		query_paginationCur.setOnClickListener(this);
		
		insert_paginationContent = (Button) findViewById(R.id.insert_paginationContent);
		query_paginationContent =  (Button) findViewById(R.id.query_paginationContent);
		insert_paginationContent.setOnClickListener(this);
		query_paginationContent.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == insert_paginationAcc){
			// The loop runs ten times, but every field except book id and chapter id comes from
			// count, which the loop does not change. So all ten records in a tap carry the same
			// chapter index, page count, font size and href.
			for(int i = 0;i<10;i++){
				PaginationAccurate pat = new PaginationAccurate();
				pat.setBookid("book");
				pat.setChapterid("...");
				pat.setChapterindex(count);
				pat.setChapterpagescount(count);
				pat.setFontsize(10*count);
				pat.setHref("html"+count);
				// Each record is adjusted against a freshly built default RenderSettings. A
				// separate fresh instance is passed to the insert, so no settings object is shared
				// between records or calls.
				pat.adjust(new RenderSettings());
				PaginationEngine.getInstance(getApplicationContext(), "default").insertPaginationAccurate(pat, new RenderSettings());
			}
		
		} else if(v == query_paginationAcc){
			ArrayList<PaginationAccurate> apnts = new ArrayList<PaginationAccurate>();
			// The empty list created above is replaced by the list the engine returns. The fetch
			// receives the book id plus a fresh default RenderSettings, the same kind of settings
			// the inserts used.
			apnts = PaginationEngine.getInstance(getApplicationContext(), "default").fetchAllPaginationInfoAccurate("book", new RenderSettings());
			query_resultAcc.setText("");
			StringBuffer sb = new StringBuffer();
			for(PaginationAccurate pat : apnts){
				sb.append(pat.toString()+"\n");
			}
			query_resultAcc.setText(sb.toString());
		} else  if(v == insert_paginationCur){
			for(int i = 0;i<10;i++){
				PaginationCursory pat = new PaginationCursory();
				pat.setBookid("book");
				pat.setChapterid("...");
				pat.setChapterindex(count);
				pat.setFontsize(10*count);
				pat.setHref("html"+count);
				// Cursory records set no page count, unlike the accurate branch above; otherwise
				// they are filled the same way.
				pat.adjust(new RenderSettings());
				PaginationEngine.getInstance(getApplicationContext(), "default").insertPaginationCursory(pat, new RenderSettings());
			}
		
		} else if(v == query_paginationCur){
			ArrayList<PaginationCursory> apnts = new ArrayList<PaginationCursory>();
			apnts = PaginationEngine.getInstance(getApplicationContext(), "default").fetchAllPaginationInfoCursory("book", new RenderSettings());
			query_resultAcc.setText("");
			StringBuffer sb = new StringBuffer();
			for(PaginationCursory pat : apnts){
				sb.append(pat.toString()+"\n");
			}
			query_resultAcc.setText(sb.toString());
		} else if(v == insert_paginationContent){
			for(int i = 0;i<10;i++){
				PaginationContent pat = new PaginationContent();
				pat.setBookid("book");
				pat.setChapterindex(count);
				// Unlike the other two kinds, content records vary within a batch: the page index
				// and content text follow i, so i = 3 gives page 3 with text "content3".
				pat.setPageindex(i);
				pat.setContent("content"+i);
				pat.setFontsize(10*count);
				pat.setHref("html"+count);
				pat.adjust(new RenderSettings());
				PaginationEngine.getInstance(getApplicationContext(), "default").insertPaginationContent(pat, new RenderSettings());
			}
		
		} else if(v == query_paginationContent){
			ArrayList<PaginationContent> apnts = new ArrayList<PaginationContent>();
			apnts = PaginationEngine.getInstance(getApplicationContext(), "default").fetchAllPaginationInfoContent("book", new RenderSettings());
			query_resultAcc.setText("");
			StringBuffer sb = new StringBuffer();
			for(PaginationContent pat : apnts){
				sb.append(pat.toString()+"\n");
			}
			query_resultAcc.setText(sb.toString());
		}
	}

}

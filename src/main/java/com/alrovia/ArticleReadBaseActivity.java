package com.alrovia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.bean.BookMakeEntity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.URL;
import com.alrovia.tk.util.Utility;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the article pages (image-text articles and imported articles): the article is loaded
 * from ImageTextDetail into the reading list (row 0 the article, row 1 the author's top row, row
 * 4 the comment header), with its votes, follow state, recommendations and comments from the
 * base reading page. The subclass binds the top row and says how an article is shared.
 */
public abstract class ArticleReadBaseActivity extends ReadBaseActivity {

	/** Set when the top row is bound; null until then. */
	protected ImgArticleTopVH mTopHolder;
	/** Holder of the bound article row; while it is null a vote is only kept in mIsGood. */
	protected ImgArticleVH articleVH;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/** Shows the article's title in the top bar. */
	protected abstract void setTopTitle(BookMakeEntity bean);

	/** Shows the link to the original of an imported article; link may be empty. */
	protected abstract void setImportNote(ImgArticleVH holder, String link);

	/** Binds the top row (author or original source). */
	protected abstract void bindImgArticleTop(ImgArticleTopVH holder, ListEntity listEntity);

	@Override
	protected void requestDetail() {
		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("ebookId", String.valueOf(eBookId));
		PostResquest.LogURL("接口", URL.ImageTextDetail, paramsMap, "图文详情");
		SCApplication.mQueue.add(new PostResquest(paramsMap, Request.Method.POST, URL.ImageTextDetail,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							String resultStr = NetUtil.JSONTokener(response);
							JSONObject jsonObj = new JSONObject(resultStr);
							// -2: the author deleted the article.
							if (jsonObj.getInt("result") == -2) {
								Intent intent = new Intent();
								intent.putExtra("ebookId", eBookId);
								setResult(RESULT_OK, intent);
								alert = DialogUtil.showAlert(mContext, "", "该内容已被作者删除", "确定", "",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												finish();
											}
										}, null);
								alert.setCancelable(false);
								alert.setCanceledOnTouchOutside(false);
								return;
							}
							final BookMakeEntity detail = ParserJson.getImageTextDetail(resultStr);
							if (detail == null) {
								return;
							}
							authorId = String.valueOf(detail.authorId);
							initShop(detail.authorId);
							isMine = com.alrovia.util.SharedUtil.getFriendId(mContext).equals("" + detail.authorId);
							goodCount = detail.goodCount;
							badCount = detail.badCount;
							setTopTitle(detail);

							ListEntity<BookMakeEntity> article = new ListEntity<>();
							article.type = ModelType.IMG_ARTICLE;
							article.bean = detail;
							mModelList.set(0, article);
							ListEntity<BookMakeEntity> top = new ListEntity<>();
							top.type = ModelType.IMG_TOP;
							top.bean = detail;
							mModelList.set(1, top);
							ListEntity<BookMakeEntity> commentTop = new ListEntity<>();
							commentTop.type = ModelType.COMMENT_TOP;
							mModelList.set(4, commentTop);
							rootAdapter.setList(mModelList);
							loadMoreCommentAdapter.notifyDataSetChanged();
							isLoading = false;
							loadMoreCommentAdapter.requestData(0, 10);
							checkGoodBad();
							checkFollow(detail.authorId);
							initRecommend();
							iv_more.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Utility.avoidViolentOperation(mContext, v, 1500);
									onShareClick(detail);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						PostResquest.showError(mContext);
					}
				}));
	}

	@Override
	protected void showDetail() {
		ListEntity entity = mModelList.get(1);
		if (shopEntity != null && entity.bean instanceof BookMakeEntity) {
			BookMakeEntity bean = (BookMakeEntity) entity.bean;
			bean.author = shopEntity._ShopName;
			bean.headPic = shopEntity._UserHead;
		}
		rootAdapter.setList(mModelList);
		loadMoreCommentAdapter.notifyItemChanged(1);
		if (isTalk2) {
			isTalk2 = false;
			layoutManager.scrollToPositionWithOffset(4, 0);
		}
	}

	@Override
	protected void onCommentBtnClick() {
		// Between the article and the comment header.
		if (layoutManager.findFirstVisibleItemPosition() < 2) {
			layoutManager.scrollToPositionWithOffset(4, 0);
		} else {
			layoutManager.scrollToPositionWithOffset(0, 0);
		}
	}

	@Override
	protected void onGoodBadChange(boolean good, boolean bad, boolean updateCount) {
		if (articleVH == null) {
			mIsGood = good ? 1 : (bad ? 0 : -1);
			return;
		}
		if (!good && !bad) {
			mIsGood = -1;
			articleVH.iv_good.setImageResource(R.drawable.ic_good_normal);
			articleVH.iv_bad.setImageResource(R.drawable.ic_bad_normal);
			articleVH.ll_good.setOnClickListener(goodClick);
			articleVH.ll_bad.setOnClickListener(badClick);
		} else if (good) {
			if (updateCount) {
				goodCount++;
				if (mIsGood == 0) {
					badCount--;
				}
			}
			mIsGood = 1;
			articleVH.iv_good.setImageResource(R.drawable.ic_good_selected);
			articleVH.iv_bad.setImageResource(R.drawable.ic_bad_normal);
			articleVH.ll_good.setOnClickListener(null);
			articleVH.ll_bad.setOnClickListener(badClick);
		} else {
			if (updateCount) {
				badCount++;
				if (mIsGood == 1) {
					goodCount--;
				}
			}
			mIsGood = 0;
			articleVH.iv_good.setImageResource(R.drawable.ic_good_normal);
			articleVH.iv_bad.setImageResource(R.drawable.ic_bad_selected);
			articleVH.ll_good.setOnClickListener(goodClick);
			articleVH.ll_bad.setOnClickListener(null);
		}
		articleVH.tv_good_count.setText(String.valueOf(goodCount));
		articleVH.tv_bad_count.setText(String.valueOf(badCount));
	}

	@Override
	protected RecyclerView.ViewHolder createCustomViewHolder(ViewGroup parent, int viewType) {
		try {
			ModelType type = ModelType.values()[viewType];
			switch (type) {
			case IMG_ARTICLE:
				return new ImgArticleVH(LayoutInflater.from(mContext).inflate(R.layout.item_layout_img_article, parent, false));
			case IMG_TOP:
				return new ImgArticleTopVH(LayoutInflater.from(mContext).inflate(R.layout.item_layout_img_article_top, parent, false));
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void bindCustomViewHolder(RecyclerView.ViewHolder holder, ListEntity entity) {
		try {
			switch (entity.type) {
			case IMG_ARTICLE:
				bindImgArticle((ImgArticleVH) holder, entity);
				break;
			case IMG_TOP:
				bindImgArticleTop((ImgArticleTopVH) holder, entity);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The article's text, its read count and votes; bound once per holder. */
	protected void bindImgArticle(ImgArticleVH holder, ListEntity entity) {
		BookMakeEntity bean = (BookMakeEntity) entity.bean;
		if (bean == null || holder.rl_img_article.getTag() != null) {
			return;
		}
		articleVH = holder;
		holder.wv_article.loadDataWithBaseURL(null, bean.html == null ? "" : bean.html, "text/html", "utf-8", null);
		holder.tv_good_count.setText(String.valueOf(bean.goodCount));
		holder.tv_bad_count.setText(String.valueOf(bean.badCount));
		holder.tv_read_count.setText("阅读 " + Math.max(bean.readCount, 1));
		onGoodBadChange(mIsGood == 1, mIsGood == 0, false);
		setImportNote(holder, bean.originalLink);
		Logger.d("图文", "bound article " + bean.ebookId);
		holder.rl_img_article.setTag(1);
	}

	/** Views of the article row. */
	protected class ImgArticleVH extends RecyclerView.ViewHolder {
		RelativeLayout rl_img_article;
		WebView wv_article;
		TextView tv_original_link;
		TextView tv_read_count;
		LinearLayout ll_good, ll_bad;
		ImageView iv_good, iv_bad;
		TextView tv_good_count, tv_bad_count;

		public ImgArticleVH(View itemView) {
			super(itemView);
			rl_img_article = (RelativeLayout) itemView.findViewById(R.id.rl_img_article);
			wv_article = (WebView) itemView.findViewById(R.id.wv_article);
			tv_original_link = (TextView) itemView.findViewById(R.id.tv_original_link);
			tv_read_count = (TextView) itemView.findViewById(R.id.tv_read_count);
			ll_good = (LinearLayout) itemView.findViewById(R.id.ll_good);
			ll_bad = (LinearLayout) itemView.findViewById(R.id.ll_bad);
			iv_good = (ImageView) itemView.findViewById(R.id.iv_good);
			iv_bad = (ImageView) itemView.findViewById(R.id.iv_bad);
			tv_good_count = (TextView) itemView.findViewById(R.id.tv_good_count);
			tv_bad_count = (TextView) itemView.findViewById(R.id.tv_bad_count);
		}
	}

	/** Views of the top row: the author, or the original source of an imported article. */
	protected class ImgArticleTopVH extends RecyclerView.ViewHolder {
		RelativeLayout rl_image_article_top;
		View rl_user_info, ll_user_info;
		ImageView top_head;
		TextView tv_userName, tv_info, tv_title;
		View tv_focus, tv_focused;
		WebView wv_img_article_title;
		View ll_origin_info;
		TextView tv_date, tv_author, tv_organization;

		public ImgArticleTopVH(View itemView) {
			super(itemView);
			rl_image_article_top = (RelativeLayout) itemView.findViewById(R.id.rl_image_article_top);
			rl_user_info = itemView.findViewById(R.id.rl_user_info);
			ll_user_info = itemView.findViewById(R.id.ll_user_info);
			top_head = (ImageView) itemView.findViewById(R.id.top_head);
			tv_userName = (TextView) itemView.findViewById(R.id.tv_user_name);
			tv_info = (TextView) itemView.findViewById(R.id.tv_info);
			tv_title = (TextView) itemView.findViewById(R.id.tv_title);
			tv_focus = itemView.findViewById(R.id.tv_focus);
			tv_focused = itemView.findViewById(R.id.tv_focused);
			wv_img_article_title = (WebView) itemView.findViewById(R.id.wv_img_article_title);
			ll_origin_info = itemView.findViewById(R.id.ll_origin_info);
			tv_date = (TextView) itemView.findViewById(R.id.tv_date);
			tv_author = (TextView) itemView.findViewById(R.id.tv_author);
			tv_organization = (TextView) itemView.findViewById(R.id.tv_organization);
		}
	}

	/** Fades view from alpha from to alpha to in 300 ms. */
	protected void alphaAnimRun(View view, float from, float to) {
		android.animation.ObjectAnimator.ofFloat(view, "alpha", from, to).setDuration(300).start();
	}
}

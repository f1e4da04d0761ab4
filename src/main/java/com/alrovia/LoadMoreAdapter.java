/*
 * Wraps another RecyclerView adapter and appends one footer row: a spinning load-more row (view
 * type -1) while pageIndex is positive, or an all-loaded row (view type -2) once showEnd is set.
 * setAdapterListener installs the wrapper and runs checkMoreData on every scroll; when the
 * remaining scroll distance drops below autoLoadDistance, it sets isRequestLoading and asks the
 * listener for page pageIndex + 1. The caller owns the paging state: it updates pageIndex, clears
 * isRequestLoading, and hands back data through setList or addList, which forward to the listener
 * and refresh the whole list. checkAutoAddMore covers content too short to scroll.
 */
package com.alrovia;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;

/**
 * REC滚动加载更多适配器
 */
public class LoadMoreAdapter extends RecyclerView.Adapter {

    private Context mContext;

    private MyLoadMoreListener mLoadMoreListener;

    private RecyclerView mRecyclerView;

    public RecyclerView.Adapter adapter;

    /**
     * Replaced in the constructor by 50dp converted to pixels.
     */
    private int autoLoadDistance = 100;

    public int layoutResId_More = R.layout.item_tool_foot;

    public int layoutResId_End = R.layout.item_tool_end;
	
	/**
	 * Set before each loadMoreData call and never cleared in this class, so the caller must reset
	 * it to allow the next request.
	 */
	public boolean isRequestLoading;

	/**
	 * Positive means more pages may follow and the load-more footer shows; negative means no more
	 * pages; zero shows no footer unless showEnd is set.
	 */
	public int pageIndex;

	public boolean showEnd;


	public LoadMoreAdapter(Context mContext, RecyclerView.Adapter adapter) {
		this.mContext = mContext;
		this.adapter = adapter;
		autoLoadDistance = DensityUtil.dip2px(mContext, 50.0F);
	}

	public void setAdapterListener(RecyclerView recyclerView, MyLoadMoreListener listener) {
		mRecyclerView = recyclerView;
		mLoadMoreListener = listener;

		//将adapter赋予给RecyclerView
	    mRecyclerView.setAdapter(this);

	    //监听RecyclerView滑动情况，当滑动到底部时进行加载
	    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
	        @Override
	        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
	            super.onScrolled(recyclerView, dx, dy);
			    checkMoreData();
	        }
	    });

	}

	private void checkMoreData() {
	    if(mRecyclerView != null && mLoadMoreListener != null){
			// With no more pages, showEndView may switch the footer to the end row, once per
			// showEnd reset.
			if(pageIndex < 0){
				if(!showEnd){
					showEndView();
				}
			}
		    if(!isRequestLoading && pageIndex > 0){
		    	//可纵向抱动
		    	if(mRecyclerView.getLayoutManager().canScrollVertically()){
					// For example, offset 900 plus extent 1000 gives end 1900; with range 1950 the
					// remaining 50 is below an autoLoadDistance of 100, so the next page is
					// requested.
					int end = mRecyclerView.computeVerticalScrollOffset() + mRecyclerView.computeVerticalScrollExtent();
					int range = mRecyclerView.computeVerticalScrollRange();

					Logger.e("checkMoreData", end + "/" + range);
					
		    		int offset = range - end;
					if(offset < autoLoadDistance){
						isRequestLoading = true;
	                    mLoadMoreListener.loadMoreData(pageIndex + 1);
	                }
				}
				//可横向滚动
		    	if(mRecyclerView.getLayoutManager().canScrollHorizontally()){
					int end = mRecyclerView.computeHorizontalScrollOffset() + mRecyclerView.computeHorizontalScrollExtent();
					int range = mRecyclerView.computeHorizontalScrollRange();

					Logger.e("checkMoreData", end + "/" + range);
					
		    		int offset = range - end;
					if(offset < autoLoadDistance){
						isRequestLoading = true;
	                    mLoadMoreListener.loadMoreData(pageIndex + 1);
	                }
				}
			}
		}
	}

	/**
	 * 显示已加载全部
	 */
	private void showEndView() {
		//可纵向抱动
    	if(mRecyclerView.getLayoutManager().canScrollVertically()){
			// The end row is only added when the content is longer than the visible extent, so a
			// list that fits on screen gets no end row.
			int end = mRecyclerView.computeVerticalScrollExtent();
			int range = mRecyclerView.computeVerticalScrollRange();

			Logger.e("showEndView", end + "/" + range);
			
    		if(end < range){
    			showEnd = true;
                // The refresh is posted to run after the current scroll callback, since
                // RecyclerView rejects adapter changes while it is scrolling or laying out.
                mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
            }
		}
		//可横向滚动
    	if(mRecyclerView.getLayoutManager().canScrollHorizontally()){
			int end = mRecyclerView.computeHorizontalScrollExtent();
			int range = mRecyclerView.computeHorizontalScrollRange();

			Logger.e("showEndView", end + "/" + range);
			
    		if(end < range){
    			showEnd = true;
                mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
            }
		}
	}


	/**
	 * When the content does not fill the view, no scroll happens and onScrolled never fires, so
	 * after 200 ms this requests the next page directly; for example, extent 1200 and range 800
	 * trigger a load. Exceptions are printed and ignored.
	 */
	public void checkAutoAddMore() {
	    if(mRecyclerView != null && mLoadMoreListener != null){
	    	mRecyclerView.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if(!isRequestLoading && pageIndex > 0){
							//可纵向抱动
							if(mRecyclerView.getLayoutManager().canScrollVertically()){
								int end = mRecyclerView.computeVerticalScrollExtent();
								int range = mRecyclerView.computeVerticalScrollRange();

								Logger.e("checkAutoAddMore", end + "/" + range);
								
								if(range <= end){
									isRequestLoading = true;
				                    mLoadMoreListener.loadMoreData(pageIndex + 1);
				                }
							}
							//可横向滚动
					    	if(mRecyclerView.getLayoutManager().canScrollHorizontally()){
								int end = mRecyclerView.computeHorizontalScrollExtent();
								int range = mRecyclerView.computeHorizontalScrollRange();

								Logger.e("checkMoreData", end + "/" + range);
								
					    		if(range <= end){
									isRequestLoading = true;
				                    mLoadMoreListener.loadMoreData(pageIndex + 1);
				                }
							}
				    	}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 200);
		}
	}

	/**
	 * Replaces the data through the listener and clears showEnd so the footer follows pageIndex
	 * again; it does nothing before setAdapterListener.
	 */
	public void setList(Object list) {
		if(adapter != null && mLoadMoreListener != null){
			mLoadMoreListener.setList(adapter, list);
			showEnd = false;
			notifyDataSetChanged();
		}
	}

	public void addList(Object list) {
		if(adapter == null || mLoadMoreListener == null){
			return;
		}
		// The inner count before adding, compared afterwards to see whether anything arrived.
		int lastPosition = adapter.getItemCount();
		mLoadMoreListener.addList(adapter, list);
		showEnd = false;
		// The new items come in before the footer slot, and the footer may have changed or gone
		// (pageIndex set by the caller before this call), so the whole list is refreshed.
		notifyDataSetChanged();
		// If nothing was added, the list is nudged by a pixel after 200 ms so the scroll listener
		// runs checkMoreData again.
		if(adapter.getItemCount() == lastPosition){
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //为了更新加载更多到位置
                    mRecyclerView.smoothScrollBy(-1,-1);
                }
            }, 200);
        }
	}

	/**
	 * loadMoreData receives the page number to fetch; setList and addList receive the inner
	 * adapter so the implementer updates its data before the wrapper refreshes.
	 */
	public interface MyLoadMoreListener{
		/**
		 * 滚动到最底部，开始加载更多数据
		 */
		void loadMoreData(int pageIndex);

		/**
		 * 设置新数据的时候会回调此方法
		 * @param list 用户数据集合
		 */
		void setList(RecyclerView.Adapter adapter, Object list);

		/**
		 * 添加数据的时候会回调此方法
		 * @param list 用户数据集合
		 */
		void addList(RecyclerView.Adapter adapter, Object list);

	}

	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The types -1 and -2 are reserved for the footer, so the inner adapter must not use them.
        if(viewType == -1){
            View view = LayoutInflater.from(mContext).inflate(layoutResId_More, parent, false);
            return new RecyclerView.ViewHolder(view){

			};
        }else if(viewType == -2){
            View view = LayoutInflater.from(mContext).inflate(layoutResId_End, parent, false);
            return new RecyclerView.ViewHolder(view){

			};
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

	@Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == -1){
            //加载更多的样式
        	try {
        		// The load-more footer spins the view with id iv_reflsh; any failure, such as a
        		// replacement layout lacking that id, is ignored.
        		Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.font_loading_progressbar_anim);
          	  	rotation.setInterpolator(new LinearInterpolator());
          	  	holder.itemView.findViewById(R.id.iv_reflsh).startAnimation(rotation);
        	  } catch (Exception e) {
        	  }  
            return;
        }else if(getItemViewType(position) == -2){
            //已经全部加载完
            return;
        }

        // The footer always comes last, so inner positions map one-to-one onto the inner adapter.
        if(adapter != null && position < adapter.getItemCount()){
        	adapter.onBindViewHolder(holder, position);
        }
    }

	@Override
    public int getItemCount() {
		// For example, 20 inner items with pageIndex 2 give 21 rows; with pageIndex -1 and showEnd
		// false they give 20.
		int count = 0;
		if(adapter != null){
			count += adapter.getItemCount();
		}
        if(pageIndex > 0 || showEnd){
            count++;
        }
        return count;
    }

	@Override
	public int getItemViewType(int position) {
		if(adapter != null  && position < adapter.getItemCount()){
        	return adapter.getItemViewType(position);
        }else{
        	// Any position past the inner items is the footer, and showEnd takes precedence,
        	// giving the end row even while pageIndex is positive.
        	return showEnd ? -2 : -1;
        }
	}

}

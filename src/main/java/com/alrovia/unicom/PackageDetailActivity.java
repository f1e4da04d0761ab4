/*
 * Shows one package passed in the intent under "bean", lets the user buy or cancel it through a
 * dialog, and lists its products fetched by a POST request. onCreate fills the header from the
 * entity and picks the buy button or the bought marker from entity.isBuy. It then shows a progress
 * dialog and queues the request, and the response callback sizes the list and attaches
 * MyProductAdapter. The dialog callbacks flip the same entity.isBuy that item clicks later read,
 * so a purchase made here carries into the product screens opened from the list.
 */
package com.alrovia.unicom;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.ProductBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PackageDetailActivity extends BasePermissionActivity {
	
	Activity mContext;
	MyProgressDialog pd;
	private RecyclerView lv_list;
	private Dialog alert;
	private PackageEntity entity;
	private TextView tv_buy;
	private View iv_buy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_detail);
		mContext = this;
		pd = new MyProgressDialog(mContext);
		View topView = findViewById(R.id.top_view).findViewById(R.id.bottomView);
		topView.setVisibility(View.VISIBLE);
		// 点击返回
		View iv_back = findViewById(R.id.iv_top_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.top_title);
		tv_title.setText("详情");
		// The intent must carry a PackageEntity under "bean"; if it is missing, entity is null and
		// the field reads below throw NullPointerException.
		entity = (PackageEntity) getIntent().getSerializableExtra("bean");
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(entity.Name);
		TextView tv_price = (TextView) findViewById(R.id.tv_price);
		tv_price.setText("价格： ¥" + entity.Price + "/月");
		TextView tv_remark = (TextView) findViewById(R.id.tv_remark);
		//去除<br>之类的html标签
		tv_remark.setText("        " + Html.fromHtml(entity.Remark));
		tv_buy = (TextView) findViewById(R.id.tv_buy);
		tv_buy.setText("立即开通（¥" + entity.Price + "/月）");
		tv_buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is kept in alert so the callbacks can dismiss it; they update the
				// activity's own entity field rather than the callback argument, because item
				// clicks read that field.
				alert = DialogUtil.showAlertBuy(mContext, entity, new DialogUtil.BuyListener() {
					
					@Override
					public void cancerBuy(PackageEntity entity) {
						alert.dismiss();
						DialogUtil.showToast(mContext, "退订信息已同步");
						// iv_buy is assigned further down in onCreate, which finishes before any
						// click can reach this callback.
						iv_buy.setVisibility(View.GONE);
						tv_buy.setVisibility(View.VISIBLE);
						PackageDetailActivity.this.entity.isBuy = false;
						
					}

					@Override
					public void buySuccess(PackageEntity entity) {
						alert.dismiss();
						DialogUtil.showToast(mContext, "订购信息已同步");
						iv_buy.setVisibility(View.VISIBLE);
						tv_buy.setVisibility(View.GONE);
						PackageDetailActivity.this.entity.isBuy = true;
					}
				});
				
			}
		});
		iv_buy = findViewById(R.id.iv_buy);
		// Exactly one of the two views is visible, and the dialog callbacks keep that pairing.
		if (entity.isBuy) {
			iv_buy.setVisibility(View.VISIBLE);
			tv_buy.setVisibility(View.GONE);
		}else {
			iv_buy.setVisibility(View.GONE);
			tv_buy.setVisibility(View.VISIBLE);
		}
		lv_list = (RecyclerView) findViewById(R.id.lv_list);
        LinearLayoutManager layout = new LinearLayoutManager(mContext);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        lv_list.setLayoutManager(layout);
	    // With nested scrolling off, the list relies on the fixed height set in the response
	    // handler to show every row.
	    lv_list.setNestedScrollingEnabled(false);//禁止滑动
	    
		// show returns the dialog that replaces pd, and the callbacks below dismiss that instance;
		// touching outside must not close it while loading.
		pd = pd.show(mContext, "正在玩命加载...", true, null);
		pd.setCanceledOnTouchOutside(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("packageId", entity.Id + "");
		PostResquest.LogURL("接口", URL.GetPackageDetail, params, "查询套餐详情");
		SCApplication.mQueue.add(new PostResquest(params, Method.POST,
				URL.GetPackageDetail, new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						try {
							// 解析json
							ArrayList<ProductBean> prolist = ParserJson.GetPackageDetail(NetUtil
									.JSONTokener(arg0));
							// Each product is given 166 dp plus 50 dp overall before conversion to
							// pixels; for example, 3 products give 3*166+50 = 548 dp.
							int height = DensityUtil.dip2px(mContext, prolist.size() * 166 + 50);
				    	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				                LinearLayout.LayoutParams.MATCH_PARENT, height);
				            lv_list.setLayoutParams(layoutParams);
							productAdapter = new MyProductAdapter(mContext, prolist);
							lv_list.setAdapter(productAdapter);
							pd.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							pd.dismiss();
							PostResquest.showError(mContext);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						pd.dismiss();
						PostResquest.showError(mContext);
					}
				}));

	}
	private MyProductAdapter productAdapter;
	/**
	 * Binds each ProductBean by its numeric type: some types show one cover image, others a cover
	 * stacked over a video background, and any other type shows an empty row.
	 */
	private class MyProductAdapter extends RecyclerView.Adapter{
    	private ArrayList<ProductBean> mList;
        private ImageLoader mImageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options2;
        private DisplayImageOptions options3;
		
        public MyProductAdapter(Activity context, ArrayList<ProductBean> list) {
            mList = list;
            
            // options2 loads covers for the stacked layout with RGB_565 bitmaps, and options3
            // loads single covers. Both cache on disk but not in memory, downsample by powers of
            // two, and show a placeholder while loading, for an empty URI or on failure.
            options2 = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageOnLoading(R.drawable.examplepackage)
			.showImageForEmptyUri(R.drawable.examplepackage)
			.showImageOnFail(R.drawable.examplepackage)
			.cacheInMemory(false)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.displayer(new SimpleBitmapDisplayer()) // default
			.build();
            options3 = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.book_default)
            .showImageForEmptyUri(R.drawable.book_default)
            .showImageOnFail(R.drawable.book_default)
            .cacheInMemory(false)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .displayer(new SimpleBitmapDisplayer()) // default
            .build();
        }
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        	// 其他类型使用空布局
        	View vw = LayoutInflater.from(mContext).inflate(R.layout.item_null_info, parent, false);
        	
        	// Types 0, 1, 2, 3 and 9 get the product row; every other type keeps the empty layout
        	// inflated above.
        	if (viewType == 0 || viewType == 1 || viewType == 2 || viewType == 3 || viewType == 9) {
        		vw = LayoutInflater.from(mContext).inflate(R.layout.item_product_info, parent, false);
			} 
            
            return new MyViewHolder(vw, viewType);
        }
        private class MyViewHolder extends RecyclerView.ViewHolder{
        	private ImageView iv_single_pic;//一个图片
            private View v_bookpic_vedio;
            private ImageView iv_bookpic_vedio;//两叠加的图片
            private TextView tv_title;
			public MyViewHolder(View itemView, int viewType) {
				super(itemView);
				// For other types the view fields stay null. onBindViewHolder checks tv_title, and
				// its switch does nothing for those types, so the null fields are never used.
				if (viewType == 0 || viewType == 1 || viewType == 2 || viewType == 3 || viewType == 9) {
					iv_single_pic = (ImageView) itemView.findViewById(R.id.iv_single_pic);
                    v_bookpic_vedio = itemView.findViewById(R.id.v_bookpic_vedio);
                    iv_bookpic_vedio = (ImageView) itemView.findViewById(R.id.iv_bookpic_vedio);
                    tv_title = (TextView) itemView.findViewById(R.id.tv_title);
				} 
			}
        }
        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }
        
        @Override
        public int getItemViewType(int position) {
        	// The type string must parse as an integer; a non-numeric value throws
        	// NumberFormatException while the list lays out.
        	return Integer.parseInt(mList.get(position).getType());
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        	MyViewHolder mvh = (MyViewHolder) holder;
        	final ProductBean bean = mList.get(position);
        	if (mvh.tv_title != null) {
        		mvh.tv_title.setText(bean.getName());
        	}

        	switch (getItemViewType(position)) {
			case 0:
			case 1:
			case 9:
				//显示单个图片
				mvh.v_bookpic_vedio.setVisibility(View.GONE);
				// The tag holds the URL last requested for this view, so a rebind with the same
				// cover skips reloading. The bitmap is cleared first so a recycled row does not
				// show the previous cover while the new one loads.
				if (mvh.iv_single_pic.getTag() == null || !bean.getCover().equals(mvh.iv_single_pic.getTag())) {
					mvh.iv_single_pic.setImageBitmap(null);
					mImageLoader.displayImage(bean.getCover(), mvh.iv_single_pic, options3);
					mvh.iv_single_pic.setTag(bean.getCover());
				}
				break;
			case 2:
			case 3:
				mvh.v_bookpic_vedio.setVisibility(View.VISIBLE);
				// In types 2 and 3 the single-image slot shows a fixed background, and the cover
				// goes into the overlay image with its own URL tag.
				mvh.iv_single_pic.setImageResource(R.drawable.pic_vedio_bg);
				if (mvh.iv_bookpic_vedio.getTag() == null || !bean.getCover().equals(mvh.iv_bookpic_vedio.getTag())) {
					mvh.iv_bookpic_vedio.setImageBitmap(null);
					mImageLoader.displayImage(bean.getCover(), mvh.iv_bookpic_vedio, options2);
					mvh.iv_bookpic_vedio.setTag(bean.getCover());
				}
				break;
			default:
				break;
			}
        	mvh.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//判断产品是否已经购买，且状态同步到产品页面
					SharedUtil.setQTProductIsBuy(mContext, bean.getBookid() + "", SharedUtil.getFriendId(mContext), entity.isBuy ? "1" : "0");
					ToolsUtil.openProduct(mContext, bean.getPlat(), bean.getBookid() + "",
							bean.getName(), entity.isBuy, false, "");
					
				}
			});
        }
		
    }

}

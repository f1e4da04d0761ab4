/*
 * Lets the user choose how a book being edited is published (free, paid with a whole-number price,
 * or password-protected), along with a category and background music, and posts these settings
 * with the book's catalog to the publish endpoint. The book arrives as a serialized BookEntity
 * extra. initView wires the controls, restores the per-book settings cached through SharedUtil,
 * and asks the server whether the saved category has children. Publishing is gated by
 * choseCategory, which only setCategory changes, either from that server reply or from the
 * category picker's result. A successful publish and leaving the screen both cache the settings
 * and return the book with RESULT_OK.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.util.Utility;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BookPublishActivity extends BasePermissionActivity {
	private Activity mContext;
	private MyProgressDialog pd;

	private TextView tv_set_music;
	/**
	 * URL and display name of the background music, taken from the music picker result (request
	 * 30) or the per-book cache; each is sent only when it is non-empty.
	 */
	private String music;
	private String musicName;
	/**
	 * Last accepted password and price. publish overwrites them only after validation, while Exist
	 * overwrites them whenever the matching mode is active and its box is non-empty.
	 */
	private String password;
	private int price;

	// 分类
	private TextView tv_set_category;
	private ImageView right_arrow2;
	/**
	 * Category id sent as categoryId. initView loads it from the cache or the book, and it is
	 * replaced when the picker returns.
	 */
	private String classId;
	private String className;
	/**
	 * Becomes true only when setCategory sees a category without children; publish refuses to send
	 * while it is false.
	 */
	private Boolean choseCategory = false;

	// 查看权限：free、money、password
	public String mAuthority = "free";
	private EditText ed_price, ed_password;
	private View rl_set_music, rl_set_category, ll_price_view, ll_password_view, iv_drawable_left;
	private ImageView bt_viewright_money, bt_viewright_password, bt_viewright_free;
	private View iv_password;// 密码输入框的删除键

	/**
	 * Text colours for the selected and unselected permission labels.
	 */
	private int red;
	private int grey;
	private TextView tv_viewright_free, tv_viewright_money, tv_viewright_password;
	/**
	 * The book being published, read from the "bookEntity" extra; its category fields are updated
	 * by the picker result and it is returned under "BookEntity".
	 */
	private BookEntity temp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_publish);

		this.mContext = this;

		// This dialog is replaced by the one pd.show returns each time publish sends a request.
		pd = new MyProgressDialog(mContext);

		initView();
	}

	private void initView() {
		// Any exception here is only printed, and the remaining wiring steps after the failing one
		// are skipped.
		try {

			View top_view = findViewById(R.id.top_view);
			((TextView) top_view.findViewById(R.id.top_title)).setText("发布");
			top_view.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);

			ImageView iv_top_left = (ImageView) top_view.findViewById(R.id.iv_top_left);
			iv_top_left.setVisibility(View.VISIBLE);
			iv_top_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Exist();
				}
			});

			// Later steps dereference temp.bookId, so without this extra initView stops inside the
			// catch block.
			temp = (BookEntity) this.getIntent().getSerializableExtra("bookEntity");

			red = Color.parseColor("#ff3e3e");
			grey = Color.parseColor("#999999");
			iv_drawable_left = (View) findViewById(R.id.iv_drawable_left);

			tv_viewright_free = (TextView) findViewById(R.id.tv_viewright_free);
			tv_viewright_free.setOnClickListener(viewRightClick);

			bt_viewright_free = (ImageView) findViewById(R.id.bt_viewright_free);
			bt_viewright_free.setOnClickListener(viewRightClick);

			tv_viewright_money = (TextView) findViewById(R.id.tv_viewright_money);
			tv_viewright_money.setOnClickListener(viewRightClick);

			bt_viewright_money = (ImageView) findViewById(R.id.bt_viewright_money);
			bt_viewright_money.setOnClickListener(viewRightClick);

			tv_viewright_password = (TextView) findViewById(R.id.tv_viewright_password);
			tv_viewright_password.setOnClickListener(viewRightClick);

			bt_viewright_password = (ImageView) findViewById(R.id.bt_viewright_password);
			bt_viewright_password.setOnClickListener(viewRightClick);

			ll_price_view = (View) findViewById(R.id.ll_price_view);
			ll_password_view = (View) findViewById(R.id.ll_password_view);

			ed_price = (EditText) findViewById(R.id.ed_price);
			ed_price.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					s.length();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			ed_password = (EditText) findViewById(R.id.ed_password);
			ed_password.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The delete button shows only while the password box has text. The watcher
					// reads iv_password when the text changes, so assigning that field a few lines
					// below is enough.
					int length = s.length();
					if (length > 0) {
						iv_password.setVisibility(View.VISIBLE);
					} else {
						iv_password.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			iv_password = (View) findViewById(R.id.iv_password); // 删除密码的x小按钮
			iv_password.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ed_password.setText("");
				}
			});

			// 设置分类
			right_arrow2 = (ImageView) findViewById(R.id.right_arrow2);
			right_arrow2.setVisibility(View.VISIBLE);
			tv_set_category = (TextView) findViewById(R.id.tv_set_category);

			rl_set_category = findViewById(R.id.rl_set_category);
			rl_set_category.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Request code 92 is matched in onActivityResult. The current id and name go
					// to the picker with the request.
					Intent intent = new Intent();
					intent.setClass(mContext, EBookClassSelectionActivity.class);
					intent.putExtra("id", classId);
					intent.putExtra("name", className);
					mContext.startActivityForResult(intent, 92);// 选择分类后带回分类id、名字等
				}
			});

			// 选择背景音乐
			rl_set_music = findViewById(R.id.rl_set_music);
			rl_set_music.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Request code 30 is matched in onActivityResult, and the book id is passed to
					// the music screen.
					Intent intent = new Intent(mContext, EditBgMusicActivity.class);
					intent.putExtra("LEFT_TITLE", "发布");
					intent.putExtra("bookId", temp.bookId);
					mContext.startActivityForResult(intent, 30);
				}
			});
			tv_set_music = (TextView) findViewById(R.id.tv_set_music);

			// 发布
			View btn_publish = findViewById(R.id.btn_publish);
			btn_publish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					publish();
				}
			});

			// 了解更多
			View tv_wheretoview = findViewById(R.id.tv_wheretoview);
			tv_wheretoview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utility.avoidViolentOperation(mContext, v, 1000);
					Intent intent = new Intent(mContext, BookWebActivity.class);
					intent.putExtra("url", URL.KnowMore);
					intent.putExtra("title", "");
					intent.putExtra("LEFT_TITLE", "");
					mContext.startActivity(intent);
				}
			});

			//获取有关分类的数据-缓存
			className = SharedUtil.getPublishSettingClassName(mContext, temp.bookId);
			// The cached category is kept only when an id was cached and the book is already
			// published. For example, an unpublished book with a cached id still starts from
			// temp.classId and temp.className.
			classId = SharedUtil.getPublishSettingClassId(mContext, temp.bookId);
			if (TextUtils.isEmpty(classId) || !temp.isPublish) {
				classId = temp.classId;
				className = temp.className;
			}

			// The name shows at once; checkCategory may later replace it with the prompt if the
			// category turns out to have children.
			tv_set_category.setText(className);
			rl_set_category.setClickable(true);
			checkCategory(); // 访问分类网络接口

			initPublishSetting(); // 发布权限前一次设置
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 发布
	private void publish() {
		// Each check shows a toast and returns before the request is built, in this order: book
		// name, password, price, category.
		try {
			// 检查书名不能为空
			if (TextUtils.isEmpty(temp.bookName) || temp.bookName.equals("暂无书名")) {
				DialogUtil.showToast(mContext, "书名不能为空！");
				return;
			}

			// 检查密码
			String InputPwd = ed_password.getText().toString().trim();
			if (mAuthority.equals("password")) {
				if (TextUtils.isEmpty(InputPwd)) {
					DialogUtil.showToast(mContext, "请输入阅读密码");
					return;
				}
				password = InputPwd;
			}

			// 检查价格
			String InputPrice = ed_price.getText().toString().trim();
			if (mAuthority.equals("money")) {
				if (TextUtils.isEmpty(InputPrice)) {
					DialogUtil.showToast(mContext, "请输入价格");
					return;
				}
				// parseInt throws NumberFormatException for input such as "12.5", or for digits
				// beyond the int range, and the catch below shows 价格不正确. An input of "0" parses
				// but fails the next check.
				int inputPriceValue = Integer.parseInt(InputPrice);
				if (inputPriceValue <= 0) {
					DialogUtil.showToast(mContext, "价格必须大于0");
					return;
				}
				price = inputPriceValue;
			}

			// 检查分类
			if (choseCategory == false) {
				DialogUtil.showToast(mContext, "请选择分类");
				return;
			}
		} catch (NumberFormatException e) {
			DialogUtil.showToast(mContext, "价格不正确");
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// The dialog is dismissed in both the success and the error listener.
		pd = pd.show(mContext, "正在发布...", true, null);
		Map<String, String> map = new HashMap<String, String>();
		map.put("tempBookId", temp.bookId);
		map.put("categoryId", classId);

		map.put("viewRight", mAuthority); // 查看权限：free、money、password
		map.put("osType", "android");

		String version = ToolsUtil.getVersionName(mContext);// 获取版本号
		// A null version name is sent as the literal text "getNull".
		version = version == null ? "getNull" : version;
		map.put("appVersion", version);

		if (mAuthority.equals("password")) {
			map.put("password", password);
		}
		if (mAuthority.equals("money")) {
			// The integer price gets a fixed decimal suffix, so 15 is sent as "15.00".
			map.put("price", price + ".00");
		}
		if (!TextUtils.isEmpty(music)) {
			map.put("musicUrl", music);
		}
		if (!TextUtils.isEmpty(musicName)) {
			map.put("musicName", musicName);
		}

		// The book's catalog goes along as the JSON text produced by temp.getJsonArray.
		map.put("catalog", temp.getJsonArray());

		// The token is the 32-character MD5 of "Publish_", the book id and a fixed suffix,
		// computed by MD5Util.md5To32.
		String token = MD5Util.md5To32("Publish_" + temp.bookId + "_YOUR_TOKEN_SALT");
		map.put("token", token);
		PostResquest.LogURL("接口", URL.Publish, map, "发布软件产品");

		PostResquest postRequest = new PostResquest(map, Request.Method.POST, URL.Publish, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				pd.dismiss();
				arg0 = NetUtil.JSONTokener(arg0);
				Logger.e("", arg0);

				// The parser receives temp along with the reply; index 0 is the status compared
				// below and index 1 is the message shown for -1.
				String[] publishResult = ParserJson.getPublishResult(arg0, temp);
				// 1：发布成功；-1：提示服务器返回的信息；其他：显示错误
				if (publishResult[0].equals("1")) {
					DialogUtil.showResultToast(mContext, "已发布", true);
					Intent intent = new Intent();
					intent.putExtra("BookEntity", temp);
					// The book is written to the local book list and the detail cache before the
					// settings, the same order Exist uses.
					SharedUtil.addLocalBook(mContext, temp, SharedUtil.getUserId(mContext));
					SharedUtil.setBookDetail(mContext, temp);

					// 缓存发布设置
					SharedUtil.setPublishSetting(mContext, mAuthority, price, password, music, musicName, classId, className, temp.bookId);

					setResult(RESULT_OK, intent);

					// 发布成功后刷新图书管理页面
					mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_publish_success"), null);

					// Finishing is posted 500 ms later through tv_set_music's handler instead of
					// running immediately.
					tv_set_music.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 500);
				} else if (publishResult[0].equals("-1")) {
					DialogUtil.showResultToast(mContext, publishResult[1], false);
				} else {
					PostResquest.showError(mContext);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				pd.dismiss();
				PostResquest.showError(mContext);
			}
		});
		SCApplication.mQueue.add(postRequest);
	}

	// 判断是否为分类节点的方法
	private void checkCategory() {
		// Sends the current classId. On result 1 the reply's HaveChild flag reaches setCategory;
		// any other result shows an error and leaves choseCategory false.
		try {
			Map<String, String> papers = new HashMap<String, String>();
			papers.put("ebookToolCategoryId", classId);
			PostResquest.LogURL("接口", URL.GetEBookToolCategoryDetail, papers, "获取软件产品制作子分类详细信息");
			PostResquest postRequest = new PostResquest(papers, Request.Method.POST, URL.GetEBookToolCategoryDetail, new Response.Listener<String>() {
				@Override
				public void onResponse(String arg0) {
					try {
						arg0 = NetUtil.JSONTokener(arg0);
						JSONObject jo = new JSONObject(arg0);
						int result = jo.getInt("result");
						if (result == 1) {
							Boolean haveChild = jo.getBoolean("HaveChild");
							String path = jo.getString("Path");
							String namePath = jo.getString("NamePath");
							setCategory(haveChild, path, namePath);
						} else {
							PostResquest.showError(mContext);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					PostResquest.showError(mContext);
					// A network failure closes the screen directly, without the saving and result
					// that Exist performs.
					finish();
				}
			});
			SCApplication.mQueue.add(postRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 设置分类TextView的显示内容
	private void setCategory(Boolean haveChild, String path, String namePath) {
		// Only haveChild matters here. A category with children shows the prompt and blocks
		// publish until the user picks one without children. Both branches leave the arrow visible
		// and the row clickable.
		if (haveChild) {
			choseCategory = false;
			right_arrow2.setVisibility(View.VISIBLE);
			tv_set_category.setText("请选择分类");
			rl_set_category.setClickable(true);
		} else {
			choseCategory = true;
			right_arrow2.setVisibility(View.VISIBLE);
			tv_set_category.setText(className);
			rl_set_category.setClickable(true);
		}
	}

	// 查看权限切换
	View.OnClickListener viewRightClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The circle and the label of each mode share a case, so tapping either selects it.
			// Each case sets the colours, the selection state, which input panel shows, and
			// mAuthority. Switching modes does not clear the other box; only the active mode's
			// value is validated and sent.
			switch (v.getId()) {
			case R.id.bt_viewright_free: // 小圆圈的点击事件
			case R.id.tv_viewright_free:
				tv_viewright_free.setTextColor(red);
				tv_viewright_money.setTextColor(grey);
				tv_viewright_password.setTextColor(grey);

				bt_viewright_free.setSelected(true);
				bt_viewright_money.setSelected(false);
				bt_viewright_password.setSelected(false);

				ll_price_view.setVisibility(View.GONE);
				ll_password_view.setVisibility(View.GONE);

				// Free mode has no input, so the keyboard is hidden for both boxes.
				mAuthority = "free";

				// 隐藏键盘
				ToolsUtil.hideSoftKeyboard(mContext, ed_price);
				ToolsUtil.hideSoftKeyboard(mContext, ed_password);
				break;
			case R.id.bt_viewright_money:
			case R.id.tv_viewright_money:
				tv_viewright_free.setTextColor(grey);
				tv_viewright_money.setTextColor(red);
				tv_viewright_password.setTextColor(grey);

				bt_viewright_free.setSelected(false);
				bt_viewright_money.setSelected(true);
				bt_viewright_password.setSelected(false);

				ll_price_view.setVisibility(View.VISIBLE);
				ll_password_view.setVisibility(View.GONE);

				// 弹出软键盘输入价格
				ToolsUtil.showSoftKeyboard(mContext, ed_price);
				mAuthority = "money";
				break;
			case R.id.bt_viewright_password:
			case R.id.tv_viewright_password:
				tv_viewright_free.setTextColor(grey);
				tv_viewright_money.setTextColor(grey);
				tv_viewright_password.setTextColor(red);

				bt_viewright_free.setSelected(false);
				bt_viewright_money.setSelected(false);
				bt_viewright_password.setSelected(true);

				ll_price_view.setVisibility(View.GONE);
				ll_password_view.setVisibility(View.VISIBLE);

				// 弹出软键盘输入密码
				ToolsUtil.showSoftKeyboard(mContext, ed_password);
				mAuthority = "password";
				break;

			default:
				break;
			}
		}
	};

	// 发布权限前一次设置-设置缓存到的相关内容
	private void initPublishSetting() {
		// Rebuilds the same view state the click listener produces for the cached mode, without
		// showing the keyboard. An empty cached value becomes free.
		mAuthority = SharedUtil.getPublishSettingAuthority(mContext, temp.bookId);

		if (TextUtils.isEmpty(mAuthority)) {
			mAuthority = "free";
		}
		if (mAuthority.equals("money")) {
			tv_viewright_free.setTextColor(grey);
			tv_viewright_money.setTextColor(red);
			tv_viewright_password.setTextColor(grey);

			bt_viewright_free.setSelected(false);
			bt_viewright_money.setSelected(true);
			bt_viewright_password.setSelected(false);

			ll_price_view.setVisibility(View.VISIBLE);
			ll_password_view.setVisibility(View.GONE);

			price = SharedUtil.getPublishSettingPrice(mContext, temp.bookId);
			// A cached price of 0 or less leaves the box empty; otherwise the cursor is placed
			// after the digits, for example at index 2 for 25.
			if (price > 0) {
				ed_price.setText(price + "");
				ed_price.setSelection(String.valueOf(price).length());
			}
		} else if (mAuthority.equals("password")) {
			tv_viewright_free.setTextColor(grey);
			tv_viewright_money.setTextColor(grey);
			tv_viewright_password.setTextColor(red);

			bt_viewright_free.setSelected(false);
			bt_viewright_money.setSelected(false);
			bt_viewright_password.setSelected(true);

			ll_price_view.setVisibility(View.GONE);
			ll_password_view.setVisibility(View.VISIBLE);

			password = SharedUtil.getPublishSettingPassword(mContext, temp.bookId);
			if (!TextUtils.isEmpty(password)) {
				ed_password.setText(password);
				ed_password.setSelection(password.length());
			}
		} else {
			tv_viewright_free.setTextColor(red);
			tv_viewright_money.setTextColor(grey);
			tv_viewright_password.setTextColor(grey);

			bt_viewright_free.setSelected(true);
			bt_viewright_money.setSelected(false);
			bt_viewright_password.setSelected(false);

			ll_price_view.setVisibility(View.GONE);
			ll_password_view.setVisibility(View.GONE);
		}
		// The music name is read and shown only when a music URL was also cached.
		music = SharedUtil.getPublishSettingMusic(mContext, temp.bookId);
		if (!TextUtils.isEmpty(music)) {
			musicName = SharedUtil.getPublishSettingMusicName(mContext, temp.bookId);
			if (!TextUtils.isEmpty(musicName)) {
				tv_set_music.setText(musicName);
			}
		}
	}

	// 返回键退出
	@Override
	public void onBackPressed() {
		Exist();
	}
	/**
	 * Runs for both the top-left button and the back key. It saves the book and the current
	 * settings even when they would fail publish's checks, then always returns RESULT_OK.
	 */
	private void Exist() {
		Intent intent = new Intent();
		intent.putExtra("BookEntity", temp);
		SharedUtil.addLocalBook(mContext, temp, SharedUtil.getUserId(mContext));
		SharedUtil.setBookDetail(mContext, temp);

		String InputPwd = ed_password.getText().toString().trim();
		if (mAuthority.equals("password") && !TextUtils.isEmpty(InputPwd)) {
			password = InputPwd;
		}
		String InputPrice = ed_price.getText().toString().trim();
		// An unparsable price such as "abc" is only logged, and the previously held price is what
		// gets cached.
		if (mAuthority.equals("money") && !TextUtils.isEmpty(InputPrice)) {
			try {
				price = Integer.parseInt(InputPrice);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		SharedUtil.setPublishSetting(mContext, mAuthority, price, password, music, musicName, classId, className, temp.bookId);

		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The music choice is cached right away, so it survives even when the screen is left
		// through checkCategory's error path. An empty URL resets the label to the prompt.
		if (requestCode == 30 && resultCode == RESULT_OK) {
			music = data.getStringExtra("musicUrl");
			musicName = data.getStringExtra("musicName");
			if (TextUtils.isEmpty(music)) {
				tv_set_music.setText("请选择背景音乐");
			} else {
				tv_set_music.setText(musicName);
			}
			SharedUtil.setPublishSettingMusic(mContext, temp.bookId, music);
			SharedUtil.setPublishSettingMusicName(mContext, temp.bookId, musicName);
		} else if (requestCode == 92 && resultCode == RESULT_OK) { // 返回该activity后-设置图书分类和图书的分类id
			try {
				// These locals shadow the fields, so both the entity and this.classId /
				// this.className are set explicitly.
				String classId = data.getStringExtra("classId");
				String className = data.getStringExtra("className");
				temp.classId = classId;
				temp.className = className;
				this.classId = classId;
				this.className = className;
				Boolean haveChild = data.getBooleanExtra("haveChild", false);
				String path = data.getStringExtra("Path");
				String namePath = data.getStringExtra("NamePath");
				tv_set_category.setText(className);
				// The picked category's haveChild flag decides whether publishing is allowed, just
				// as the server reply does in checkCategory.
				setCategory(haveChild, path, namePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

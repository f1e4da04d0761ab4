package com.alrovia.hudong;

import android.app.Activity;

//文章打赏
public class ArticleAmmountActivity extends Activity {

}

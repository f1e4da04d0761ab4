package com.alrovia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import com.alrovia.bean.BookTypeBean;
import com.alrovia.bean.FriendBean;
import com.alrovia.tk.bean.MixedBean;
import com.alrovia.tk.bean.TextBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * SharedUtil keeps what the screens read back later: the signed-in user and the user's class
 * list, which is merged with the server's list on each visit.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedUtilTest {

	@Test
	public void signedInUserIsReadBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals("", SharedUtil.getFriendId(activity));
		assertNull(SharedUtil.getFriendInfo(activity, "50001"));

		SharedUtil.setFriendId(activity, "50001");
		SharedUtil.setFriendInfo(activity, "50001",
				"{\"users\":[{\"nickName\":\"13800000001\",\"headPic\":\"https://app.learnsite.example/h.jpg\"}]}");
		Activity later = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals("50001", SharedUtil.getFriendId(later));
		FriendBean friend = SharedUtil.getFriendInfo(later, "50001");
		assertEquals("138****0001", friend.getName());
		assertEquals("https://app.learnsite.example/h.jpg", friend.getPhoto());

		SharedUtil.setFriendInfo(activity, "50002", "{\"users\":[{\"nickName\":\"考研人\"}]}");
		assertNull(SharedUtil.getFriendInfo(activity, "50002"));
	}

	private static BookTypeBean type(String id, String name, int num) {
		BookTypeBean bean = new BookTypeBean();
		bean.setId(id);
		bean.setName(name);
		bean.setNum(num);
		bean.setSmallIcon("s");
		bean.setBigIcon("b");
		bean.setBtnColor("#fff");
		bean.setShortName(name);
		return bean;
	}

	@Test
	public void storedClassesMergeWithTheServerList() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<BookTypeBean> mine = new ArrayList<BookTypeBean>();
		mine.add(type("21", "英语", 10));
		mine.add(type("11", "数学", 4));
		mine.add(type("31", "政治", 7));
		SharedUtil.setLocalClass(activity, "class", mine);

		ArrayList<BookTypeBean> stored = SharedUtil.getLocalClass(activity, "class");
		assertEquals(3, stored.size());
		assertEquals("数学", stored.get(1).getName());
		assertEquals(4, stored.get(1).getNum());

		ArrayList<BookTypeBean> net = new ArrayList<BookTypeBean>();
		net.add(type("11", "数学", 6));
		net.add(type("21", "英语", 12));
		ArrayList<BookTypeBean> merged = SharedUtil.combine(net, stored);
		assertEquals(2, merged.size());
		assertEquals("21", merged.get(0).getId());
		assertEquals(2, merged.get(0).getRun_number());
		assertEquals(2, merged.get(1).getRun_number());

		activity.getSharedPreferences(SharedUtil.Circle_Class_Info, Context.MODE_PRIVATE).edit()
				.putString("class", "21,英语,10,s,b,#fff,英语;11,数学,x,s,b,#fff,数学;31,政治,7,s,b,#fff,政治").commit();
		ArrayList<BookTypeBean> broken = SharedUtil.getLocalClass(activity, "class");
		assertEquals(1, broken.size());
		assertEquals("英语", broken.get(0).getName());
	}

	@Test
	public void aLinkWithAQueryKeepsItsTextRange() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MixedBean p = SharedUtil.parseChapHtml(activity, "<body><p class=\"M-Art-P\">见<a class=\"M-Art-A\" "
				+ "href=\"http://read.learnsite.example/shidu?id=2002\">原文</a></p></body>", null).get(0);
		TextBean link = p.texts.get(0);
		assertEquals("见原文", p.content);
		assertEquals(1, link.start);
		assertEquals(3, link.end);
	}
}

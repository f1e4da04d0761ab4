/*
 * 文章编辑器页面脚本（核心）。ArticleEditor 调用 RE.*，结果经 window.do_question 回传。
 * 页面：标题区（.M-Art-View-Title，由 RE.innerTitle 放入）与正文（.M-Art-Content），正文可编辑。
 * index4.js 加上插入内容、图片、标题、保存；mutation.js 加上撤销与重做（mu）。
 */
var RE = {range: null, uid: 0};

RE.bridge = function () {
	return window.do_question;
};

RE.content = function () {
	return document.querySelector('.M-Art-Content') || document.body;
};

RE.newId = function (el, prefix) {
	if (!el.id || el.id == 'new') {
		el.id = prefix + new Date().getTime() + (RE.uid++);
	}
	return el.id;
};

RE.initChap = function () {
	document.execCommand('defaultParagraphSeparator', false, 'p');
	var c = RE.content();
	c.setAttribute('contenteditable', 'true');
	if (!c.firstElementChild) {
		c.innerHTML = '<p class="M-Art-P"><br></p>';
	}
	var list = document.querySelectorAll('img,a');
	for (var i = 0; i < list.length; i++) {
		RE.newId(list[i], list[i].nodeName == 'A' ? 'a' : 'img');
	}
	RE.logMedia();
	if (window.mu) {
		mu.start();
	}
	RE.bridge().initEnd();
	RE.report();
};

/** 保存用的 HTML：去掉注入的脚本、字体、标题背景按钮与可编辑属性 */
RE.cleanHtml = function () {
	var doc = document.documentElement.cloneNode(true);
	var rm = doc.querySelectorAll('script[src^="file:///android_asset/"],style[name="androidFont"],.Btn-Select-Template');
	for (var i = 0; i < rm.length; i++) {
		rm[i].parentNode.removeChild(rm[i]);
	}
	var ed = doc.querySelectorAll('[contenteditable]');
	for (var j = 0; j < ed.length; j++) {
		ed[j].removeAttribute('contenteditable');
	}
	return '<!DOCTYPE html>\n' + doc.outerHTML;
};

/** 光标所在段落 */
RE.block = function () {
	var sel = window.getSelection();
	if (!sel.rangeCount) {
		return null;
	}
	var c = RE.content();
	var n = sel.anchorNode;
	while (n && n != c && !(n.nodeType == 1 && /^(P|DIV|H[1-6]|LI|UL|BLOCKQUOTE)$/.test(n.nodeName))) {
		n = n.parentNode;
	}
	return n && n != c && c.contains(n) ? n : null;
};

/** 光标位置与正文高度、光标所在段落的样式、选中文字的位置 */
RE.report = function () {
	var b = RE.bridge();
	var sel = window.getSelection();
	var top = -1;
	var rect = null;
	if (sel.rangeCount) {
		rect = sel.getRangeAt(0).getBoundingClientRect();
		var n = sel.anchorNode;
		if (!rect.top && !rect.height && n) {
			rect = (n.nodeType == 1 ? n : n.parentNode).getBoundingClientRect();
		}
		top = Math.round(rect.top + window.scrollY);
	}
	b.selectionHeight(String(document.body.scrollHeight), String(top));
	var blk = RE.block();
	b.selectionChange(blk ? (blk.parentNode.nodeName == 'UL' ? 'M-Art-Ul ' : '') + blk.className : '');
	if (rect && !sel.isCollapsed) {
		b.slideEnd(String(Math.round(rect.top + window.scrollY)), String(Math.round(rect.bottom + window.scrollY)), 'true');
	}
};

RE.logMedia = function () {
	RE.bridge().logMediaCount(String(RE.content().querySelectorAll('img:not(.M-Art-Face),video,audio').length));
};

/** 光标不在正文时回到记下的位置，没有则到正文末尾 */
RE.focus = function () {
	var c = RE.content();
	var sel = window.getSelection();
	if (sel.rangeCount && c.contains(sel.anchorNode)) {
		return;
	}
	var r = RE.range;
	if (!r) {
		r = document.createRange();
		r.selectNodeContents(c);
		r.collapse(false);
	}
	c.focus();
	sel.removeAllRanges();
	sel.addRange(r);
};

/** 记下光标位置（弹出选择框之前） */
RE.backuprange = function () {
	var sel = window.getSelection();
	if (sel.rangeCount && RE.content().contains(sel.anchorNode)) {
		RE.range = sel.getRangeAt(0).cloneRange();
	}
	RE.report();
};

RE.execCommand = function (cmd, value) {
	RE.focus();
	document.execCommand(cmd, false, value || null);
	RE.report();
};

RE.toggle = function (cmd, on) {
	RE.focus();
	if (document.queryCommandState(cmd) != (on == '1')) {
		document.execCommand(cmd, false, null);
	}
};

RE.setFontBold = function (on) {
	RE.toggle('bold', on);
};

RE.setFontItalic = function (on) {
	RE.toggle('italic', on);
};

RE.setFontUnderLine = function (on) {
	RE.toggle('underline', on);
};

RE.setFontDecoration = function (on) {
	RE.toggle('strikeThrough', on);
};

/** 选中的文字包进 span */
RE.wrap = function (style, cls) {
	var sel = window.getSelection();
	if (!sel.rangeCount || sel.isCollapsed) {
		return;
	}
	var r = sel.getRangeAt(0);
	var span = document.createElement('span');
	if (style) {
		span.setAttribute('style', style);
	}
	if (cls) {
		span.className = cls;
	}
	span.appendChild(r.extractContents());
	r.insertNode(span);
	var nr = document.createRange();
	nr.selectNodeContents(span);
	sel.removeAllRanges();
	sel.addRange(nr);
};

RE.setFontSize = function (size) {
	RE.wrap('font-size:' + size, null);
};

RE.setFontColor = function (cls) {
	RE.wrap(null, cls);
};

RE.setFontFamily = function (family) {
	RE.wrap("font-family:'" + family + "'", null);
};

/** 页面上的字体（@font-face）换成给的一组 */
RE.injectFontFace = function (html) {
	var old = document.querySelectorAll('style[name="androidFont"]');
	for (var i = 0; i < old.length; i++) {
		old[i].parentNode.removeChild(old[i]);
	}
	document.head.insertAdjacentHTML('beforeend', html);
};

/** 段落样式：去掉 remove 匹配的类，加上 cls */
RE.setClass = function (remove, cls) {
	var b = RE.block();
	if (!b) {
		return;
	}
	var names = b.className.split(/\s+/).filter(function (n) {
		return n && !remove.test(n);
	});
	names.push(cls);
	b.className = names.join(' ');
	RE.report();
};

RE.setParagraphTitle = function (cls) {
	RE.setClass(/^M-Art-(P|H\d)$/, cls);
};

RE.setParagraphP = function () {
	RE.setClass(/^M-Art-(P|H\d)$/, 'M-Art-P');
};

RE.setParagraphAlign = function (cls) {
	RE.setClass(/^M-Art-Align/, cls);
};

/** 无序列表：光标所在段落进出列表 */
RE.setParagraphUnOrder = function () {
	RE.execCommand('insertUnorderedList');
	var b = RE.block();
	if (b && b.nodeName == 'LI' && b.parentNode.className.indexOf('M-Art-Ul') < 0) {
		b.parentNode.className = 'M-Art-Ul';
	}
};

RE.scrollToBottom = function () {
	window.scrollTo(0, document.body.scrollHeight);
	RE.bridge().scrolltoPosition(String(document.body.scrollHeight));
};

document.addEventListener('selectionchange', function () {
	var sel = window.getSelection();
	if (sel.rangeCount && RE.content().contains(sel.anchorNode)) {
		RE.range = sel.getRangeAt(0).cloneRange();
	}
	RE.report();
});

document.addEventListener('input', function () {
	RE.report();
});

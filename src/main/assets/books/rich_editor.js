/*
 * 章节编辑器页面脚本。RichEditor 调用 RE.* 与 mu.*，结果经 window.rich_editor 回传。
 * 页面：标题（.M-ChapTitle 或 .M-SectionTitle）与正文（.M-Content），均可编辑。
 */
var RE = {type: 'chap', origin: '', range: null, uid: 0, undos: 0, redos: 0};

var mu = {
	undo: function () {
		if (RE.undos > 0) {
			document.execCommand('undo', false, null);
			RE.undos--;
			RE.redos++;
		}
		RE.mutation();
	},
	redo: function () {
		if (RE.redos > 0) {
			document.execCommand('redo', false, null);
			RE.redos--;
			RE.undos++;
		}
		RE.mutation();
	}
};

RE.bridge = function () {
	return window.rich_editor;
};

RE.titleClass = function () {
	return RE.type == 'section' ? 'M-SectionTitle' : 'M-ChapTitle';
};

RE.title = function () {
	return document.querySelector('.' + RE.titleClass());
};

RE.content = function () {
	return document.querySelector('.M-Content') || document.body;
};

RE.newId = function (el, prefix) {
	if (!el.id) {
		el.id = prefix + new Date().getTime() + (RE.uid++);
	}
	return el.id;
};

RE.initChap = function (type, title) {
	if (type) {
		RE.type = type;
	}
	document.execCommand('defaultParagraphSeparator', false, 'p');
	var t = RE.title();
	if (t) {
		t.setAttribute('contenteditable', 'true');
		if (title) {
			t.textContent = title;
		}
	}
	RE.content().setAttribute('contenteditable', 'true');
	var list = document.querySelectorAll('img,a');
	for (var i = 0; i < list.length; i++) {
		RE.newId(list[i], list[i].nodeName == 'A' ? 'a' : 'img');
	}
	RE.origin = RE.cleanHtml();
	RE.logMedia();
	RE.report();
};

/** 保存用的 HTML：去掉注入的脚本、字体与可编辑属性 */
RE.cleanHtml = function () {
	var doc = document.documentElement.cloneNode(true);
	var rm = doc.querySelectorAll('script[src^="file:///android_asset/"],style[name="androidFont"]');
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
	while (n && n != c && !(n.nodeType == 1 && /^(P|DIV|H[1-6]|LI|BLOCKQUOTE)$/.test(n.nodeName))) {
		n = n.parentNode;
	}
	return n && n != c && c.contains(n) ? n : null;
};

/** 光标位置、正文高度、是否在正文中 */
RE.report = function () {
	var b = RE.bridge();
	if (!b) {
		return;
	}
	var top = -1;
	var sel = window.getSelection();
	if (sel.rangeCount) {
		var r = sel.getRangeAt(0).getBoundingClientRect();
		var n = sel.anchorNode;
		if (!r.top && !r.height && n) {
			r = (n.nodeType == 1 ? n : n.parentNode).getBoundingClientRect();
		}
		top = Math.round(r.top + window.scrollY);
	}
	b.selectionHeight(String(top), String(document.body.scrollHeight));
	b.selectionChange(String(RE.block() != null));
};

RE.mutation = function () {
	var b = RE.bridge();
	if (b) {
		b.checkMutation(String(RE.undos > 0), String(RE.redos > 0));
	}
};

RE.logMedia = function () {
	var b = RE.bridge();
	if (b) {
		b.logMediaCount(String(RE.content().querySelectorAll('img:not(.M-Art-Face):not(.M-Art-Symbol),video,audio').length));
	}
};

/** 光标不在正文时回到上次的位置，没有则到正文末尾 */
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

RE.execCommand = function (cmd, value) {
	RE.focus();
	document.execCommand(cmd, false, value || null);
	RE.mutation();
};

RE.insertHTML = function (html) {
	RE.focus();
	var before = document.body.innerHTML;
	try {
		document.execCommand('insertHTML', false, html);
	} catch (e) {
	}
	if (document.body.innerHTML == before) {
		/* 不会 insertHTML 的浏览器：在光标处放入 */
		var r = window.getSelection().getRangeAt(0);
		var f = r.createContextualFragment(html), last = f.lastChild;
		r.deleteContents();
		r.insertNode(f);
		if (last) {
			r.setStartAfter(last);
			r.collapse(true);
		}
	}
	RE.mutation();
	RE.logMedia();
};

RE.addHTML = function (html, type) {
	RE.insertHTML(html);
};

RE.toggle = function (cmd, on) {
	if (document.queryCommandState(cmd) != (on == '1')) {
		document.execCommand(cmd, false, null);
	}
	RE.mutation();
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
	RE.mutation();
};

RE.setFontSize = function (size) {
	RE.wrap('font-size:' + size, null);
};

RE.setFontColor = function (cls) {
	RE.wrap(null, cls);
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

RE.updateImage = function (tag, src) {
	var e = document.getElementById(tag);
	if (e && e.nodeName != 'IMG') {
		e = e.querySelector('img');
	}
	if (e) {
		e.setAttribute('src', src);
	}
};

RE.updateMask = RE.updateImage;

RE.localImages = function (local) {
	var out = [];
	var list = document.querySelectorAll('img');
	for (var i = 0; i < list.length; i++) {
		if (list[i].getAttribute('src') == local) {
			out.push(list[i]);
		}
	}
	return out;
};

RE.uploadProgress = function (local, progress) {
	RE.localImages(local).forEach(function (img) {
		img.style.opacity = 0.5 + parseInt(progress, 10) / 200;
	});
};

/** 上传完成：本地地址换成服务器地址 */
RE.replaceImage = function (local, url, width, height) {
	RE.localImages(local).forEach(function (img) {
		img.setAttribute('src', url);
		img.style.opacity = '';
	});
};

RE.uploadFalse = function (local) {
	RE.localImages(local).forEach(function (img) {
		img.style.opacity = '';
	});
};

RE.updateLink = function (tag, url, title) {
	var a = document.getElementById(tag);
	if (a) {
		a.setAttribute('href', url);
		a.setAttribute('title', title);
		a.textContent = title || url;
	}
};

RE.updateImport = function (id, html) {
	var e = document.getElementById(id);
	if (e) {
		e.outerHTML = html.replace(/&quote/g, "'").replace(/&comma/g, ',');
	}
};

/** 换标题模板，保留标题文字 */
RE.changeTitleMode = function (html) {
	var cls = RE.titleClass();
	var old = document.querySelector('.' + cls + '-Temp');
	var box = document.createElement('div');
	box.innerHTML = html;
	var temp = box.firstElementChild;
	if (!old || !temp) {
		return;
	}
	var text = RE.title() ? RE.title().textContent : '';
	var t = temp.querySelector('.' + cls);
	if (!t) {
		t = document.createElement('div');
		t.className = cls;
		temp.appendChild(t);
	}
	t.textContent = text;
	t.setAttribute('contenteditable', 'true');
	old.parentNode.replaceChild(temp, old);
};

/** 点击正文下方空白处时光标到末尾 */
RE.bottomClick = function (x, y) {
	var c = RE.content();
	if (parseFloat(y) > c.getBoundingClientRect().bottom) {
		RE.range = null;
		window.getSelection().removeAllRanges();
		RE.focus();
	}
};

RE.getPreViewHtml = function () {
	RE.bridge().onHtmlGet(RE.cleanHtml());
};

RE.saveHtml = function () {
	var html = RE.cleanHtml();
	var imgs = '', audios = '', videos = '';
	var list = document.body.querySelectorAll('img,audio,video');
	for (var i = 0; i < list.length; i++) {
		var src = list[i].getAttribute('src');
		if (!src) {
			continue;
		}
		if (list[i].nodeName == 'IMG') {
			imgs += src + ';';
		} else if (list[i].nodeName == 'AUDIO') {
			audios += src + ';';
		} else {
			videos += src + ',' + (list[i].getAttribute('poster') || '') + ';';
		}
	}
	RE.origin = html;
	RE.bridge().saveHtml(html, imgs, audios, videos, RE.title() ? RE.title().textContent : '');
};

RE.checkEdit = function () {
	RE.bridge().editCheck(String(RE.cleanHtml() != RE.origin));
};

document.addEventListener('selectionchange', function () {
	var sel = window.getSelection();
	if (sel.rangeCount && RE.content().contains(sel.anchorNode)) {
		RE.range = sel.getRangeAt(0).cloneRange();
	}
	RE.report();
});

document.addEventListener('input', function (e) {
	if (!e.inputType || e.inputType.indexOf('history') != 0) {
		RE.undos++;
		RE.redos = 0;
	}
	RE.mutation();
	RE.report();
});

document.addEventListener('click', function (e) {
	var t = e.target;
	var b = RE.bridge();
	if (t.nodeName == 'IMG' && !/M-Art-(Face|Symbol)/.test(t.className)) {
		var id = RE.newId(t, 'img');
		if (/Mask/i.test(t.className)) {
			var r = t.getBoundingClientRect();
			b.maskClick(id, t.getAttribute('src'), String(Math.round(r.width)), String(Math.round(r.height)),
					String(Math.round(r.top + window.scrollY)), String(Math.round(r.left)));
		} else {
			b.imageModify(id, t.getAttribute('src'));
		}
		return;
	}
	var a = t.closest ? t.closest('a') : null;
	if (a) {
		e.preventDefault();
		b.hrefClick(RE.newId(a, 'a'), a.getAttribute('href'), a.textContent);
	}
});

/** 按住图片时外层不滑动 */
document.addEventListener('touchstart', function (e) {
	if (e.target.nodeName == 'IMG') {
		RE.bridge().scrollSwitch('true');
	}
});

document.addEventListener('touchend', function (e) {
	if (e.target.nodeName == 'IMG') {
		RE.bridge().scrollSwitch('false');
	}
});

/** 粘贴：标题中只插入文字，正文中按行成段（RichEditor 转为段落后插入） */
document.addEventListener('paste', function (e) {
	var text = e.clipboardData ? e.clipboardData.getData('text/plain') : '';
	if (!text) {
		return;
	}
	e.preventDefault();
	var t = RE.title();
	var sel = window.getSelection();
	if (t && sel.rangeCount && t.contains(sel.anchorNode)) {
		document.execCommand('insertText', false, text.replace(/\s*\n\s*/g, ' '));
	} else {
		RE.bridge().pasteText(text);
	}
});

/*
 * 文章编辑器页面脚本（内容）：插入文字、段落与图片，图片上传进度，标题区，点击，粘贴，预览与保存。
 * 需先载入 article_editor.js（RE 与 do_question 桥）。
 */
RE.afterInsert = function () {
	var list = RE.content().querySelectorAll('img,a');
	for (var i = 0; i < list.length; i++) {
		RE.newId(list[i], list[i].nodeName == 'A' ? 'a' : 'img');
	}
	var groups = RE.content().querySelectorAll('[id="new"]');
	for (var j = 0; j < groups.length; j++) {
		RE.newId(groups[j], 'group');
	}
	RE.logMedia();
	RE.report();
};

RE.insertHTML = function (html) {
	RE.focus();
	document.execCommand('insertHTML', false, html);
	RE.afterInsert();
};

/** 插入整段内容（粘贴、网页引用、图文、音视频）：放在光标所在段落之后 */
RE.addHTML = function (html, type) {
	RE.focus();
	var b = RE.block();
	var box = document.createElement('div');
	box.innerHTML = html;
	var c = RE.content();
	var after = b;
	while (box.firstChild) {
		var n = box.firstChild;
		if (after && after.parentNode) {
			after.parentNode.insertBefore(n, after.nextSibling);
		} else {
			c.appendChild(n);
		}
		after = n;
	}
	if (type != 'paste' && (!after || !after.nextSibling)) {
		var p = document.createElement('p');
		p.className = 'M-Art-P';
		p.innerHTML = '<br>';
		c.appendChild(p);
	}
	RE.afterInsert();
};

RE.insertTEXT = function (text) {
	RE.focus();
	document.execCommand('insertText', false, text);
	RE.report();
};

/** 插入本地图片并开始上传 */
RE.addImage = function (html) {
	RE.addHTML(html, 'image');
	var list = RE.content().querySelectorAll('img[src^="file://"]');
	for (var i = 0; i < list.length; i++) {
		if (!list[i].getAttribute('uploading')) {
			list[i].setAttribute('uploading', '1');
			list[i].style.opacity = 0.5;
			RE.bridge().imageUpLoad(list[i].getAttribute('src'));
		}
	}
};

RE.imagesBySrc = function (src) {
	var out = [];
	var list = document.querySelectorAll('img');
	for (var i = 0; i < list.length; i++) {
		if (list[i].getAttribute('src') == src) {
			out.push(list[i]);
		}
	}
	return out;
};

RE.deleteImage = function (src) {
	RE.imagesBySrc(src).forEach(function (img) {
		var g = img.closest('.M-Art-ImgGroup') || img;
		g.parentNode.removeChild(g);
	});
	RE.logMedia();
};

RE.uploadProgress = function (src, progress) {
	RE.imagesBySrc(src).forEach(function (img) {
		img.style.opacity = 0.5 + parseInt(progress, 10) / 200;
	});
};

/** 上传完成：本地地址换成服务器地址 */
RE.replaceImage = function (src, url, width, height) {
	RE.imagesBySrc(src).forEach(function (img) {
		img.setAttribute('src', url);
		img.removeAttribute('uploading');
		img.style.opacity = '';
		var g = img.closest('.M-Art-ImgGroup');
		if (g) {
			g.removeAttribute('preimage');
		}
	});
};

RE.uploadFalse = function (src) {
	RE.imagesBySrc(src).forEach(function (img) {
		img.removeAttribute('uploading');
		img.style.opacity = '';
	});
	RE.bridge().alert('提示', '图片上传失败');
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

/** 标题区：放到正文之前，标题文字可编辑 */
RE.innerTitle = function (html) {
	var old = document.querySelector('.M-Art-View-Title');
	var box = document.createElement('div');
	box.innerHTML = html;
	var t = box.firstElementChild;
	if (old) {
		old.parentNode.replaceChild(t, old);
	} else {
		var c = RE.content();
		c.parentNode.insertBefore(t, c);
	}
	var title = t.querySelector('.M-Art-Title');
	if (title) {
		title.setAttribute('contenteditable', 'true');
	}
};

/** 换标题背景，保留标题文字 */
RE.updateTitle = function (html) {
	var view = document.querySelector('.M-Art-View-Title');
	if (!view) {
		return;
	}
	var oldTitle = view.querySelector('.M-Art-Title');
	var text = oldTitle ? oldTitle.textContent : '';
	var head = view.querySelector('.M-Art-Head');
	var box = document.createElement('div');
	box.innerHTML = html.replace('{BookName}', '');
	var nh = box.firstElementChild;
	if (head) {
		head.parentNode.replaceChild(nh, head);
	} else {
		view.insertBefore(nh, view.firstChild);
	}
	var t = nh.querySelector('.M-Art-Title');
	if (t) {
		t.textContent = text;
		t.setAttribute('contenteditable', 'true');
	}
};

/** 点击正文下方空白处：光标到末尾，收起底部工具 */
RE.bottomClick = function (x, y) {
	var c = RE.content();
	if (parseFloat(y) + window.scrollY > c.getBoundingClientRect().bottom + window.scrollY) {
		RE.range = null;
		window.getSelection().removeAllRanges();
		RE.focus();
		RE.bridge().onBottomClick();
	}
};

RE.titleText = function () {
	var t = document.querySelector('.M-Art-Title');
	return t ? t.textContent.trim() : '';
};

RE.getPreViewHtml = function () {
	RE.bridge().onHtmlGet(RE.cleanHtml());
};

/** 保存：页面、标题文字、图片/音频/视频地址（以;分隔）、摘要（正文前100字）、标题区 */
RE.saveHtml = function () {
	var imgs = '', audios = '', videos = '';
	var list = RE.content().querySelectorAll('img:not(.M-Art-Face):not(.M-Art-Symbol),audio,video');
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
			videos += src + ';';
		}
	}
	var summary = RE.content().textContent.replace(/\s+/g, ' ').trim().substring(0, 100);
	var titleHtml = '';
	var head = document.querySelector('.M-Art-View-Title .M-Art-Head');
	if (head) {
		var h = head.cloneNode(true);
		var t = h.querySelector('.M-Art-Title');
		if (t) {
			t.removeAttribute('contenteditable');
		}
		titleHtml = h.outerHTML;
	}
	RE.bridge().saveHtml(RE.cleanHtml(), RE.titleText(), imgs, audios, videos, summary, titleHtml);
};

document.addEventListener('click', function (e) {
	var t = e.target;
	var b = RE.bridge();
	if (t.closest('.Btn-Select-Template')) {
		b.selectTitle();
		return;
	}
	var imp = t.closest('.M-Art-Import');
	if (imp) {
		b.editImport(RE.newId(imp, 'import'), imp.outerHTML);
		return;
	}
	if (t.nodeName == 'IMG' && !/M-Art-(Face|Symbol)/.test(t.className)) {
		var id = RE.newId(t, 'img');
		if (/Mask/i.test(t.className)) {
			var r = t.getBoundingClientRect();
			b.maskClick(id, t.getAttribute('src'), String(Math.round(r.top + window.scrollY)),
					String(Math.round(r.left)), String(Math.round(r.width)), String(Math.round(r.height)));
		} else {
			b.imageModify(id, t.getAttribute('src'));
		}
		return;
	}
	var a = t.closest('a');
	if (a) {
		e.preventDefault();
		b.hrefClick(RE.newId(a, 'a'), a.getAttribute('href'), a.textContent);
	}
});

/** 粘贴：标题中只插入文字，正文中由 Java 读剪贴板后插入 */
document.addEventListener('paste', function (e) {
	e.preventDefault();
	var t = document.querySelector('.M-Art-Title');
	var sel = window.getSelection();
	if (t && sel.rangeCount && t.contains(sel.anchorNode)) {
		var text = e.clipboardData ? e.clipboardData.getData('text/plain') : '';
		document.execCommand('insertText', false, text.replace(/\s*\n\s*/g, ' '));
	} else {
		RE.backuprange();
		RE.bridge().pasteContent();
	}
});

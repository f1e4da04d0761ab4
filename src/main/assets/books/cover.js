/*
 * 封面编辑页脚本（BookCoverHtmlActivity 以 javascript: 调用这里的函数，结果经 window.do_question 回传）。
 * 封面：.M-EbookMaker-Cover 中的文字块 .M-EbookMaker-NewTxt（书名 .M-EbookMaker-BookName、
 * 作者 .M-EbookMaker-Author）与图片块 .M-EbookMaker-NewImg；背景为封面的 background-image。
 * 文字与图片点按后交给原生的拖放编辑层，改完由 showText/showImage/showMask 写回。
 */
var current = null;

function setWebScale(transform, scale) {
	AL.scale = parseFloat(scale) || 1;
	AL.cover().style.transform = transform;
	AL.cover().style.webkitTransform = transform;
}

function bindText(el) {
	AL.id(el, 'text');
	AL.onTap(el, function () {
		current = this;
		var s = window.getComputedStyle(this), b = AL.box(this);
		AL.bridge().textClick(this.id, b.top, b.left, b.width, b.height, s.textAlign, Math.round(parseFloat(s.fontSize)) + 'px',
			s.color, s.fontWeight, s.writingMode || 'horizontal-tb', this.innerText, AL.rotate(this));
	});
}

function bindImage(el) {
	AL.id(el, 'image');
	AL.onTap(el, function () {
		current = this;
		var img = this.querySelector('img'), b = AL.box(this);
		if (this.classList.contains('M-EbookMaker-Mask')) {
			AL.bridge().maskClick(this.id, img ? img.src : '', this.style.backgroundImage.replace(/^url\(["']?|["']?\)$/g, ''),
				b.top, b.left, b.width, b.height, AL.rotate(this));
		} else {
			AL.bridge().imageClick(this.id, img ? img.src : '', b.top, b.left, b.width, b.height, AL.rotate(this));
		}
	});
}

function imageList() {
	var list = '', imgs = AL.cover().getElementsByTagName('img');
	for (var i = 0; i < imgs.length; i++) {
		list += imgs[i].getAttribute('src') + ';';
	}
	var bg = AL.cover().style.backgroundImage.replace(/^url\(["']?|["']?\)$/g, '');
	return bg && bg != 'none' ? list + bg + ';' : list;
}

function loadCover() {
	var texts = AL.cover().querySelectorAll('.M-EbookMaker-NewTxt');
	for (var i = 0; i < texts.length; i++) {
		bindText(texts[i]);
	}
	var imgs = AL.cover().querySelectorAll('.M-EbookMaker-NewImg');
	for (var j = 0; j < imgs.length; j++) {
		bindImage(imgs[j]);
	}
	var remote = imageList().split(';').filter(function (s) { return /^https?:/.test(s); });
	AL.bridge().imageCheck(remote.length ? remote.join(';') + ';' : '');
	AL.bridge().updateBookName(AL.text('.M-EbookMaker-BookName'), AL.text('.M-EbookMaker-Author'));
	AL.bridge().loadEnd();
}

function updateBookName(bookName, authorName) {
	AL.setText('.M-EbookMaker-BookName', bookName);
	AL.setText('.M-EbookMaker-Author', authorName);
}

function getBookName() {
	AL.bridge().updateBookName(AL.text('.M-EbookMaker-BookName'), AL.text('.M-EbookMaker-Author'));
}

function add(html, bind) {
	var holder = document.createElement('div');
	holder.innerHTML = html;
	var el = holder.firstElementChild;
	el.style.top = '40%';
	el.style.left = '20%';
	AL.cover().appendChild(el);
	bind(el);
	AL.edited = true;
	return el;
}

function insertText(html) {
	add(html, bindText);
}

function insertImage(src) {
	add('<div class="M-EbookMaker-NewImg"><img class="M-EbookMaker-Img" src="' + src + '"/></div>', bindImage);
}

function insertMap(src) {
	AL.cover().style.backgroundImage = 'url(' + src + ')';
	AL.cover().style.backgroundRepeat = 'repeat';
	AL.edited = true;
}

function replaceBackground(src) {
	AL.cover().style.backgroundImage = 'url(' + src + ')';
	AL.cover().style.backgroundSize = 'cover';
	AL.edited = true;
}

function imageReplace(id, src) {
	var img = document.querySelector('#' + id + ' img');
	if (img) {
		img.src = src;
		AL.edited = true;
	}
}

function isDefaultCover() {
	var bg = AL.cover().style.backgroundImage;
	AL.bridge().isDefaultCover(String(!bg || bg == 'none'));
}

function defaultCover() {
	AL.cover().style.backgroundImage = 'none';
	AL.cover().style.backgroundColor = AL.cover().getAttribute('data-default-bg') || '';
	AL.edited = true;
}

function hideWebEdit() {
	current = null;
	AL.bridge().hideBottom();
}

function hideEditor(id) {
	var el = document.getElementById(id);
	if (el) {
		el.style.visibility = 'hidden';
	}
}

function place(el, top, left, width, height, rotate) {
	el.style.top = top + 'px';
	el.style.left = left + 'px';
	el.style.width = width + 'px';
	el.style.height = height + 'px';
	el.style.transform = 'rotate(' + rotate + 'deg)';
	el.style.visibility = 'visible';
	AL.edited = true;
}

function showText(id, top, left, width, height, rotate, align, size, color, weight, mode, text) {
	var el = document.getElementById(id);
	if (!el) {
		return;
	}
	place(el, top, left, width, height, rotate);
	el.style.textAlign = align;
	el.style.fontSize = size;
	el.style.color = color;
	el.style.fontWeight = weight;
	el.style.writingMode = mode;
	(el.querySelector('.M-EbookMaker-Text') || el).innerHTML = text;
}

function showImage(id, top, left, width, height, rotate, src) {
	var el = document.getElementById(id);
	if (el) {
		place(el, top, left, width, height, rotate);
		var img = el.querySelector('img');
		if (img) {
			img.src = src;
		}
	}
}

function showMask(id, top, left, width, height, rotate, src) {
	var el = document.getElementById(id);
	if (el) {
		place(el, top, left, width, height, rotate);
		el.style.backgroundImage = 'url(' + src + ')';
	}
}

function deleteEditor(id) {
	var el = document.getElementById(id);
	if (el) {
		el.parentNode.removeChild(el);
		AL.edited = true;
	}
}

function editTextStyle(name, value) {
	if (current) {
		current.style[name.replace(/-(\w)/g, function (m, c) { return c.toUpperCase(); })] = value;
		AL.edited = true;
	}
}

function editTextAlign(command) {
	editTextStyle('text-align', {justifyLeft: 'left', justifyCenter: 'center', justifyRight: 'right'}[command]);
}

function editWritingmode(mode) {
	editTextStyle('writing-mode', mode);
}

function checkEdit() {
	AL.bridge().htmlChange(String(AL.edited));
}

/* 交回整页（去掉本脚本）、要上传的本地图片、书名与作者 */
function showYuanma() {
	current = null;
	var html = '<!DOCTYPE html>\n' + document.documentElement.outerHTML;
	var local = imageList().split(';').filter(function (s) { return s.indexOf('file://') == 0; });
	AL.bridge().saveHtml(html, local.length ? local.join(';') + ';' : '', AL.text('.M-EbookMaker-BookName'),
		AL.text('.M-EbookMaker-Author'));
	AL.edited = false;
}

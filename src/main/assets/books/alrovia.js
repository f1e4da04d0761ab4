/*
 * 封面编辑页的公用部分：与 BookCoverHtmlActivity 的桥（window.do_question）、元素编号、
 * 元素的位置与样式读取，以及点按（click）。
 */
var AL = {uid: 0, edited: false, scale: 1};

AL.bridge = function () {
	return window.do_question;
};

AL.cover = function () {
	return document.querySelector('.M-EbookMaker-Cover') || document.body;
};

AL.id = function (el, prefix) {
	if (!el.id) {
		el.id = prefix + new Date().getTime() + (AL.uid++);
	}
	return el.id;
};

/* 元素在封面中的位置与大小（页面像素，未缩放） */
AL.box = function (el) {
	return {top: String(el.offsetTop), left: String(el.offsetLeft), width: String(el.offsetWidth),
		height: String(el.offsetHeight)};
};

AL.rotate = function (el) {
	var m = /rotate\((-?[\d.]+)deg\)/.exec(el.style.transform || '');
	return m ? m[1] : '0';
};

AL.onTap = function (el, fn) {
	el.addEventListener('click', function () { fn.call(el); });
};

AL.text = function (sel) {
	var el = document.querySelector(sel + ' .M-EbookMaker-Text');
	return el ? el.textContent.replace(/\n/g, '').trim() : '';
};

AL.setText = function (sel, value) {
	var el = document.querySelector(sel + ' .M-EbookMaker-Text');
	if (el && value !== undefined && value !== null) {
		el.textContent = value;
	}
};

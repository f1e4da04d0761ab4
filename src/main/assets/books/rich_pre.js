/*
 * 预览页脚本：init() 把编辑时的页面变成只读，去掉标题背景按钮与上传中的标记，图片按屏宽缩放，
 * 链接不在预览中打开。
 */
function init() {
	var i;
	var ed = document.querySelectorAll('[contenteditable]');
	for (i = 0; i < ed.length; i++) {
		ed[i].setAttribute('contenteditable', 'false');
	}
	var btn = document.querySelectorAll('.Btn-Select-Template');
	for (i = 0; i < btn.length; i++) {
		btn[i].parentNode.removeChild(btn[i]);
	}
	var imgs = document.querySelectorAll('img');
	for (i = 0; i < imgs.length; i++) {
		imgs[i].removeAttribute('uploading');
		imgs[i].style.opacity = '';
		imgs[i].style.maxWidth = '100%';
		imgs[i].style.height = 'auto';
	}
	var links = document.querySelectorAll('a');
	for (i = 0; i < links.length; i++) {
		links[i].addEventListener('click', function (e) {
			e.preventDefault();
		});
	}
}

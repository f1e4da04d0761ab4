/*
 * The page script of a chapter's preview (EpubReaderPreView puts it in place of read/read.js):
 * the part of RD.* that EpubPreviewItem calls - the chapter's body, the page size, images,
 * audio and video - answering through the bridge "do_question". The preview has no notes,
 * search or read-aloud.
 */
var RD = (function () {
	var width = window.innerWidth, height = window.innerHeight;

	function bridge(name) {
		var b = window.do_question, args = [];
		for (var i = 1; i < arguments.length; i++) {
			args.push(String(arguments[i]));
		}
		if (b && typeof b[name] === 'function') {
			b[name].apply(b, args);
		}
	}

	function each(tag, fn) {
		var list = document.getElementsByTagName(tag);
		for (var i = 0; i < list.length; i++) {
			fn(list[i]);
		}
	}

	document.addEventListener('click', function (e) {
		var t = e.target;
		if (t.tagName === 'IMG') {
			bridge('imageClick', t.getAttribute('src'));
			e.preventDefault();
		} else if (t.closest && t.closest('a[href]')) {
			bridge('hrefClick', t.closest('a[href]').getAttribute('href'));
			e.preventDefault();
		}
	}, true);

	return {
		initChap: function (w, h, theme) {
			width = parseFloat(w) / (window.devicePixelRatio || 1);
			height = parseFloat(h) / (window.devicePixelRatio || 1);
			document.body.style.margin = '0';
		},
		initCover: function (w, h) {
			RD.initChap(w, h, 0);
			each('img', function (img) {
				img.style.width = width + 'px';
				img.style.height = height + 'px';
			});
		},
		setChapNew: function (html) {
			var div = document.getElementById('rd_content');
			if (!div) {
				div = document.createElement('div');
				div.id = 'rd_content';
				document.body.innerHTML = '';
				document.body.appendChild(div);
			}
			div.innerHTML = html.replace(/&quote/g, "'").replace(/&comma/g, ',');
			bridge('logHeight', '0', div.scrollHeight);
			bridge('setChapEndNew');
		},
		replaceImageUrl: function (src, dst) {
			each('img', function (img) {
				if (img.getAttribute('src') === src) {
					img.setAttribute('src', dst);
				}
			});
		},
		showWebVideo: function () {
			each('video', function (v) { v.style.display = 'block'; });
		},
		showWebAudio: function () {
			each('audio', function (a) { a.style.display = 'block'; });
		},
		/** No selection in a preview. */
		onLongClickNew: function (px, py) {
		}
	};
})();

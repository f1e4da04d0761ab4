/*
 * The online reader's page script (RD.*): EpubReaderItem puts a chapter's body into the page
 * with RD.setChapNew and then drives it (pages, themes, text size, search, selections and notes,
 * read-aloud, media); the page answers through the bridge "do_question". Sizes and places are in
 * CSS pixels, which are the app's density-independent pixels. Paragraphs are the chapter's block
 * elements, numbered from 0 in document order; a place in a paragraph is a character offset of
 * its text.
 */
var RD = (function () {
	var BLOCKS = 'p,h1,h2,h3,h4,h5,h6,li,pre,blockquote,dd,dt,td,th';
	var width = window.innerWidth, height = window.innerHeight;
	var transition = 0; // 0: one long page scrolled down; above 0: pages side by side
	var selection = null; // {startP, start, endP, end}
	var speaking = -1;
	var listening = false; // the chapter page's click and touch listeners are on

	function bridge(name) {
		var b = window.do_question, args = [];
		for (var i = 1; i < arguments.length; i++) {
			args.push(String(arguments[i]));
		}
		if (b && typeof b[name] === 'function') {
			b[name].apply(b, args);
		}
	}

	function content() {
		return document.getElementById('rd_content') || document.body;
	}

	function paragraphs() {
		var all = content().querySelectorAll(BLOCKS), list = [];
		for (var i = 0; i < all.length; i++) {
			if (!all[i].querySelector(BLOCKS)) {
				list.push(all[i]);
			}
		}
		return list;
	}

	function totalWidth() {
		return Math.max(width, content().scrollWidth);
	}

	function totalHeight() {
		return Math.max(height, content().scrollHeight);
	}

	function layout() {
		var c = content().style;
		document.body.style.margin = '0';
		if (transition > 0) {
			c.height = height + 'px';
			c.columnWidth = width + 'px';
			c.webkitColumnWidth = width + 'px';
			c.columnGap = '0px';
			c.webkitColumnGap = '0px';
		} else {
			c.height = 'auto';
			c.columnWidth = 'auto';
			c.webkitColumnWidth = 'auto';
		}
	}

	/** Hands the reader paragraph p to read aloud, or tells it that the chapter has no more (it goes on with the next). */
	function speakFrom(p) {
		var ps = paragraphs();
		if (ps[p]) {
			bridge('findSpeakingContent', p, ps[p].textContent);
		} else {
			bridge('FindSpeakingResult', 0);
		}
	}

	function scrollPos() {
		return transition > 0 ? window.scrollX : window.scrollY;
	}

	function reportScroll() {
		bridge('updateAll', scrollPos(), transition > 0 ? totalWidth() : totalHeight());
	}

	/** Text node and offset at character offset {@code offset} of the element's text. */
	function locate(el, offset) {
		var walker = document.createTreeWalker(el, NodeFilter.SHOW_TEXT, null, false), node, last = null;
		while ((node = walker.nextNode())) {
			if (offset <= node.length) {
				return { node: node, offset: offset };
			}
			offset -= node.length;
			last = node;
		}
		return last ? { node: last, offset: last.length } : { node: el, offset: 0 };
	}

	/** Character offset of (node, offset) in the element's text. */
	function offsetIn(el, node, offset) {
		var walker = document.createTreeWalker(el, NodeFilter.SHOW_TEXT, null, false), n, sum = 0;
		while ((n = walker.nextNode())) {
			if (n === node) {
				return sum + offset;
			}
			sum += n.length;
		}
		return sum;
	}

	function rangeOf(startP, start, endP, end) {
		var ps = paragraphs(), r = document.createRange();
		if (!ps[startP] || !ps[endP]) {
			return null;
		}
		var a = locate(ps[startP], start), b = locate(ps[endP], end);
		r.setStart(a.node, a.offset);
		r.setEnd(b.node, b.offset);
		return r;
	}

	function paragraphOf(node) {
		var ps = paragraphs();
		for (var i = 0; i < ps.length; i++) {
			if (ps[i] === node || ps[i].contains(node)) {
				return i;
			}
		}
		return -1;
	}

	/** Wraps the text of the range in spans of the class (one span per text node). */
	function wrap(range, cls, id, color) {
		var walker = document.createTreeWalker(range.commonAncestorContainer.nodeType === 3
				? range.commonAncestorContainer.parentNode : range.commonAncestorContainer, NodeFilter.SHOW_TEXT, null, false);
		var nodes = [], n, inside = false;
		while ((n = walker.nextNode())) {
			inside = inside || n === range.startContainer;
			if (inside) {
				nodes.push(n);
			}
			if (n === range.endContainer) {
				break;
			}
		}
		nodes.forEach(function (node) {
			var from = node === range.startContainer ? range.startOffset : 0;
			var to = node === range.endContainer ? range.endOffset : node.length;
			if (to <= from) {
				return;
			}
			var mid = node.splitText(from);
			mid.splitText(to - from);
			var span = document.createElement('span');
			span.className = cls;
			if (id) {
				span.setAttribute('data-id', id);
			}
			if (color) {
				span.style.backgroundColor = color;
			}
			mid.parentNode.replaceChild(span, mid);
			span.appendChild(mid);
		});
	}

	function unwrap(selector) {
		var spans = content().querySelectorAll(selector);
		for (var i = 0; i < spans.length; i++) {
			var s = spans[i], parent = s.parentNode;
			while (s.firstChild) {
				parent.insertBefore(s.firstChild, s);
			}
			parent.removeChild(s);
			parent.normalize();
		}
	}

	function rectOf(range) {
		var r = range.getBoundingClientRect();
		return { left: r.left, top: r.top, right: r.right, bottom: r.bottom };
	}

	function scrollToElement(el) {
		if (!el) {
			return;
		}
		var r = el.getBoundingClientRect();
		if (transition > 0) {
			window.scrollTo(Math.floor((window.scrollX + r.left) / width) * width, 0);
		} else {
			window.scrollTo(0, Math.max(0, window.scrollY + r.top - 10));
		}
		reportScroll();
	}

	function noteColor(index) {
		var colors = ['#ffe066', '#ff9999', '#99cc99', '#99ccff', '#cc99ff', '#ffcc99'];
		return colors[Math.abs(parseInt(index, 10) || 0) % colors.length];
	}

	function clicks() {
		if (listening) {
			return;
		}
		listening = true;
		document.addEventListener('click', function (e) {
			var t = e.target;
			if (t.tagName === 'IMG') {
				bridge('imageClick', t.getAttribute('src'));
				e.preventDefault();
			} else if (t.closest && t.closest('a[href]')) {
				bridge('hrefClick', t.closest('a[href]').getAttribute('href'));
				e.preventDefault();
			} else if (t.closest && t.closest('span.rd_note')) {
				var span = t.closest('span.rd_note'), b = span.getBoundingClientRect();
				bridge('showSelectionWindow', span.getAttribute('data-id'), b.left, b.top, b.right, b.bottom);
			}
		}, true);
		document.addEventListener('touchstart', function (e) { // a touch the page takes (not the reader's tap on its text)
			if (e.target.closest && e.target.closest('img,a[href],span.rd_note')) {
				bridge('webTouch', '1');
			}
		}, true);
		document.addEventListener('touchend', function () { bridge('webTouchEnd', '1'); }, true);
	}

	return {
		initChap: function (w, h, theme) {
			width = parseFloat(w) / (window.devicePixelRatio || 1);
			height = parseFloat(h) / (window.devicePixelRatio || 1);
			RD.setThemeMode(theme, theme == '1' ? '1' : '0');
		},
		initCover: function (w, h) {
			width = parseFloat(w) / (window.devicePixelRatio || 1);
			height = parseFloat(h) / (window.devicePixelRatio || 1);
			var imgs = document.getElementsByTagName('img');
			for (var i = 0; i < imgs.length; i++) {
				imgs[i].style.width = width + 'px';
				imgs[i].style.height = height + 'px';
			}
		},
		resetOrientation: function (w, h) {
			width = parseFloat(w);
			height = parseFloat(h);
			layout();
			bridge('scrollEnd', totalWidth(), totalHeight());
		},
		resetCover: function (w, h) {
			RD.initCover(parseFloat(w) * (window.devicePixelRatio || 1), parseFloat(h) * (window.devicePixelRatio || 1));
		},
		setChapNew: function (html, percent, pageTransition, isRange, isAlign, season, border) {
			transition = parseInt(pageTransition, 10) || 0;
			var div = document.getElementById('rd_content');
			if (!div) {
				div = document.createElement('div');
				div.id = 'rd_content';
				document.body.innerHTML = '';
				document.body.appendChild(div);
			}
			clicks();
			div.innerHTML = html;
			if (isAlign == '1' || isAlign == 'true') {
				div.style.textAlign = 'justify';
			}
			layout();
			bridge('setChapEndNew', totalWidth(), totalHeight());
			bridge('jsEnd');
			RD.displayImageAgain(); // the chapter's pictures, fetched and put in place as files
		},
		gotoPercent: function (percent, pageTransition) {
			transition = parseInt(pageTransition, 10) || transition;
			var p = Math.min(1, Math.max(0, parseFloat(percent) || 0));
			if (transition > 0) {
				window.scrollTo(Math.floor(p * (totalWidth() - width) / width) * width, 0);
			} else {
				window.scrollTo(0, p * (totalHeight() - height));
			}
			reportScroll();
		},
		getCurrentPageNew: function (pageTransition) {
			var total = transition > 0 ? totalWidth() : totalHeight();
			var page = transition > 0 ? width : height;
			var start = scrollPos() / total, end = Math.min(1, (scrollPos() + page) / total);
			var text = '', ps = paragraphs();
			for (var i = 0; i < ps.length && text.length < 100; i++) {
				var r = ps[i].getBoundingClientRect();
				if (transition > 0 ? (r.right > 0 && r.left < width) : (r.bottom > 0 && r.top < height)) {
					text += ps[i].textContent;
				}
			}
			bridge('getCurrentPageEnd', start, end, text.substring(0, 100));
		},
		setThemeMode: function (themeMode, isNight) {
			var night = isNight == '1' || isNight == 'true';
			document.body.style.backgroundColor = night ? '#1e1e1e' : '';
			document.body.style.color = night ? '#b4b4b4' : '';
			document.body.setAttribute('data-theme', themeMode);
			bridge('setThemeModeEnd', themeMode, isNight);
		},
		setChinese: function (isChinese) {
			document.body.setAttribute('data-chinese', isChinese);
		},
		setTextSizeNew: function (size, lineHeight) {
			content().style.fontSize = parseFloat(size) + '%';
			if (lineHeight) {
				content().style.lineHeight = lineHeight;
			}
			layout();
			bridge('setTextSizeEnd', size);
			bridge('scrollEnd', totalWidth(), totalHeight());
			reportScroll(); // laid out anew: where the page stands now
		},
		setPageTransitionNew: function (pageTransition, leading) {
			transition = parseInt(pageTransition, 10) || 0;
			layout();
			bridge('setPageTransitionEnd', pageTransition, '0');
			bridge('scrollEnd', totalWidth(), totalHeight());
			reportScroll(); // laid out anew: where the page stands now
		},
		searchWordNew: function (word) {
			RD.cancerSearch();
			var ps = paragraphs();
			for (var i = 0; word && i < ps.length; i++) {
				var text = ps[i].textContent;
				for (var at = text.indexOf(word); at >= 0; at = text.indexOf(word, at + word.length)) {
					bridge('searchFind', i, at, text.substring(Math.max(0, at - 20), Math.min(text.length, at + word.length + 20)));
				}
			}
			bridge('searchEnd', word);
		},
		cancerSearch: function () {
			unwrap('span.rd_search');
		},
		gotoSearchResultNew: function (scrollOffX, address, content, anchor) {
			RD.cancerSearch();
			var p = parseInt(address, 10), start = parseInt(anchor, 10);
			var ps = paragraphs(), text = ps[p] ? ps[p].textContent : '';
			var word = content && text.indexOf(content, start) >= 0 ? content : '';
			var r = rangeOf(p, start, p, start + word.length);
			if (r && word) {
				wrap(r, 'rd_search', null, '#ffe066');
			}
			scrollToElement(ps[p]);
		},
		onLongClickNew: function (px, py) {
			var x = parseFloat(px), y = parseFloat(py), pos = null;
			if (document.caretRangeFromPoint) {
				var c = document.caretRangeFromPoint(x, y);
				pos = c && { node: c.startContainer, offset: c.startOffset };
			} else if (document.caretPositionFromPoint) {
				var cp = document.caretPositionFromPoint(x, y);
				pos = cp && { node: cp.offsetNode, offset: cp.offset };
			}
			var p = pos ? paragraphOf(pos.node) : -1;
			if (p < 0) {
				bridge('selectionNull');
				return;
			}
			var ps = paragraphs(), text = ps[p].textContent, at = offsetIn(ps[p], pos.node, pos.offset);
			var start = at, end = Math.min(text.length, at + 1);
			if (/\w/.test(text.charAt(at))) {
				while (start > 0 && /\w/.test(text.charAt(start - 1))) start--;
				while (end < text.length && /\w/.test(text.charAt(end))) end++;
			}
			selection = { startP: p, start: start, endP: p, end: end };
			RD.showNoteSelection(p + ',' + start, p + ',' + end);
			var r = rectOf(rangeOf(p, start, p, end));
			bridge('selectionChanged', r.left, r.top, r.right, r.bottom, text.substring(start, end), p, start, p, end);
		},
		showNoteSelection: function (startIndex, endIndex) {
			var a = String(startIndex).split(','), b = String(endIndex).split(',');
			selection = { startP: +a[0], start: +a[1], endP: +b[0], end: +b[1] };
			unwrap('span.rd_selection');
			var r = rangeOf(selection.startP, selection.start, selection.endP, selection.end);
			if (r) {
				wrap(r, 'rd_selection', null, '#99ccff');
			}
		},
		moveSelection: function (offx, offy, anchor) {
			if (!selection || !document.caretRangeFromPoint) {
				return;
			}
			var c = document.caretRangeFromPoint(parseFloat(offx), parseFloat(offy));
			var p = c ? paragraphOf(c.startContainer) : -1;
			if (p < 0) {
				return;
			}
			var at = offsetIn(paragraphs()[p], c.startContainer, c.startOffset);
			if (anchor == '0') {
				selection.startP = p; selection.start = at;
			} else {
				selection.endP = p; selection.end = at;
			}
			RD.showNoteSelection(selection.startP + ',' + selection.start, selection.endP + ',' + selection.end);
			var r = rangeOf(selection.startP, selection.start, selection.endP, selection.end), b = rectOf(r);
			bridge('selectionMove', '0', b.left, b.top, b.right, b.bottom, r.toString(), '0', selection.start, selection.end, r.toString().length);
		},
		upSelection: function (offx, offy, anchor) {
			RD.moveSelection(offx, offy, anchor);
		},
		setUnderLine: function (id, index, isMove) {
			unwrap('span.rd_selection');
			if (selection) {
				var r = rangeOf(selection.startP, selection.start, selection.endP, selection.end);
				if (r) {
					wrap(r, 'rd_note', id, noteColor(index));
				}
			}
			selection = null;
		},
		deleteSelection: function (anchor) {
			unwrap('span.rd_selection');
			unwrap('span.rd_note[data-id="' + anchor + '"]');
			selection = null;
		},
		resumeBookNoteNew: function (id, startP, start, endP, end, index) {
			unwrap('span.rd_note[data-id="' + id + '"]');
			var r = rangeOf(+startP, +start, +endP, +end);
			if (r) {
				wrap(r, 'rd_note', id, noteColor(index));
			}
		},
		gotoNoteResult: function (offx, offy, scrollX, scrollY, content, color) {
			if (transition > 0) {
				window.scrollTo(parseFloat(scrollX) || 0, 0);
			} else {
				window.scrollTo(0, parseFloat(scrollY) || 0);
			}
			reportScroll();
		},
		replaceImageUrl: function (src, dst) {
			var imgs = document.getElementsByTagName('img');
			for (var i = 0; i < imgs.length; i++) {
				if (imgs[i].getAttribute('src') === src) {
					imgs[i].setAttribute('src', dst);
				}
			}
		},
		replaceCoverUrl: function (url) {
			var img = document.getElementsByTagName('img')[0];
			if (img) {
				img.setAttribute('src', url);
			}
		},
		replaceVideoPoster: function (src, dst) {
			var videos = document.getElementsByTagName('video');
			for (var i = 0; i < videos.length; i++) {
				if (videos[i].getAttribute('poster') === src) {
					videos[i].setAttribute('poster', dst);
				}
			}
		},
		displayImageAgain: function () {
			var imgs = document.getElementsByTagName('img');
			for (var i = 0; i < imgs.length; i++) {
				if (!/^file:/.test(imgs[i].getAttribute('src'))) { // not yet a fetched file
					bridge('displayImage', imgs[i].getAttribute('src'));
				}
			}
		},
		displayVideoPosterAgain: function () {
			var videos = document.getElementsByTagName('video');
			for (var i = 0; i < videos.length; i++) {
				bridge('checkVideoPoster', videos[i].getAttribute('poster'));
			}
		},
		showWebVideo: function () {
			var v = document.getElementsByTagName('video');
			for (var i = 0; i < v.length; i++) v[i].style.display = 'block';
		},
		showWebAudio: function () {
			var a = document.getElementsByTagName('audio');
			for (var i = 0; i < a.length; i++) a[i].style.display = 'block';
		},
		prepareSpeakingContentNew: function (pageTransition) {
			// reading aloud starts at the first paragraph the page shows
			var ps = paragraphs(), p = 0;
			for (var i = 0; i < ps.length; i++) {
				var r = ps[i].getBoundingClientRect();
				if (transition > 0 ? (r.right > 0 && r.left < width) : (r.bottom > 0 && r.top < height)) {
					p = i;
					break;
				}
			}
			speakFrom(p);
		},
		prepareSpeakingNextNew: function (address) {
			speakFrom((parseInt(address, 10) || 0) + 1);
		},
		showSpeakingContentNew: function (address, anchor) {
			var ps = paragraphs(), p = parseInt(address, 10);
			if (speaking >= 0 && ps[speaking]) {
				ps[speaking].style.backgroundColor = '';
			}
			speaking = p;
			if (ps[p]) {
				ps[p].style.backgroundColor = '#fff3b0';
				scrollToElement(ps[p]);
			}
			bridge('FindSpeakingResult', ps[p] ? 1 : 0);
		},
		scrollLastSpeaking: function (scrollOffX, anchor) {
			var p = (parseInt(anchor, 10) || 0) - 1, ps = paragraphs();
			if (p >= 0 && ps[p]) {
				bridge('findSpeakingScroll', p, ps[p].textContent);
			} else {
				bridge('findScrollLastSpeakingNone');
			}
		},
		scrollNextSpeaking: function (scrollOffX, anchor) {
			var p = (parseInt(anchor, 10) || 0) + 1, ps = paragraphs();
			if (ps[p]) {
				bridge('findSpeakingScroll', p, ps[p].textContent);
			} else {
				bridge('findScrollNextSpeakingNone');
			}
		},
		scrollLastChapSpeaking: function (anchor) {
			var ps = paragraphs();
			if (ps.length) {
				bridge('findSpeakingScroll', ps.length - 1, ps[ps.length - 1].textContent);
			} else {
				bridge('findScrollLastSpeakingNone');
			}
		},
		scrollNextChapSpeaking: function (anchor) {
			var ps = paragraphs();
			if (ps.length) {
				bridge('findSpeakingScroll', 0, ps[0].textContent);
			} else {
				bridge('findScrollNextSpeakingNone');
			}
		}
	};
})();

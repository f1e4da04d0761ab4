/*
 * Page script of the EPUB reader (WebReader). Numbers every word of the chapter (each CJK
 * character, each run of other letters or digits) as <span class="w" data-w="n">, so positions
 * (bookmarks, selections, notes) are word numbers; reports to the page's "TextSelection" bridge.
 */
var words = [];
var lastTouch = { x: 0, y: 0 };

function numberWords() {
    if (words.length) {
        return;
    }
    var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
    var texts = [];
    while (walker.nextNode()) {
        var p = walker.currentNode.parentNode;
        if (p && p.nodeName !== 'SCRIPT' && p.nodeName !== 'STYLE' && /\S/.test(walker.currentNode.nodeValue)) {
            texts.push(walker.currentNode);
        }
    }
    var re = /[\u3400-\u9fff\uf900-\ufaff\u3040-\u30ff]|[A-Za-z0-9\u00c0-\u024f']+/g;
    texts.forEach(function (node) {
        var text = node.nodeValue, last = 0, m, frag = document.createDocumentFragment();
        re.lastIndex = 0;
        while ((m = re.exec(text)) !== null) {
            if (m.index > last) {
                frag.appendChild(document.createTextNode(text.substring(last, m.index)));
            }
            var span = document.createElement('span');
            span.className = 'w';
            span.setAttribute('data-w', words.length);
            span.textContent = m[0];
            words.push(span);
            frag.appendChild(span);
            last = m.index + m[0].length;
        }
        if (last < text.length) {
            frag.appendChild(document.createTextNode(text.substring(last)));
        }
        node.parentNode.replaceChild(frag, node);
    });
}

function wordAt(x, y) {
    var el = document.elementFromPoint(x, y);
    while (el && !(el.className && String(el.className).indexOf('w') === 0 && el.hasAttribute('data-w'))) {
        el = el.parentNode;
        if (el === document.body) {
            return -1;
        }
    }
    return el ? parseInt(el.getAttribute('data-w'), 10) : -1;
}

function textOf(start, end) {
    var out = '';
    for (var i = Math.max(0, start); i <= end && i < words.length; i++) {
        out += words[i].textContent;
        var next = words[i].nextSibling;
        if (i < end && next && next.nodeType === 3) {
            out += next.nodeValue;
        }
    }
    return out;
}

/** The text of the words whose box lies in the given column (page) of the view. */
function getTextInColumn(x, y, width, height) {
    numberWords();
    var left = x + window.scrollX, top = y + window.scrollY, out = [];
    for (var i = 0; i < words.length; i++) {
        var r = words[i].getBoundingClientRect();
        var wx = r.left + window.scrollX, wy = r.top + window.scrollY;
        if (wx >= left && wx < left + width && wy >= top && wy < top + height) {
            out.push(i);
        }
    }
    return out.length ? textOf(out[0], out[out.length - 1]) : '';
}

/** Bookmarks the page on show: reports its text (the words of the visible column). */
function bookmarkThisPage() {
    TextSelection.jsBookmarkThisPage(getTextInColumn(0, 0, window.innerWidth, window.innerHeight));
}

/** Reports the first and the last word number on the page between the two page indexes. */
function findFirstAndLastWordsOfPage(pageWidth, indexOfPage, indexOfNextPage) {
    numberWords();
    var from = pageWidth * indexOfPage, to = pageWidth * indexOfNextPage, first = -1, last = -1;
    for (var i = 0; i < words.length; i++) {
        var x = words[i].getBoundingClientRect().left + window.scrollX;
        if (x >= from && x < to) {
            if (first < 0) {
                first = i;
            }
            last = i;
        }
    }
    TextSelection.jsFirstAndLastWordsOfPage(first, last);
}

function setThemeMode(isNight, theme) {
    document.body.className = document.body.className.replace(/\s*(night|theme\d+)/g, '')
        + (isNight ? ' night' : '') + ' theme' + theme;
}

function setAlignMode(align) {
    document.body.style.textAlign = align;
}

/** A media file has been fetched: the element shows it from its local place. */
function endCheck(id, url) {
    var el = document.getElementById(id);
    if (el) {
        el.setAttribute('src', url);
        if (el.load) {
            el.load();
        }
    }
}

document.addEventListener('touchstart', function (e) {
    if (e.touches && e.touches.length) {
        lastTouch.x = e.touches[0].clientX;
        lastTouch.y = e.touches[0].clientY;
    }
}, true);

document.addEventListener('click', function (e) {
    var t = e.target;
    if (t.nodeName === 'IMG') {
        TextSelection.jsImage(t.getAttribute('src'));
    } else if (t.className === 'note-icon') {
        TextSelection.jsNoteClicked(parseInt(t.getAttribute('data-note'), 10));
    }
}, true);

window.addEventListener('load', function () {
    numberWords();
    TextSelection.jsDocumentSize(document.body.scrollWidth, document.body.scrollHeight);
});

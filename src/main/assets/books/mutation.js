/*
 * 文章编辑器的撤销与重做（mu）：正文每次变化记下一份，撤销、重做在记录间移动，
 * 能否撤销/重做经 do_question.checkMutation 回传。
 */
var mu = {states: [], index: -1, applying: false, timer: null, observer: null};

mu.snapshot = function () {
	return RE.content().innerHTML;
};

mu.record = function () {
	if (mu.applying) {
		return;
	}
	var s = mu.snapshot();
	if (mu.index >= 0 && mu.states[mu.index] == s) {
		return;
	}
	mu.states = mu.states.slice(0, mu.index + 1);
	mu.states.push(s);
	if (mu.states.length > 50) {
		mu.states.shift();
	}
	mu.index = mu.states.length - 1;
	mu.report();
};

mu.report = function () {
	RE.bridge().checkMutation(String(mu.index > 0), String(mu.index < mu.states.length - 1));
};

mu.apply = function () {
	mu.applying = true;
	RE.content().innerHTML = mu.states[mu.index];
	mu.applying = false;
	RE.range = null;
	RE.logMedia();
	mu.report();
};

mu.undo = function () {
	if (mu.index > 0) {
		mu.index--;
		mu.apply();
	}
};

mu.redo = function () {
	if (mu.index < mu.states.length - 1) {
		mu.index++;
		mu.apply();
	}
};

/** 开始记录（页面初始化后），变化稍停后记一份 */
mu.start = function () {
	mu.states = [];
	mu.index = -1;
	mu.record();
	if (mu.observer) {
		mu.observer.disconnect();
	}
	mu.observer = new MutationObserver(function () {
		if (mu.applying) {
			return;
		}
		clearTimeout(mu.timer);
		mu.timer = setTimeout(mu.record, 300);
	});
	mu.observer.observe(RE.content(), {childList: true, subtree: true, characterData: true, attributes: true});
};

// The question card's script, shared by the templates of this folder. CardView fills a template
// (question, choices, answer, analysis, knowledge points) and calls the functions below; the page
// answers through the app's "do_question" interface (PaperExamJS). questionIndex is set by the
// app (ToolsUtil.setBodyStyle) before this script runs.
var app = window.do_question;
function el(id) { return document.getElementById(id); }
function show(id, on) { var e = el(id); if (e) { e.style.display = on ? "block" : "none"; } }
function items() { return document.querySelectorAll("#options li"); }
function letter(li) { return li.querySelector("[xid]").getAttribute("xid"); }
function mode() { return app ? app.getPaperMode() : ""; }

function markChoices(mine, right) {
	var lis = items();
	for (var i = 0; i < lis.length; i++) {
		var x = letter(lis[i]), cls = "";
		if (mine && mine.indexOf(x) >= 0) { cls = "chosen"; }
		if (right != null && right.indexOf(x) >= 0) { cls += " right"; }
		else if (right != null && mine && mine.indexOf(x) >= 0) { cls += " wrong"; }
		lis[i].className = cls;
	}
}

// a choice tapped: one letter for a single choice or true/false, toggled letters for a multiple one
function choose(li, multi) {
	if (el("da").style.display == "block" || mode() == "remember") { return; }
	if (multi) { li.className = li.className == "chosen" ? "" : "chosen"; show("submit", true); return; }
	answer(letter(li));
}
function submitMulti() {
	var mine = "", lis = items();
	for (var i = 0; i < lis.length; i++) { if (lis[i].className == "chosen") { mine += letter(lis[i]); } }
	if (mine) { answer(mine); }
}
function answer(mine) {
	var right = app.myAnswer(mine);
	if (mode() == "exam") { markChoices(mine, null); return; }
	if (app.getISBuy(questionIndex) == "false") { markChoices(mine, null); app.showPayDialog(mine); return; }
	app.getShowTj(questionIndex);
	showDA2(right, mine);
}

// the answer shown: the right one marked, and the analysis
function showDA() { showDA2(app ? app.getAnswer(questionIndex) : "", app ? app.getUserAnswer(questionIndex) : ""); }
function showDA2(right, mine) {
	markChoices(mine, right);
	show("da", true); show("jiexi", true); show("submit", false); show("buy", false);
}
function showAnswer(id, html) {
	var e = el(id);
	if (e) { e.innerHTML = html; }
	if (id == "myanswer") { app.saveAnswer(html, String(questionIndex)); }
}
function setTj(doneSelf, wrongSelf, done, rate, most) {
	var e = el("tj");
	if (e) { e.innerHTML = "本人作答" + doneSelf + "次，做错" + wrongSelf + "次；全站作答" + done + "次，正确率" + rate + "%，易错项" + most; e.style.display = "block"; }
}
function textset(size, color, bg) { var s = document.body.style; s.fontSize = size + "px"; s.color = color; s.backgroundColor = bg; }
function showBuyBtn() { show("buy", true); }
function showLoginBtn() { show("login", true); }
function hideLoginBtn() { show("login", false); }
function showPoster(url) { var v = el("video"); if (v) { v.setAttribute("poster", url); } }
function posterSet(from, to) { showPoster(to); }
function pauseVideo() { var v = el("video"); if (v && v.pause) { v.pause(); } }
function setVideoProgress(sec) { var v = el("video"); if (v) { v.currentTime = sec; } }
function showAudio() { }
function hideAudio(id) { }

// a fill-in or written answer: kept by the app as typed
function saveFill() {
	var boxes = document.querySelectorAll("input.fill"), all = [];
	for (var i = 0; i < boxes.length; i++) { all.push(boxes[i].value); }
	app.saveAnswer(JSON.stringify(all), String(questionIndex));
}
function editAnswer() { app.answerClick("myanswer", el("myanswer").innerHTML, String(questionIndex)); }

window.onload = function () {
	if (!app) { return; }
	var lis = items();
	for (var i = 0; i < lis.length; i++) {
		lis[i].onclick = (function (li) { return function () { choose(li, document.body.className == "multi"); }; })(lis[i]);
	}
	var links = document.querySelectorAll("a.knowledge");
	for (var j = 0; j < links.length; j++) {
		links[j].onclick = (function (a) { return function () { app.openLink(a.getAttribute("value")); }; })(links[j]);
	}
	var mine = app.getUserAnswer(questionIndex);
	if (mode() == "remember" || (mine && mode() != "exam" && app.getShowTj(questionIndex) == "true")) { showDA(); }
	else if (mine) { markChoices(mine, null); }
};

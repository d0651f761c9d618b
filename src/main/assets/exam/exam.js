// Shared helpers of the local exam pages: decoding the Base64 JSON the app passes to init(),
// and drawing a question with its options.
function decodeData(b64) {
    var bin = atob(b64);
    var bytes = [];
    for (var i = 0; i < bin.length; i++) {
        bytes.push('%' + ('0' + bin.charCodeAt(i).toString(16)).slice(-2));
    }
    return JSON.parse(decodeURIComponent(bytes.join('')));
}
function letter(i) {
    return String.fromCharCode(65 + i);
}
function typeName(type) {
    if (type === 1 || type === '1') return '多选题';
    if (type === 2 || type === '2') return '判断题';
    if (type === 0 || type === '0') return '单选题';
    return type || '';
}
function el(tag, cls, html) {
    var e = document.createElement(tag);
    if (cls) e.className = cls;
    if (html !== undefined && html !== null) e.innerHTML = html;
    return e;
}
// An analysed question: options marked right (checked == 1) and picked (selected == 1).
function drawAnalyzedQuestion(parent, q, index) {
    var box = el('div', 'question');
    box.appendChild(el('div', 'title', (index !== undefined ? (index + 1) + '. ' : '') +
        '<span class="type">[' + typeName(q.type) + ']</span> ' + (q.question || '')));
    var opts = q.options || [];
    for (var i = 0; i < opts.length; i++) {
        var o = opts[i];
        var cls = 'option' + (o.checked == 1 ? ' right' : '') + (o.selected == 1 && o.checked != 1 ? ' wrong' : '');
        var extra = '';
        if (o.selectedNum !== undefined) extra = ' <span class="num">' + o.selectedNum + '人 ' + (o.percent || '') + '</span>';
        box.appendChild(el('div', cls, letter(i) + '. ' + (o.content || '') + extra));
    }
    if (q.answer !== undefined) box.appendChild(el('div', 'answer', '正确答案：' + (q.answer || '')));
    if (q.correct !== undefined) box.appendChild(el('div', 'answer', '正确率：' + q.correct));
    if (q.analyze !== undefined) box.appendChild(el('div', 'analyze', '解析：<span class="analyze-text">' + (q.analyze || '暂无解析') + '</span>'));
    parent.appendChild(box);
    return box;
}

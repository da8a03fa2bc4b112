/* uframe.js: the one shared script of the pages (fetch, grid, tree, forms, dialogs, STOMP, AES). No library. */
(function () {
    var me = document.currentScript;
    var ctx = me ? me.src.replace(/^[a-z]+:\/\/[^\/]+/i, '').replace(/\/static\/js\/uframe\.js.*$/, '') : '';
    var U = window.U = {ctx: ctx};
    // AES key and IV of DecryptionFilter (UTF-8 text), used to encrypt passwords as AES/CBC/PKCS5 in Base64.
    U.AES_KEY = 'uFrameLoginKey16';
    U.AES_IV = 'uFrameLoginIv16!';

    U.$ = function (s, root) { return typeof s === 'string' ? (root || document).querySelector(s) : s; };
    U.$$ = function (s, root) { return Array.prototype.slice.call((root || document).querySelectorAll(s)); };
    U.url = function (p) {
        p = String(p == null ? '' : p);
        if (/^([a-z]+:)?\/\//i.test(p) || (ctx && p.indexOf(ctx + '/') === 0)) return p;
        return ctx + '/' + p.replace(/^\/+/, '');
    };
    U.esc = function (v) {
        return v == null ? '' : String(v).replace(/[&<>"']/g, function (c) {
            return {'&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;', "'": '&#39;'}[c];
        });
    };
    U.qs = function (n) { return new URLSearchParams(location.search).get(n); };
    U.date = function (v, len) {
        if (v == null || v === '') return '';
        if (typeof v === 'number') {
            var d = new Date(v), p = function (x) { return (x < 10 ? '0' : '') + x; };
            v = d.getFullYear() + '-' + p(d.getMonth() + 1) + '-' + p(d.getDate()) + ' ' + p(d.getHours()) + ':' + p(d.getMinutes()) + ':' + p(d.getSeconds());
        }
        return String(v).replace('T', ' ').substring(0, len || 19);
    };
    U.size = function (b) {
        if (b == null) return '';
        var u = ['B', 'KB', 'MB', 'GB', 'TB'], i = 0;
        while (b >= 1024 && i < 4) { b /= 1024; i++; }
        return (i ? b.toFixed(1) : b) + ' ' + u[i];
    };

    /* ---------- requests ---------- */
    function enc(o) {
        var p = new URLSearchParams();
        Object.keys(o || {}).forEach(function (k) {
            var v = o[k];
            if (v == null) return;
            (Array.isArray(v) ? v : [v]).forEach(function (x) { p.append(k, x); });
        });
        return p;
    }
    U.req = function (method, url, params, json) {
        var opt = {method: method, credentials: 'same-origin', headers: {'Accept': 'application/json', 'X-Requested-With': 'XMLHttpRequest'}};
        url = U.url(url);
        // CSRF protection: every other method sends back the token of the XSRF-TOKEN cookie.
        var xsrf = document.cookie.match(/(?:^|; )XSRF-TOKEN=([^;]*)/);
        if (method !== 'GET' && xsrf) opt.headers['X-XSRF-TOKEN'] = decodeURIComponent(xsrf[1]);
        if (method === 'GET') {
            var q = enc(params).toString();
            if (q) url += (url.indexOf('?') < 0 ? '?' : '&') + q;
        } else if (json) {
            opt.headers['Content-Type'] = 'application/json';
            opt.body = JSON.stringify(params);
        } else {
            opt.body = params instanceof FormData ? params : enc(params);
        }
        return fetch(url, opt).then(function (r) {
            if ((r.headers.get('content-type') || '').indexOf('json') < 0) {
                if (r.redirected && /\/login(\?|$)/.test(r.url)) top.location.href = U.url('login');
                return r.text().then(function (t) { return {success: false, msg: 'HTTP ' + r.status, text: t}; });
            }
            return r.json();
        }, function (e) { return {success: false, msg: String(e)}; });
    };
    U.get = function (url, p) { return U.req('GET', url, p); };
    U.post = function (url, p) { return U.req('POST', url, p); };
    U.postJson = function (url, b) { return U.req('POST', url, b, true); };
    // Resolves with the data of a successful JsonResult; shows the message of a failed one and rejects.
    U.api = function (promise, okMsg) {
        return promise.then(function (r) {
            if (r && r.success === false) { U.msg(r.msg || '操作失败', true); return Promise.reject(r); }
            if (okMsg) U.msg(typeof okMsg === 'string' ? okMsg : (r && r.msg) || '操作成功');
            return r && typeof r === 'object' && 'success' in r ? r.data : r;
        });
    };
    U.msg = function (text, err) {
        var d = document.createElement('div');
        d.className = 'u-toast' + (err ? ' err' : '');
        d.textContent = text;
        document.body.appendChild(d);
        setTimeout(function () { d.remove(); }, err ? 4000 : 2000);
    };
    U.rowsOf = function (d) { return Array.isArray(d) ? d : (d && d.records) || []; };

    /* ---------- grid: a table filled from a paging API (page, rows, orders) ---------- */
    // o: {url, params, columns:[{f, t, fmt(v,row), sort:true}], rows:20, multi:false, pager:true, onSelect(row), onDbl(row)}
    U.grid = function (el, o) {
        el = U.$(el);
        var g = {o: o, page: 1, total: 0, data: [], sel: {}, params: Object.assign({}, o.params), orders: ''};
        g.load = function (p, page) {
            if (p) Object.assign(g.params, p);
            g.page = page || g.page || 1;
            var q = Object.assign({}, g.params);
            if (o.pager !== false) { q.page = g.page; q.rows = o.rows || 20; }
            if (g.orders) q.orders = g.orders;
            return U.api(U.get(o.url, q)).then(function (d) {
                g.data = U.rowsOf(d);
                g.total = d && d.total != null ? d.total : g.data.length;
                g.render();
                return d;
            });
        };
        g.setData = function (rows) { g.data = rows || []; g.total = g.data.length; g.render(); };
        g.render = function () {
            g.sel = {};
            var h = '<table class="u-grid"><thead><tr>' + (o.multi ? '<th class="ck"><input type="checkbox" data-all></th>' : '');
            o.columns.forEach(function (c, i) {
                h += '<th data-c="' + i + '"' + (c.sort ? ' class="sort"' : '') + '>' + U.esc(c.t) + '</th>';
            });
            h += '</tr></thead><tbody>';
            g.data.forEach(function (r, ri) {
                h += '<tr data-r="' + ri + '">' + (o.multi ? '<td class="ck"><input type="checkbox" data-ck="' + ri + '"></td>' : '');
                o.columns.forEach(function (c) {
                    var v = r[c.f];
                    h += '<td>' + (c.fmt ? c.fmt(v, r) : U.esc(v)) + '</td>';
                });
                h += '</tr>';
            });
            if (!g.data.length) h += '<tr><td class="empty" colspan="' + (o.columns.length + (o.multi ? 1 : 0)) + '">无数据</td></tr>';
            h += '</tbody></table>';
            if (o.pager !== false) {
                var pages = Math.max(1, Math.ceil(g.total / (o.rows || 20)));
                h += '<div class="u-pager"><button data-p="' + (g.page - 1) + '"' + (g.page <= 1 ? ' disabled' : '') + '>&lt;</button> 第 ' + g.page + ' / ' + pages +
                    ' 页 <button data-p="' + (g.page + 1) + '"' + (g.page >= pages ? ' disabled' : '') + '>&gt;</button> 共 ' + g.total + ' 条</div>';
            }
            el.innerHTML = h;
        };
        g.selected = function () {
            return Object.keys(g.sel).map(function (k) { return g.data[k]; });
        };
        g.row = function () { return g.selected()[0]; };
        el.addEventListener('click', function (e) {
            var t = e.target, p = t.getAttribute('data-p'), c = t.getAttribute('data-c');
            if (p != null) return g.load(null, +p);
            if (c != null && o.columns[c].sort) {
                var f = o.columns[c].f;
                g.orders = g.orders === f + ' asc' ? f + ' desc' : f + ' asc';
                return g.load(null, 1);
            }
            if (t.hasAttribute('data-all')) {
                U.$$('[data-ck]', el).forEach(function (x) { x.checked = t.checked; mark(x.getAttribute('data-ck'), t.checked); });
                return;
            }
            var tr = t.closest('tr[data-r]');
            if (!tr || t.closest('a,button')) return;
            var ri = tr.getAttribute('data-r');
            if (o.multi) {
                var ck = U.$('[data-ck="' + ri + '"]', el);
                if (t !== ck) ck.checked = !ck.checked;
                mark(ri, ck.checked);
            } else {
                U.$$('tr.sel', el).forEach(function (x) { x.classList.remove('sel'); });
                g.sel = {};
                mark(ri, true);
            }
            if (o.onSelect) o.onSelect(g.data[ri]);
        });
        el.addEventListener('dblclick', function (e) {
            var tr = e.target.closest('tr[data-r]');
            if (tr && o.onDbl) o.onDbl(g.data[tr.getAttribute('data-r')]);
        });
        function mark(ri, on) {
            var tr = U.$('tr[data-r="' + ri + '"]', el);
            if (on) { g.sel[ri] = 1; tr.classList.add('sel'); } else { delete g.sel[ri]; tr.classList.remove('sel'); }
        }
        if (o.url && o.auto !== false) g.load(); else g.render();
        return g;
    };

    /* ---------- tree ---------- */
    // o: {text(n), check:false, onClick(n)}; returns {flat, select(n), checked(), setChecked(ids, idOf)}
    U.tree = function (el, nodes, o) {
        el = U.$(el);
        o = o || {};
        var flat = [], parent = [];
        var text = o.text || function (n) { return n.text || n.name; };
        function ul(list, pi) {
            var h = '<ul>';
            (list || []).forEach(function (n) {
                var i = flat.length, ch = n.children && n.children.length;
                flat.push(n);
                parent.push(pi);
                h += '<li data-i="' + i + '"><span class="tg">' + (ch ? '▾' : '·') + '</span>' +
                    (o.check ? '<input type="checkbox" data-t="' + i + '">' : '') +
                    '<span class="tx">' + U.esc(text(n)) + '</span>' + (ch ? ul(n.children, i) : '') + '</li>';
            });
            return h + '</ul>';
        }
        el.classList.add('u-tree');
        el.innerHTML = ul(nodes, -1);
        var t = {flat: flat};
        t.select = function (n) {
            var i = flat.indexOf(n);
            U.$$('.tx.sel', el).forEach(function (x) { x.classList.remove('sel'); });
            if (i < 0) return;
            U.$('li[data-i="' + i + '"] > .tx', el).classList.add('sel');
            if (o.onClick) o.onClick(n);
        };
        // Checked nodes together with the parents of any checked node (half-checked).
        t.checked = function () {
            var on = {};
            U.$$('input[data-t]', el).forEach(function (x) {
                if (!x.checked) return;
                for (var i = +x.getAttribute('data-t'); i >= 0 && !on[i]; i = parent[i]) on[i] = 1;
            });
            return flat.filter(function (n, i) { return on[i]; });
        };
        t.setChecked = function (ids, idOf) {
            idOf = idOf || function (n) { return n.id; };
            var s = {};
            (ids || []).forEach(function (x) { s[x] = 1; });
            U.$$('input[data-t]', el).forEach(function (x) { x.checked = !!s[idOf(flat[x.getAttribute('data-t')])]; });
        };
        el.onclick = function (e) {
            var li = e.target.closest('li[data-i]');
            if (!li) return;
            if (e.target.classList.contains('tg')) { li.classList.toggle('shut'); return; }
            if (e.target.hasAttribute('data-t')) {
                U.$$('input[data-t]', li).forEach(function (x) { x.checked = e.target.checked; });
                return;
            }
            if (e.target.classList.contains('tx')) t.select(flat[li.getAttribute('data-i')]);
        };
        return t;
    };

    /* ---------- forms ---------- */
    U.fill = function (form, obj) {
        form = U.$(form);
        obj = obj || {};
        Array.prototype.forEach.call(form.elements, function (e) {
            if (!e.name || !(e.name in obj)) return;
            var v = obj[e.name];
            if (v != null && typeof v === 'object') v = v.value || v.name || '';
            if (e.type === 'date') e.value = U.date(v, 10);
            else e.value = v == null ? '' : v;
        });
    };
    U.data = function (form) {
        var o = {};
        new FormData(U.$(form)).forEach(function (v, k) { o[k] = k in o ? [].concat(o[k], v) : v; });
        return o;
    };
    // Posts a form (or object) to a save API; resolves with the data on success.
    U.save = function (form, url) {
        return U.api(U.post(url, form.nodeType ? U.data(form) : form), true);
    };
    // Fills <select data-dic="Code"> from /api/base/dic/list/{Code} and <select data-url="..."> from a combo list.
    U.combos = function () {
        return Promise.all(U.$$('select[data-dic],select[data-url]').map(function (s) {
            var url = s.getAttribute('data-url') || 'api/base/dic/list/' + s.getAttribute('data-dic');
            return U.api(U.get(url)).then(function (list) {
                var h = s.hasAttribute('data-empty') ? '<option value=""></option>' : '';
                U.rowsOf(list).forEach(function (x) { h += '<option value="' + U.esc(x.value) + '">' + U.esc(x.text) + '</option>'; });
                s.innerHTML = h;
            }, function () {});
        }));
    };

    /* ---------- dialogs: a page opened in an iframe over the current page ---------- */
    U.open = function (url, data, done, title) {
        var d = document.createElement('div');
        d.className = 'u-dlg';
        d.innerHTML = '<div class="box"><div class="hd"><b></b><a href="javascript:;">✕</a></div><iframe></iframe></div>';
        d.querySelector('b').textContent = title || '';
        d.querySelector('a').onclick = function () { U._close(); };
        U._dlg = {data: data || {}, done: done, el: d};
        d.querySelector('iframe').src = U.url(url);
        document.body.appendChild(d);
    };
    U._close = function (r) {
        var g = U._dlg;
        U._dlg = null;
        if (!g) return;
        g.el.remove();
        if (r !== undefined && g.done) g.done(r);
    };
    // In a dialog page: the data the opener passed, and closing with a result.
    U.dlgData = function () { return (parent !== window && parent.U && parent.U._dlg && parent.U._dlg.data) || {}; };
    U.close = function (r) { if (parent !== window && parent.U) parent.U._close(r); else history.back(); };

    /* ---------- STOMP 1.2 over the native WebSocket (raw endpoint of the SockJS endpoint /websocket) ---------- */
    U.stomp = function (dest, onMsg, onState) {
        var ws = new WebSocket((location.protocol === 'https:' ? 'wss://' : 'ws://') + location.host + U.url('websocket/websocket'));
        var buf = '';
        function send(cmd, h) {
            var f = cmd + '\n';
            Object.keys(h).forEach(function (k) { f += k + ':' + h[k] + '\n'; });
            ws.send(f + '\n\u0000');
        }
        function frame(f) {
            f = f.replace(/^[\r\n]+/, '');
            if (!f) return;
            var i = f.indexOf('\n\n'), head = (i < 0 ? f : f.substring(0, i)).split('\n'), body = i < 0 ? '' : f.substring(i + 2);
            var cmd = head.shift().trim(), h = {};
            head.forEach(function (l) { var j = l.indexOf(':'); if (j > 0 && !(l.substring(0, j) in h)) h[l.substring(0, j)] = l.substring(j + 1); });
            if (cmd === 'CONNECTED') {
                send('SUBSCRIBE', {id: 'sub-0', destination: dest, ack: 'auto'});
                if (onState) onState('connected');
            } else if (cmd === 'MESSAGE') {
                var v = body;
                try { v = JSON.parse(body); } catch (x) { /* plain text */ }
                onMsg(v, h);
            } else if (cmd === 'ERROR' && onState) onState('error: ' + (h.message || body));
        }
        ws.onopen = function () { send('CONNECT', {'accept-version': '1.2', host: location.hostname, 'heart-beat': '0,0'}); };
        ws.onmessage = function (e) {
            buf += e.data;
            for (var i; (i = buf.indexOf('\u0000')) >= 0;) { var f = buf.substring(0, i); buf = buf.substring(i + 1); frame(f); }
        };
        ws.onclose = function () { if (onState) onState('closed'); };
    };

    /* ---------- AES/CBC/PKCS5 encryption to Base64 through Web Crypto (localhost and https) ---------- */
    U.encrypt = function (text) {
        var te = new TextEncoder();
        return crypto.subtle.importKey('raw', te.encode(U.AES_KEY), 'AES-CBC', false, ['encrypt'])
            .then(function (k) { return crypto.subtle.encrypt({name: 'AES-CBC', iv: te.encode(U.AES_IV)}, k, te.encode(text == null ? '' : text)); })
            .then(function (buf) { return btoa(String.fromCharCode.apply(null, new Uint8Array(buf))); });
    };
})();

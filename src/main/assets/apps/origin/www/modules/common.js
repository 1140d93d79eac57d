/* 调用原生插件CommonPlugins的方法，返回解析后的结果（无返回值时为null） */
function plusExec(method, args) {
    var ret = window.plus_bridge.exec("CommonPlugins", method, JSON.stringify(args || []));
    return ret ? JSON.parse(ret) : null;
}

/* 显示当前用户姓名；有id为myalarm的元素时也显示是否只看我的报警 */
function showUser() {
    document.getElementById("name").textContent = plusExec("PluginTestUserInfo").name || "";
    var myAlarm = document.getElementById("myalarm");
    if (myAlarm) {
        myAlarm.textContent = plusExec("PluginTestMyAlarm").myalarm;
    }
}

/* 打开附件：先请求存储权限，已下载则直接打开，否则下载后打开 */
function openAttachment(url, name) {
    plusExec("PluginTestFunctionCheckAccess", [[url, name]]);
}

function logout() {
    plusExec("PluginTestFunctionLoginOut");
}
